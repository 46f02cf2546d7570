/*
 * Drives a lottery screen where each play costs one token stored in preferences and sets off
 * staggered updates of six ball views, while rewarded ads and Qonversion purchases add tokens.
 * tokenCount and tokenText mirror the "INT_KEY" value of the "tokenCount" file, which
 * FloridaJackpotTriplePlay also uses, so both screens share one balance. onCreate binds all
 * lateinit views and must precede every other call. loadRewardedAd fills the rewardedAd slot,
 * showing the ad empties it, and dismissal or a failed show loads the next one.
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
import app.ball.BallSet6Alt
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
import app.tokens.FloridaLottoProductIdCallback
import app.tokens.LottoTokenBonusListener

class FloridaLotto : AppCompatActivity() {
    /**
     * Public JVM field so outside code can change the balance; reloaded from preferences in
     * onCreate and onStart.
     */
    @JvmField var tokenCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so the next onStart starts one retry.
     */
    private var adLoadFailed = false
    /**
     * Review countdown under "AD_REVIEW_KEY", lowered on every Play press and checked against ZERO
     * in onStart.
     */
    private var adReviewCount: Int = 0
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Left non-private so the companion's addTokens can write the new balance into it.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Alias of this for callbacks and LotteryHelper, used where this would mean an anonymous
     * object.
     */
    private val self = this
    /**
     * Index of this lottery in lotto_choices; it is selected at creation and passed to
     * LotteryHelper on every selection.
     */
    private val defaultSelection = 33
    private val layoutId = R.layout.floridalotto

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Held until onDestroy releases it.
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
            this, R.array.lotto_choices,
            R.layout.spinner_list)

        lottoSpinnerAdapter.setDropDownViewResource(R.layout.spinner_list)
        lottoSpinner.adapter = lottoSpinnerAdapter
        lottoSpinner.setSelection(defaultSelection)

        /** retrieves tokenCount value from shared prefs **/
        val sharedPreferences = getSharedPreferences(
            "tokenCount", MODE_PRIVATE)
        // With no stored value, the balance starts at ZERO.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        // Without a stored value the countdown starts at 11; twelve presses take it to -1, and the
        // following onStart shows ReviewPrompt.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)

    }

    /**
     * A positive balance spends one token and starts the animation; otherwise only toast_string
     * appears. Either way the review countdown drops by one.
     */
    public fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            /** initialises sound for success when balls drop **/
            mediaPlayer.start()
            // Ten BallSet6Alt panels share the six ball views and differ only in delayMs, from 50
            // up to 1600 ms.
            val ballGroup50 = BallSet6Alt(ball01, ball02, ball03, ball04, ball05, ball06, 50L)
            // The data-class copy keeps the same views and replaces only delayMs.
            val ballGroup100 = ballGroup50.copy(delayMs = 100L)
            val ballGroup150 = ballGroup50.copy(delayMs = 150L)
            val ballGroup200 = ballGroup50.copy(delayMs = 200L)
            val ballGroup300 = ballGroup50.copy(delayMs = 300L)
            val ballGroup400 = ballGroup50.copy(delayMs = 400L)
            val ballGroup500 = ballGroup50.copy(delayMs = 500L)
            val ballGroup800 = ballGroup50.copy(delayMs = 800L)
            val ballGroup1100 = ballGroup50.copy(delayMs = 1100L)
            val ballGroup1600 = ballGroup50.copy(delayMs = 1600L)

            ballGroup50.scheduleUpdate()
            ballGroup100.scheduleUpdate()
            ballGroup150.scheduleUpdate()
            ballGroup200.scheduleUpdate()
            ballGroup300.scheduleUpdate()
            ballGroup400.scheduleUpdate()
            ballGroup500.scheduleUpdate()
            ballGroup800.scheduleUpdate()
            ballGroup1100.scheduleUpdate()
            ballGroup1600.scheduleUpdate()

            /** decrementing tokenCount on press of Play button **/
            val sharedPreferenceShaker = getSharedPreferences(
                "tokenCount", MODE_PRIVATE)
            val sharedPreferencesEditorShaker = sharedPreferenceShaker.edit()
            // Lowered in memory and on screen at once, then saved with apply, which writes in the
            // background; a balance of 1 becomes 0, so the next press only toasts.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPreferencesEditorShaker.putInt("INT_KEY", tokenCount)
            sharedPreferencesEditorShaker.apply()

        } else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        /** decrements adReviewCount; the in-app review is shown once it drops below zero */
        val sharedPreferenceAdReviewCount = getSharedPreferences(
            "tokenCount", MODE_PRIVATE)
        val sharedPreferencesEditorAdReviewCount = sharedPreferenceAdReviewCount.edit()
        // Counted even when no token was spent.
        adReviewCount -= 1
        sharedPreferencesEditorAdReviewCount.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPreferencesEditorAdReviewCount.apply()
    }

    /**
     * Shows the loaded ad with LottoTokenBonusListener as the reward listener; an empty slot
     * starts a new load instead.
     */
    public fun rewardButtonPressed(view: View) {
        rewardedAd?.run {
            show(this@FloridaLotto, LottoTokenBonusListener(this@FloridaLotto, 0))
        } ?: loadRewardedAd()
    }

    /**
     * Each call requests a new ad for adUnitId; success or failure comes back through the
     * callbacks below.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {

            // The button stays off until a load succeeds, and a new load begins on the next start.
            override fun onAdFailedToLoad(error: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Fills the slot, enables the button and hooks in FloridaLottoCallback so the slot is
            // cleared and refilled later.
            override fun onAdLoaded(rewardAd: RewardedAd) {
                    rewardedAd = rewardAd
                    rewardButton.isEnabled = true
                    // The callback must be set on every new ad, since it belongs to that ad
                    // object.
                    rewardedAd?.fullScreenContentCallback = FloridaLottoCallback(this@FloridaLotto)
                }
            })
        }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class FloridaLottoCallback(private val activity: FloridaLotto) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // After this, a press starts a fresh load instead of showing the same ad again.
            activity.rewardedAd = null
        }
    }

    /**
     * Index 0 and index 1 are the packs PurchaseCallback credits as 10 and 25 tokens.
     */
    private fun purchaseTokens(productIndex: Int) {
        val productId = Ref.ObjectRef<String>().apply { element = "" }

        Qonversion.offerings(FloridaLottoProductIdCallback(productId, productIndex, self))

        Qonversion.purchase(this, productId.element!!, PurchaseCallback(productIndex, self, this))
    }

    /**
     * Accepts a View so it can serve as a click handler; buys pack index 0.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Buys pack index 1, worth 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current field is the default, so a missing key keeps the in-memory balance; values
        // written by the other screen using this file are picked up here.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // One retry per start after a failed load; the flag is reset first so a repeat failure
        // marks it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCount < ZERO) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        val spinnerSelector = findViewById<Spinner>(R.id.spinner)
        // Attached after onCreate selected defaultSelection; each selection sends the position and
        // defaultSelection to LotteryHelper.
        spinnerSelector.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, self)
            }
            // An empty selection is ignored.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Releases the player ahead of the superclass teardown, so no play may run afterwards.
        mediaPlayer.release()
        super.onDestroy()
    }

/** Share app link **/
fun shareAppLink(view: View){
    // Builds a plain-text share intent: app_name as subject, and share_message followed by a store
    // link for this packageName as text.
    val sendIntent: Intent = Intent().apply {
        action = Intent.ACTION_SEND
        putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        putExtra(
            Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        )
        type = "text/plain"
    }

    // Fifteen package names given to ShareChooserFactory as packagesToRemove.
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

    //Create Custom chooser by removing packages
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
         * Raises the live balance by tokenAmount, shows it and saves it; 10 tokens plus a 10-token
         * pack saves 20. Needs tokenText bound by onCreate.
         */
        fun addTokens(activity: FloridaLotto, tokenAmount: Int) {
            val sharedPreferenceShaker = activity.getSharedPreferences(
                "tokenCount", MODE_PRIVATE)
            val sharedPreferencesEditorShaker = sharedPreferenceShaker.edit()
            activity.tokenCount += tokenAmount
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokenCount)
            sharedPreferencesEditorShaker.putInt("INT_KEY", activity.tokenCount)
            sharedPreferencesEditorShaker.apply()
        }
    }

    /**
     * activity and host are the same instance from purchaseTokens; one is the toast context, the
     * other gives strings and receives the tokens.
     */
    class PurchaseCallback(
        private val productIndex: Int, private val activity: FloridaLotto,
        private val host: FloridaLotto) : QonversionPermissionsCallback {

        /**
         * Toasts the Qonversion error description without touching the balance.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 credits 10 tokens and index 1 credits 25, each with a matching toast; other
         * indexes change nothing, and permissions is not read.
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
