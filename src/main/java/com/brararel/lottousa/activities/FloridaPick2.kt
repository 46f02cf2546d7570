/*
 * Runs a three-ball draw screen where each play animates Ball01 to Ball03 and spends one token.
 * The balance lives in the "tokenCount" preferences under INT_KEY, the same file and key
 * FloridaPick2 uses, so both screens draw on one pool, and onStart re-reads it whenever this
 * screen returns. Tokens come from two sources: a rewarded ad, where loadRewardedAd, then
 * onAdLoaded, then rewardButtonPressed, then RewardEarnedListener2 reloads, or a purchase, where
 * purchaseTokens leads to PurchaseCallback and then to addTokens. The spinner switches to other
 * games through LotteryHelper, and shareAppLink opens a text share chooser.
 */
package com.brararel.lottousa.activities

import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ball.TwoBallDisplay
import app.tokens.FloridaPick2OfferingCallback
import app.tokens.TokenBonusTask3
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class FloridaPick2: AppCompatActivity() {

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    @JvmField var tokenCount: Int = 0
    // Counts down with every play; below zero the review prompt is shown in onStart
    private var adReviewCounter: Int = 0
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false

    private val self = this
    // Position of this game in R.array.lotto_choices
    private val spinnerDefaultPosition = 40
    private val layoutResId = R.layout.floridapick2

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById<View>(R.id.rewardButton) as Button
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById<View>(R.id.Ball01) as TextView
        Ball02 = findViewById<View>(R.id.Ball02) as TextView
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        val adapter: ArrayAdapter<*> = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerDefaultPosition)
        val tokens = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = tokens.getInt("INT_KEY", 0)
        adReviewCounter = (tokens.getInt("AD_REVIEW_KEY", 11))
        tokenText = findViewById<View>(R.id.token_text) as TextView
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Copies of the first roll that differ only in their delay; all are started together
            val roll1 = TwoBallDisplay(Ball01, Ball02, 50L)
            val roll2 = roll1.copy(delayMillis = 100L)
            val roll3 = roll1.copy(delayMillis = 150L)
            val roll4 = roll1.copy(delayMillis = 200L)
            val roll5 = roll1.copy(delayMillis = 300L)
            val roll6 = roll1.copy(delayMillis = 400L)
            val roll7 = roll1.copy(delayMillis = 500L)
            val roll8 = roll1.copy(delayMillis = 800L)
            val roll9 = roll1.copy(delayMillis = 1100L)
            val roll10 = roll1.copy(delayMillis = 1600L)
            roll1.scheduleBallUpdates()
            roll2.scheduleBallUpdates()
            roll3.scheduleBallUpdates()
            roll4.scheduleBallUpdates()
            roll5.scheduleBallUpdates()
            roll6.scheduleBallUpdates()
            roll7.scheduleBallUpdates()
            roll8.scheduleBallUpdates()
            roll9.scheduleBallUpdates()
            roll10.scheduleBallUpdates()

            val tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            tokens.putInt("INT_KEY", tokenCount)
            tokens.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val edit = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCounter--

        //ads
        edit.putInt("AD_REVIEW_KEY", adReviewCounter)
        edit.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenBonusTask3(this, 0))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // Without an ad, the reward button stays disabled and a new load is requested
                // on the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@FloridaPick2.rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@FloridaPick2.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    this@FloridaPick2.rewardedAd?.setFullScreenContentCallback(
                        RewardEarnedListener(
                            this@FloridaPick2
                        )
                    )
                }
            })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class RewardEarnedListener(private val activity: FloridaPick2) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    private fun purchaseTokens(int: Int) {
        val productIDString = Ref.ObjectRef<String>()
        productIDString.element = ""
        Qonversion.offerings(FloridaPick2OfferingCallback(productIDString, int, this))
        Qonversion.purchase(this, productIDString.element, PurchaseCallback(int, this, this))
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCounter < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefaultPosition, self)
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    class PurchaseCallback(productIndex: Int, activity: FloridaPick2, owner: FloridaPick2) :
        QonversionPermissionsCallback {
        private val productIndex = productIndex
        private val activity = activity
        private val owner = owner
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(25)
            }
        }
    }

    private fun addTokens(tokensToAdd: Int) {
        val edit = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        tokenCount += tokensToAdd
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        edit.putInt("INT_KEY", tokenCount)
        edit.apply()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        var shareMessage = "\n" + getString(R.string.share_message) + "\n\n"
        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + packageName

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        val pref  = packageManager
        val blacklist = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")

        ShareChooserFactory.createChooser(pref, shareIntent,getString(R.string.share_app_button_string),blacklist).apply { startActivity(this) }
    }
}
