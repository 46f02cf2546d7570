/*
 * Runs a three-ball draw screen where each play costs one stored token, and tokens come back
 * through a rewarded ad or two in-app purchase packs. The token count and a review countdown live
 * in the "tokenCount" shared preferences under INT_KEY and AD_REVIEW_KEY. IowaPick4 uses the same
 * file and keys, so both screens share one balance. onCreate reads both values and onStart rereads
 * the balance. Every spend or grant writes the new total back with apply. The rewarded ad is
 * loaded in onCreate and held in rewardedAd while ready. It is loaded again after being dismissed
 * or failing to show, and on the next onStart after a failed load.
 */
package com.brararel.lottousa.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import app.ball.BallSet3Sep
import app.animation.AnimatorComposerPick3
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.tokens.LottoTokenRewardDispatcherTwo
import androidx.appcompat.app.AppCompatActivity
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IowaPick3 : AppCompatActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Adds amount to the live count, refreshes the label and persists the total. For example,
         * 3 tokens plus a 25 pack gives 28, which is shown and stored under INT_KEY. pick must
         * already have run onCreate, because reading the lateinit tokenText before it is assigned
         * throws.
         */
        fun addTokens(pick: IowaPick3, amount: Int) {
            val sharedPref = pick.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            pick.tokenCount += amount
            pick.tokenText.text = String.format(pick.getString(R.string.token_string), pick.tokenCount)
            sharedPref.putInt("INT_KEY", pick.tokenCount)
            sharedPref.apply()
        }
    }

    private val activity = this
    private val layoutResId = R.layout.iowapick3
    /**
     * Position the spinner starts on. It is also passed to LotteryHelper with every later
     * selection.
     */
    private val defaultSelection = 68
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Public JVM field so the companion's addTokens and the callbacks can update the balance
     * directly.
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down by one on every play press, whether or not a token was spent. Nothing in this
     * class raises it again, so once it drops below zero every onStart shows the review prompt.
     */
    private var adReviewCounter = 0
    private lateinit var rewardButton: Button
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart reads it to retry once per start.
     */
    private var adLoadFailed = false
    private lateinit var ball1: TextView
    private lateinit var ball2: TextView
    private lateinit var ball3: TextView
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Released in onDestroy; playButtonPressed restarts it for every paid play.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball1 = findViewById(R.id.Ball01)
        ball2 = findViewById(R.id.Ball02)
        ball3 = findViewById(R.id.Ball03)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)

        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The selection listener is attached later in onStart, so this initial position is set
        // while no handler is installed.
        spinner.setSelection(defaultSelection)

        //Load Token Count
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // New installs start at 0 tokens and at 11 on the review countdown. Twelve presses take
        // the countdown from 11 to -1, after which onStart begins prompting.
        tokenCount = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)

        //token count
        tokenText = findViewById(R.id.token_text)
        val textToSetToken = String.format(getString(R.string.token_string), tokenCount)
        tokenText.text = textToSetToken
    }

    /**
     * With at least one token, plays the sound, runs two animation batches and spends one token.
     * With none, shows a toast and changes no balance. The review countdown drops on both paths.
     * For example, with 1 token a press stores 0, and the next press only toasts but still counts
     * down.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // The copies differ only in time, so the ten sets passed carry 50, 100, 150, 200 and
            // 300, then 400, 500, 800, 1100 and 1600.
            val b = BallSet3Sep(ball1, ball2, ball3, 50)
            AnimatorComposerPick3.animate(b, b.copy(time = 100L), b.copy(time = 150L), b.copy(time = 200L), b.copy(time = 300L))
            AnimatorComposerPick3.animate(b.copy(time = 400L), b.copy(time = 500L), b.copy(time = 800L), b.copy(time = 1100L), b.copy(time = 1600L))
            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPref.putInt("INT_KEY", tokenCount)
            sharedPref.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // A separate edit outside the if/else, so the countdown is written after both a paid play
        // and a refused one.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCounter--
        sharedPref.putInt("AD_REVIEW_KEY", adReviewCounter)
        sharedPref.apply()
    }

    fun rewardButtonPressed(view: View) {
        // While no ad is held, pressing starts a new load instead. The button is enabled again
        // only when onAdLoaded runs.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LottoTokenRewardDispatcherTwo(this, 1))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // The button's enabled state follows the load result. A failure disables it and starts
        // another load on the next start.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Routes the ad's show and dismiss events back to this activity, which is how a
                // finished ad triggers the next load.
                rewardedAd?.fullScreenContentCallback = IowaPick3Callback(activity)
            }
        })
    }

    /**
     * index picks a product from the main offering; 0 is the 10-token pack and 1 is the 25-token
     * pack in PurchaseCallback. prodId starts empty and changes only when the offering has a
     * product at index. getOrNull returns null for an out-of-range index, which leaves prodId
     * unchanged.
     */
    private fun purchaseTokens(index: Int){
        var prodId: String? = ""
        // Looks up the product id of the chosen token pack
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                val product = offerings.main?.products?.getOrNull(index)
                if (product != null) {
                    prodId = product.qonversionID
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@IowaPick3, error.description, Toast.LENGTH_LONG).show()
            }
        })
        Qonversion.purchase(this, prodId!!, IowaPick3.PurchaseCallback(index, this, this))
    }

    /**
     * Maps a successful purchase to tokens by index: 0 adds 10 and 1 adds 25, each with its own
     * toast. Any other index adds nothing. context and pick are both given the same activity by
     * purchaseTokens.
     */
    private class PurchaseCallback(
        private val index: Int,
        private val context: IowaPick3,
        private val pick: IowaPick3
    ) :
        QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(
                    pick,
                    10
                )
            }
            if (index == 1) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(
                    pick,
                    25
                )
            }
        }
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Rereads the stored balance, falling back to the in-memory count, so tokens spent or
        // bought on the sibling screen show up on return.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            // The flag is cleared before retrying, so only a new failure sets it again.
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCounter < 0) {
            val rpf = ReviewPrompt(this)
            rpf.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is replaced on every start. Each selection passes its position together
        // with defaultSelection to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // trimIndent drops the blank first line, so the sent text starts with the share message,
        // then a blank line, then the store link built from this app's packageName.
        val sendText = "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=$packageName"
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        val appName = getString(R.string.app_name)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendText.trimIndent())
        // These package names are passed to ShareChooserFactory as a list, alongside the
        // plain-text send intent and the chooser title.
        val listOfApps = arrayOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        val arrayActivities = listOfApps.asList()
        val chossenIntent: Intent = ShareChooserFactory.createChooser(
            this.packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            arrayActivities
        )
        startActivity(chossenIntent)
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IowaPick3Callback(private val activity: IowaPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays off from here until onAdLoaded of the new load turns it back on.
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
}
