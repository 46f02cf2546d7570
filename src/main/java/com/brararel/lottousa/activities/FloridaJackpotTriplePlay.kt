/*
 * Runs a lottery screen that spends one stored token per play to animate six ball views, and adds
 * tokens from rewarded ads or from Qonversion purchases. The balance lives in the "tokenCount"
 * preferences file under "INT_KEY" and is mirrored in tokenCount and tokenText; playButtonPressed,
 * addTokens and onStart each read or write that pair. onCreate must run first, because it binds
 * every lateinit view the other methods use. One rewardedAd slot is filled by loadRewardedAd,
 * emptied once the ad shows, and refilled after dismissal or a failed show, with rewardButton
 * switched on by a successful load.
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
import app.ball.SixBallTimedPanel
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
import app.tokens.FloridaTriplePlayProductCallback
import app.tokens.TokenBonusAction4

class FloridaJackpotTriplePlay : AppCompatActivity() {
    /**
     * Public JVM field so code outside the class can read or change the balance; onCreate and
     * onStart reload it from preferences.
     */
    @JvmField var tokenCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails, so the next onStart retries once and clears the flag first.
     */
    private var adLoadFailed = false
    /**
     * Countdown stored under "AD_REVIEW_KEY"; each Play press lowers it, and onStart shows
     * ReviewPrompt while it is below ZERO.
     */
    private var adReviewCount = 0
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Not private because addTokens in the companion writes the new balance into it.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Same instance as this, handed to callbacks and LotteryHelper from places where this would
     * mean an anonymous object.
     */
    private val self = this
    /**
     * Index of this screen in lotto_choices; onCreate selects it, and the spinner listener passes
     * it to LotteryHelper with the picked position.
     */
    private val defaultSelection = 34
    private val layoutId = R.layout.floridajackpottripleplay

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Kept for the whole life of the activity and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        /** Admob initialiser for ad loading **/
        MobileAds.initialize(this)
        /** rewarded ad loader. **/
        loadRewardedAd()

        /** Lottery selection drop down menu **/
        val lottoSpinner = findViewById<Spinner>(R.id.spinner)
        val lottoSpinnerAdapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )

        lottoSpinnerAdapter.setDropDownViewResource(R.layout.spinner_list)
        lottoSpinner.adapter = lottoSpinnerAdapter
        lottoSpinner.setSelection(defaultSelection)

        /** retrieves tokenCount value from shared prefs **/
        val sharedPreferences = getSharedPreferences(
            "tokenCount", MODE_PRIVATE
        )
        // A missing key yields ZERO, so a fresh install starts with no tokens.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        // A missing key starts the countdown at 11: the 11th press brings it to 0, the 12th to -1,
        // and the next onStart then shows the review prompt.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        // token_string is a format string with one slot for the count; the same formatting is
        // repeated wherever the balance changes.
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)

    }

    /**
     * Spends one token when the balance is positive; at zero or below it only shows toast_string.
     * The review countdown drops in both cases.
     */
    public fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            /** initialises sound for success when balls drop **/
            mediaPlayer.start()
            // Ten panels over the same six ball views, with delayMs 50, 100, 150, 200, 300, 400,
            // 500, 800, 1100 and 1600, so the gaps widen from 50 to 500 ms.
            val ballGroup50 = SixBallTimedPanel(ball01, ball02, ball03, ball04, ball05, ball06, 50L)
            // copy is the data-class copy, so each panel keeps the same views and changes only the
            // delay.
            val ballGroup100 = ballGroup50.copy(delayMs = 100L)
            val ballGroup150 = ballGroup50.copy(delayMs = 150L)
            val ballGroup200 = ballGroup50.copy(delayMs = 200L)
            val ballGroup300 = ballGroup50.copy(delayMs = 300L)
            val ballGroup400 = ballGroup50.copy(delayMs = 400L)
            val ballGroup500 = ballGroup50.copy(delayMs = 500L)
            val ballGroup800 = ballGroup50.copy(delayMs = 800L)
            val ballGroup1100 = ballGroup50.copy(delayMs = 1100L)
            val ballGroup1600 = ballGroup50.copy(delayMs = 1600L)

            ballGroup50.scheduleUpdates()
            ballGroup100.scheduleUpdates()
            ballGroup150.scheduleUpdates()
            ballGroup200.scheduleUpdates()
            ballGroup300.scheduleUpdates()
            ballGroup400.scheduleUpdates()
            ballGroup500.scheduleUpdates()
            ballGroup800.scheduleUpdates()
            ballGroup1100.scheduleUpdates()
            ballGroup1600.scheduleUpdates()

            /** decrementing tokenCount on press of Play button **/
            val sharedPreferenceShaker = getSharedPreferences(
                "tokenCount", MODE_PRIVATE
            )
            val sharedPreferencesEditorShaker = sharedPreferenceShaker.edit()
            // The field and label change at once, while apply writes the file asynchronously. A
            // balance of 1 becomes 0 here, so the next press shows the toast instead.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPreferencesEditorShaker.putInt("INT_KEY", tokenCount)
            sharedPreferencesEditorShaker.apply()

        } else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        /** decrements adReviewCount; the in-app review is shown once it drops below zero */
        val sharedPreferenceAdReviewCount = getSharedPreferences(
            "tokenCount", MODE_PRIVATE
        )
        val sharedPreferencesEditorAdReviewCount = sharedPreferenceAdReviewCount.edit()
        // Runs whether or not a token was spent, so presses on an empty balance also count toward
        // the review.
        adReviewCount -= 1
        sharedPreferencesEditorAdReviewCount.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPreferencesEditorAdReviewCount.apply()
    }

    /**
     * Shows the loaded ad with TokenBonusAction4 as the reward listener; with no ad in the slot,
     * the press starts a new load instead.
     */
    public fun rewardButtonPressed(view: View) {
        rewardedAd?.run {
            show(this@FloridaJackpotTriplePlay, TokenBonusAction4(this@FloridaJackpotTriplePlay, 0))
        } ?: loadRewardedAd()
    }

    /**
     * Each call sends a fresh request for adUnitId; the result arrives later in one of the two
     * callbacks below.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {

            // The button stays disabled until a load succeeds, and another load is started right
            // at the next start of the screen.
            override fun onAdFailedToLoad(error: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Stores the ad, turns the button on and attaches the callback that later clears and
            // refills the slot.
            override fun onAdLoaded(rewardAd: RewardedAd) {
                rewardedAd = rewardAd
                rewardButton.isEnabled = true
                // Set on every new ad, because the full-screen callback belongs to the ad object,
                // not to the activity.
                rewardedAd?.fullScreenContentCallback = FloridaJackpotTriplePlayCallback(this@FloridaJackpotTriplePlay)
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class FloridaJackpotTriplePlayCallback(private val activity: FloridaJackpotTriplePlay) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the slot empty, a press while the ad is open or after it closes starts a load
            // rather than showing this ad again.
            activity.rewardedAd = null
        }
    }

    /**
     * productIndex 0 and 1 are the 10- and 25-token packs that PurchaseCallback credits on
     * success.
     */
    private fun purchaseTokens(productIndex: Int) {
        val productId = Ref.ObjectRef<String>().apply { element = "" }

        Qonversion.offerings(FloridaTriplePlayProductCallback(productId, productIndex, self))

        Qonversion.purchase(this, productId.element!!, PurchaseCallback(productIndex, self, this))
    }

    /**
     * Takes a View so it can act as a click handler; buys pack index 0, credited as 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Buys pack index 1, credited as 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Uses the current field as the default, so a missing key keeps the in-memory balance; it
        // also picks up changes other screens made to the same file and key.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // Retries a failed load once per start; clearing the flag first lets a new failure set it
        // again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCount < ZERO) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        val spinnerSelector = findViewById<Spinner>(R.id.spinner)
        // Installed after onCreate has already selected defaultSelection; every selection passes
        // the position and defaultSelection to LotteryHelper.
        spinnerSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, self)
            }
            // Clearing the selection does nothing.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Frees the player before the superclass teardown, so playButtonPressed must not run after
        // this.
        mediaPlayer.release()
        super.onDestroy()
    }

    /** Share app link **/
    fun shareAppLink(view: View){
        // Plain-text send intent with app_name as subject and share_message plus a store link
        // built from this app's packageName as body.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT,
                ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
            )
            type = "text/plain"
        }

        // Fifteen package names handed to ShareChooserFactory as packagesToRemove.
        val packagesToRemove = ArrayList<String>().apply {
            add("com.whatsapp")
            add("com.instagram.android")
            add("com.twitter.android")
            add("com.facebook.orca")
            add("com.twitter.android.lite")
            add("com.snapchat.android")
            add("com.facebook.lite")
            add("com.facebook.katana")
            add("com.facebook.mlite")
            add("com.viber.voip")
            add("com.tumblr")
            add("com.skype.raider")
            add("jp.naver.line.android")
            add("org.telegram.messenger")
            add("com.google.android.gm")
        }

        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            packagesToRemove
        )
        startActivity(chooserIntent)
    }

    companion object {
        private const val ZERO = 0

        /**
         * Adds tokenAmount to the live field, refreshes the label and stores the sum; for example,
         * 3 plus 25 stores 28. tokenText must already be bound by onCreate.
         */
        fun addTokens(activity: FloridaJackpotTriplePlay, tokenAmount: Int) {
            val sharedPreferenceShaker = activity.getSharedPreferences(
                "tokenCount", MODE_PRIVATE
            )
            val sharedPreferencesEditorShaker = sharedPreferenceShaker.edit()
            activity.tokenCount += tokenAmount
            activity.tokenText.text = String.format(
                activity.getString(R.string.token_string), activity.tokenCount
            )
            sharedPreferencesEditorShaker.putInt("INT_KEY", activity.tokenCount)
            sharedPreferencesEditorShaker.apply()
        }
    }

    /**
     * purchaseTokens passes the same instance as activity and host: activity is the toast context,
     * and host supplies strings and is the addTokens target.
     */
    class PurchaseCallback(
        private val productIndex: Int, private val activity: FloridaJackpotTriplePlay,
        private val host: FloridaJackpotTriplePlay
        ) : QonversionPermissionsCallback {
        /**
         * Shows the Qonversion error description and leaves the balance unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
        /**
         * Index 0 adds 10 tokens and index 1 adds 25, each with its own toast; any other index
         * changes nothing. The permissions map is not read.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, host.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(host, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, host.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(host, 25)
            }
        }
    }
}
