/*
 * Drives a five-ball draw screen where each play costs one token kept in shared preferences, and
 * tokens can be earned from a rewarded ad or bought. Both the balance (INT_KEY) and a review
 * countdown (AD_REVIEW_KEY) live in the private "tokenCount" file. onCreate and onStart load these
 * values, and playButtonPressed and addTokens save them. The ad requested at creation enables the
 * reward button when it loads and gets TreasureHuntFullScreenCallback, which loads a replacement.
 * Qonversion handles purchases: purchaseTokens resolves a product id, and
 * TreasureHuntPurchaseCallback adds 10 or 25 tokens.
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
import app.ball.FiveBallSet30
import com.google.android.gms.ads.AdRequest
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
import app.lottery.util.LotteryHelper.launchLotteryActivity
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.PennsylvaniaProductCallback
import app.tokens.TokenCreditHandler
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PennsylvaniaTreasureHunt : AppCompatActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    @JvmField var tokenCount: Int = 0
    /**
     * Decremented on every play press. When it goes below zero, onStart shows ReviewPrompt.
     * Starting at 11, press twelve reaches -1.
     */
    private var adReviewCount: Int = 0
    lateinit var tokenText: TextView
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised by a failed load and lowered in onStart, which limits retries to one per start.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Passed from the spinner listener, inside which this refers to the listener itself.
     */
    private val self = this
    private lateinit var ball01Text: TextView
    private lateinit var ball02Text: TextView
    private lateinit var ball03Text: TextView
    private lateinit var ball04Text: TextView
    private lateinit var ball05Text: TextView
    private lateinit var rewardButton: Button
    /**
     * The index chosen in the spinner at creation, also given to launchLotteryActivity on every
     * selection.
     */
    private val defaultSpinnerPosition = 170

    private val layoutResId: Int = R.layout.pennsylvaniatreasurehunt
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Built once and freed in onDestroy; each play restarts this same player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01Text = findViewById(R.id.Ball01)
        ball02Text = findViewById(R.id.Ball02)
        ball03Text = findViewById(R.id.Ball03)
        ball04Text = findViewById(R.id.Ball04)
        ball05Text = findViewById(R.id.Ball05)

        // AdMob
        MobileAds.initialize(this)
        loadRewardedAd()

        // Spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list).also {
                adapter -> adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // The selection is set here, while the listener is only installed later in onStart.
        spinner.setSelection(defaultSpinnerPosition)

        // Token Count
        val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing value reads as ZERO, so a first run has no tokens to play with.
        tokenCount = pref.getInt("INT_KEY", ZERO)
        adReviewCount = pref.getInt("AD_REVIEW_KEY", 11)

        // Token text
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View){

        // Plays only with a positive balance. Otherwise a toast appears, and the review countdown
        // is still decremented below.
        if (tokenCount > ZERO) {
            mediaPlayer.start()

            // Ten sequences share the ball views and differ only in time: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600. Each one calls scheduleDraws.
            val ballSequence =
            FiveBallSet30(ball01Text, ball02Text, ball03Text, ball04Text, ball05Text, 50L)

            val ballAnimationSequence = ballSequence
            val ballAnimationSequence2 = ballSequence.copy(time = 100L)
            val ballAnimationSequence3 = ballSequence.copy(time = 150L)
            val ballAnimationSequence4 = ballSequence.copy(time = 200L)
            val ballAnimationSequence5 = ballSequence.copy(time = 300L)
            val ballAnimationSequence6 = ballSequence.copy(time = 400L)
            val ballAnimationSequence7 = ballSequence.copy(time = 500L)
            val ballAnimationSequence8 = ballSequence.copy(time = 800L)
            val ballAnimationSequence9 = ballSequence.copy(time = 1100L)
            val ballAnimationSequence10 = ballSequence.copy(time = 1600L)

            ballAnimationSequence.scheduleDraws()
            ballAnimationSequence2.scheduleDraws()
            ballAnimationSequence3.scheduleDraws()
            ballAnimationSequence4.scheduleDraws()
            ballAnimationSequence5.scheduleDraws()
            ballAnimationSequence6.scheduleDraws()
            ballAnimationSequence7.scheduleDraws()
            ballAnimationSequence8.scheduleDraws()
            ballAnimationSequence9.scheduleDraws()
            ballAnimationSequence10.scheduleDraws()
            val pref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = pref.edit()
            // The token is taken, the label updated and the new value saved with apply, which
            // writes asynchronously. For example, 1 becomes 0, after which the next press shows
            // the toast.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Ad Review
        val pref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View){
        // The loaded ad is shown with TokenCreditHandler, built from this activity and the value
        // 4.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenCreditHandler(this, 4))
        } else {
            // Ad wasn't ready but reward button was pushed, preload a new one
            loadRewardedAd()
        }
    }

    /**
     * The full-screen callback is set on each newly loaded ad. A failed load disables the button
     * and requests again on the next start of the screen.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = TreasureHuntFullScreenCallback(this@PennsylvaniaTreasureHunt)
            }
        })
    }

    /**
     * PennsylvaniaProductCallback receives the wrapper and item index, and whatever id the wrapper
     * holds when offerings returns is purchased. TreasureHuntPurchaseCallback receives the same
     * index to choose the credit.
     */
    private fun purchaseTokens(item: Int) {
        val productIdWrapper = Ref.ObjectRef<String?>()
        productIdWrapper.element = ""
        Qonversion.offerings(PennsylvaniaProductCallback(productIdWrapper, item, this))
        val productId = productIdWrapper.element!!
        Qonversion.purchase(this, productId, TreasureHuntPurchaseCallback(item, this, this))
    }

    /**
     * Index 0 is credited as 10 tokens by TreasureHuntPurchaseCallback.
     */
    fun btnBuyClicked10(view: View){
        purchaseTokens(0)
    }

    /**
     * Index 1 is credited as 25 tokens.
     */
    fun btnBuyClicked25(view: View){
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current field is the fallback. PennsylvaniaPick5 uses the same file and key, so the
        // balance stays in step between the two screens.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // The flag is reset before the retry, so a further failure re-arms it for the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing resets the counter, so after it turns negative the prompt shows on each start.
        if (adReviewCount < ZERO) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        // Spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        // A new listener replaces the old one on each start. Every selected position, even this
        // screen's, is passed to launchLotteryActivity.
        spinner.onItemSelectedListener = object:
                AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?, position: Int, id: Long
            ) {
                launchLotteryActivity(position, defaultSpinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // The player is released ahead of super as the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the leading blank line, leaving share_message, a blank line, then the
        // store address for this packageName.
        intent.putExtra(Intent.EXTRA_TEXT, "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=$packageName".trimIndent())
        // These package names are given to ShareChooserFactory.createChooser together with the
        // send intent and title.
        var chooserTitle = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip",
            "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm"
        )
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), chooserTitle))
    }

    companion object {
        const val ZERO = 0

        /**
         * Raises the live balance, updates the label and saves the total. A balance of 0 plus a
         * 10-token purchase becomes 10.
         */
        private fun addTokens(activity: PennsylvaniaTreasureHunt, count: Int) {
            val pref: SharedPreferences = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = pref.edit()
            activity.tokenCount += count
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokenCount)
            editor.putInt("INT_KEY", activity.tokenCount)
            editor.apply()
        }
    }

    /**
     * activity and hunt are the same instance in purchaseTokens. An index other than 0 or 1 adds
     * no tokens.
     */
    class TreasureHuntPurchaseCallback(private val productIndex: Int, private val activity: PennsylvaniaTreasureHunt, private val hunt: PennsylvaniaTreasureHunt) :
        QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, hunt.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(hunt, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, hunt.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(hunt, 25)
            }
        }
        override fun onError(error: QonversionError) {
            // A failed purchase leaves the balance unchanged and only toasts the error text.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class TreasureHuntFullScreenCallback(private val activity: PennsylvaniaTreasureHunt) : FullScreenContentCallback() {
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
}
