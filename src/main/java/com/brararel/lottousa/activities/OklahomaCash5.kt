/*
 * Runs one lottery screen that spends stored tokens on ball reveals scheduled at growing delays,
 * and earns tokens back through rewarded ads or Qonversion purchases. The balance and a review
 * countdown live in the SharedPreferences file "tokenCount" under INT_KEY and AD_REVIEW_KEY.
 * onCreate loads both values, play presses and addTokens write them, and onStart reloads the
 * balance. The first rewarded ad is requested in onCreate; the load callback enables the reward
 * button and attaches OklahomaCash5Listener, which reloads after the ad closes or fails to show,
 * and a failed load is retried on the next onStart. The spinner gets its selection listener only
 * in onStart, after onCreate has set its default position.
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
import app.ball.BallReveal5B
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.OklahomaOfferingCallback
import app.tokens.TokenRewardGroupTwoTask
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OklahomaCash5 : AppCompatActivity() {
    //================== Variables ===================//
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    @JvmField var tokenCount = defaultCount
    /**
     * Countdown toward the review prompt. onCreate loads it with default 11, every play press
     * lowers it by one, and onStart shows ReviewPrompt once it is negative. With no stored value,
     * the prompt first appears on the onStart after the twelfth press.
     */
    private var adReviewCount: Int = 0
    /**
     * Set only by onAdLoaded. It is cleared by onAdFailedToLoad and by the listener's
     * onAdShowedFullScreenContent, and rewardButtonPressed shows it only when it is non-null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised when a load fails, so that the next onStart clears it and retries the load once.
     */
    private var adLoadFailed = false
    /**
     * Enabled only while an ad is held: onAdLoaded turns it on, and a failed load or the
     * listener's dismiss and show-failure callbacks turn it off. It is lateinit, so it must not be
     * touched before onCreate assigns it.
     */
    lateinit var rewardButton: Button
    private lateinit var ball1View: TextView
    private lateinit var ball2View: TextView
    private lateinit var ball3View: TextView
    private lateinit var ball4View: TextView
    private lateinit var ball5View: TextView
    /**
     * Shows token_string formatted with tokenCount, and every change to tokenCount in this file
     * rewrites it. addTokens relies on onCreate having assigned it.
     */
    lateinit var tokenText: TextView
    /**
     * Created in onCreate and released in onDestroy; each successful play starts it.
     */
    private lateinit var successSound: MediaPlayer
    /**
     * Activity reference for the anonymous spinner listener in onStart, where this would name the
     * listener object.
     */
    private val self = this
    private val layoutId = R.layout.oklahomacash5
    /**
     * Spinner index selected in onCreate, and passed to LotteryHelper alongside every chosen
     * position.
     */
    private val defaultSpinnerPosition = 161
    companion object {
        const val defaultCount = 0
        /**
         * Adds amount to the activity's count, refreshes its label and stores the result with
         * apply, which writes asynchronously. For example, a balance of 2 plus a 10-token purchase
         * shows and stores 12.
         */
        fun addTokens(cash: OklahomaCash5, amount: Int) {
            // Mode 0 is Context.MODE_PRIVATE. OklahomaLottoAmerica uses the same file and keys, so
            // both screens share one balance and one review countdown.
            val editor = cash.getSharedPreferences("tokenCount", 0).edit()
            cash.tokenCount += amount
            cash.tokenText.text =
                cash.getString(R.string.token_string).format(cash.tokenCount)
            editor.putInt("INT_KEY", cash.tokenCount)
            editor.apply()
        }
    }

    //================== Activity Methods ===================//
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        successSound = MediaPlayer.create(this, R.raw.success_sound)
        ball1View = findViewById(R.id.Ball01)
        ball2View = findViewById(R.id.Ball02)
        ball3View = findViewById(R.id.Ball03)
        ball4View = findViewById(R.id.Ball04)
        ball5View = findViewById(R.id.Ball05)
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner : Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // The selection is set before any listener exists; onStart attaches the listener later.
        spinner.setSelection(defaultSpinnerPosition)
        val sharedTokens = getSharedPreferences("tokenCount", 0)
        tokenCount = sharedTokens.getInt("INT_KEY", defaultCount)
        adReviewCount = sharedTokens.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }
    /**
     * With tokens left, this plays the sound, schedules ten reveal passes, spends one token and
     * stores it; with none, it only shows toast_string. In both branches the review countdown
     * drops by one and is saved, so presses on an empty balance still bring the prompt closer.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (tokenCount > 0) {
            successSound.start()
            // The first pass uses 50. Each copy keeps the five views and changes only timeMillis,
            // giving ten passes at 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600.
            val revealParams = BallReveal5B(ball1View, ball2View, ball3View, ball4View, ball5View, 50)
            revealParams.scheduleReveal()
            revealParams.copy(timeMillis = 100).scheduleReveal()
            revealParams.copy(timeMillis = 150).scheduleReveal()
            revealParams.copy(timeMillis = 200).scheduleReveal()
            revealParams.copy(timeMillis = 300).scheduleReveal()
            revealParams.copy(timeMillis = 400).scheduleReveal()
            revealParams.copy(timeMillis = 500).scheduleReveal()
            revealParams.copy(timeMillis = 800).scheduleReveal()
            revealParams.copy(timeMillis = 1100).scheduleReveal()
            revealParams.copy(timeMillis = 1600).scheduleReveal()
            val editor = getSharedPreferences("tokenCount", 0).edit()
            // Guarded by tokenCount > 0, so the balance does not go negative here: 1 becomes 0,
            // and the next press shows the toast.
            tokenCount -= 1
            tokenText.text =  getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val editor = getSharedPreferences("tokenCount", 0).edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    /**
     * Shows the held ad with a TokenRewardGroupTwoTask built from this activity and 3. With no ad
     * ready, it only starts a new load, and the button becomes usable again when onAdLoaded runs.
     */
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenRewardGroupTwoTask(this,3))
        } else {
            loadRewardedAd()
        }
    }
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // The parameter shadows the property, so the qualified this is needed to assign
                // the activity's field.
                this@OklahomaCash5.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@OklahomaCash5.rewardedAd?.fullScreenContentCallback = OklahomaCash5Listener(this@OklahomaCash5)
            }
        })
    }
    /**
     * Index 0 comes from btnBuyClicked10 and index 1 from btnBuyClicked25. The same index goes to
     * the offerings callback and to OklahomaCash5PurchaseCallback, which credits 10 or 25 tokens
     * on success.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Ref.ObjectRef is a mutable box whose element is a public var, so
        // OklahomaOfferingCallback receives a slot it can write into.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(OklahomaOfferingCallback(productId,productIndex, this))
        Qonversion.purchase(this, productId.element!!, OklahomaCash5PurchaseCallback(productIndex, this, this))
    }
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) { purchaseTokens(0) }
    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) { purchaseTokens(1) }
    /**
     * Re-reads the shared balance with the in-memory value as default, so tokens added from the
     * other screen show here. It then retries a failed ad load, shows the review prompt while the
     * countdown is negative, and attaches the spinner listener.
     */
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", 0).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner : Spinner = findViewById(R.id.spinner)
        // Set on every onStart, after onCreate's setSelection. Each selection hands the position,
        // this screen's default index and the activity to LotteryHelper.launchLotteryActivity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The MediaPlayer is released before super.onDestroy, so playButtonPressed must not start it
     * afterwards.
     */
    override fun onDestroy() {
        successSound.release()
        super.onDestroy()
    }
    /**
     * Sends plain text with app_name as subject, and share_message followed by a store details
     * link built from packageName; trimIndent drops the blank first line produced by the leading
     * newline. The intent, share_app_button_string and the package list go to
     * ShareChooserFactory.createChooser, and the returned intent is started.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent().apply { action = Intent.ACTION_SEND; putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)); putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()); type = "text/plain" }
        val packages = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        startActivity(ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), packages))
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OklahomaCash5Listener(private val activity: OklahomaCash5) : FullScreenContentCallback() {
        /**
         * loadRewardedAd is private but reachable because this class is nested in the activity.
         * Disabling the button first keeps taps during the reload from reaching
         * rewardButtonPressed's null path, where each tap would start another load.
         */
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
