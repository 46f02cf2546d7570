/*
 * Runs one lottery screen where each play spends a token from the balance in the "tokenCount"
 * preferences, plays a sound and passes ten copies of a six-view ball set, with delays from 50 to
 * 1600 ms, to DisposeUtil. Tokens come back through a rewarded ad, whose load, show and close
 * callbacks keep rewardedAd and the reward button's enabled state in step, or through two buy
 * buttons that send position 0 or 1 to LuckyPurchaseCallback, which adds 10 or 25 tokens via
 * addTokens. onStart re-reads the balance, retries a failed ad load, may show a review prompt and
 * wires the screen-switching spinner.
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
import app.ball.LuckyForLifeBalls
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DisposeUtil
import app.tokens.KansasProductCallback
import app.tokens.TokenCreditHandlerB
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class KansasLuckyForLife : AppCompatActivity() {

    /**
     * Entry preselected in the lotto_choices spinner; it is also passed to LotteryHelper with
     * every later selection.
     */
    private val defaultSpinnerIndex = 72
    /**
     * Current token balance, mirrored under INT_KEY; public so that addTokens can change it on a
     * given instance.
     */
    @JvmField var tokens = 0
    /**
     * Drops by one on every play press and is saved under AD_REVIEW_KEY; it starts at 11 when
     * nothing is stored, so twelve presses bring it to -1 and the next onStart shows the review
     * prompt.
     */
    private var adReviewCounter = 0
    /**
     * Non-null only from onAdLoaded until the ad is shown; rewardButtonPressed uses it to choose
     * between showing and loading.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that onStart retries once on the next start.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    lateinit var ball01View: TextView
    lateinit var ball02View: TextView
    lateinit var ball03View: TextView
    lateinit var ball04View: TextView
    lateinit var ball05View: TextView
    lateinit var ball06View: TextView
    lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    /**
     * Lets the anonymous spinner listener refer to the activity, where this would mean the
     * listener.
     */
    private val activity = this
    private val layout = R.layout.kansasluckyforlife

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy; each play that has a token calls start on
        // it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)
        ball06View = findViewById(R.id.Ball06)
        // Initialized before the first rewarded ad is requested just below.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.setAdapter(adapter)
        spinner.setSelection(defaultSpinnerIndex)
        val userDetails = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Both counters come from the same "tokenCount" preferences; with nothing stored the
        // balance is 0 and the review counter 11.
        tokens = userDetails.getInt("INT_KEY", 0)
        adReviewCounter = userDetails.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        val tToken =  getString(R.string.token_string)
        // token_string is a format pattern that takes the balance as its one argument.
        tokenText.text = java.lang.String.format(tToken,tokens)
    }

    companion object {
        /**
         * Adds i to the given screen's balance, refreshes its label and saves the new total under
         * INT_KEY; apply writes to disk asynchronously. LuckyPurchaseCallback calls it with 10 or
         * 25.
         */
        fun addTokens(life: KansasLuckyForLife, i: Int) {
            val editor = life.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            life.tokens += i
            val tToken =  life.getString(R.string.token_string)
            life.tokenText.text = java.lang.String.format(tToken,life.tokens)
            editor.putInt("INT_KEY",  life.tokens)
            editor.apply()
        }
    }

    fun playButtonPressed(view: View) {
        // With no tokens only a toast is shown, but the review counter below still drops.
        if (tokens > 0) {
            mediaPlayer.start()
            val time: Long = 50
            // Delay 50 ms is the first of ten timings; the copies reuse the same six views with
            // delays 100, 150, 200, 300, 400, 500, 800, 1100 and 1600, handed over in two groups
            // of five.
            val luckyBalls = LuckyForLifeBalls(
                ball01View,
                ball02View,
                ball03View,
                ball04View,
                ball05View,
                ball06View,
                time,
            )
            DisposeUtil.releaseAll(
                luckyBalls, luckyBalls.copy(delay = 100), luckyBalls.copy(delay = 150),
                luckyBalls.copy(delay = 200), luckyBalls.copy(delay = 300),
            )
            DisposeUtil.releaseAll(
                luckyBalls.copy(delay = 400),
                luckyBalls.copy(delay = 500), luckyBalls.copy(delay = 800), luckyBalls.copy(delay = 1100),
                luckyBalls.copy(delay = 1600),
            )
            // One token is spent and saved at once, so KansasPick3, which reads the same file and
            // key, sees the new balance.
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokens--
            val tToken =  getString(R.string.token_string)
            tokenText.text = java.lang.String.format(tToken,tokens)
            editor.putInt("INT_KEY",  tokens)
            editor.apply()
        } else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        // Runs on every press, with or without a token; onStart compares this counter with zero.
        val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // A held ad is shown with TokenCreditHandlerB as its reward listener; with none held the
        // press only requests an ad, so another press is needed once it arrives.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenCreditHandlerB(this, 1))
            return
        }
        loadRewardedAd()
    }

    fun loadRewardedAd() {
        val builder = AdRequest.Builder().build()
        // The result arrives through the callback; onAdLoaded keeps the ad and attaches
        // LuckyCloseCallback, so dismissal or a failed show starts the next load.
        RewardedAd.load(this, adUnitId, builder, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button is enabled only while an ad is held. A failed load disables it and
                // requests another on the next start.
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {

                rewardButton.isEnabled = true
                val ad = rewardedAd
                // The parameter shadows the field, so the qualified name is needed to store the
                // ad.
                this@KansasLuckyForLife.rewardedAd = ad
                this@KansasLuckyForLife.rewardedAd?.setFullScreenContentCallback(LuckyCloseCallback(this@KansasLuckyForLife))
            }
        })
    }

    fun purchaseTokens(position: Int) {
        // The holder is shared with KansasProductCallback together with position; the purchase
        // then reads its element and reports to LuckyPurchaseCallback with the same position.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(KansasProductCallback(productId, position, activity))
        Qonversion.purchase(activity, productId.element!!, LuckyPurchaseCallback(position, activity,activity))
    }

    fun btnBuyClicked10(view: View) {
        // Position 0 makes LuckyPurchaseCallback add 10 tokens; btnBuyClicked25 passes 1 for 25.
        val position = 0
        purchaseTokens(position)
    }

    fun btnBuyClicked25(view: View) {
        val position = 1
        purchaseTokens(position)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the balance on every start, with the in-memory value as default, so totals saved
        // by purchases or by other screens under INT_KEY show up here.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // The flag is cleared before the retry; a new failure sets it again for the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The counter is only read from storage in onCreate, and once negative it stays so here,
        // so a ReviewPrompt is created and shown on every later start.
        if (adReviewCounter < 0) ReviewPrompt(this).show()
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is replaced on each start; every selection is passed with
        // defaultSpinnerIndex to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                LotteryHelper.launchLotteryActivity(position,defaultSpinnerIndex,activity)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // The shared text is the share message, a blank line and the store link ending in this
        // app's package name; trimIndent drops the leading empty line, so a message "Try it" gives
        // "Try it", an empty line, then the link.
        val share = ShareChooserFactory.createChooser(
            packageManager,
            Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                val shareMessage = "\n" + getString(R.string.share_message) + "\n\n"
                val applicationLink = this@KansasLuckyForLife.packageName
                val downloadLink = "https://play.google.com/store/apps/details?id="
                putExtra(Intent.EXTRA_TEXT,("$shareMessage$downloadLink$applicationLink".trimIndent()))
            },
            getString(R.string.share_app_button_string),
            listOf(
                "com.whatsapp",
                "com.instagram.android",
                "com.twitter.android",
                "com.facebook.orca",
                "com.twitter.android.lite",
                "com.snapchat.android",
                "com.facebook.lite",
                "com.facebook.katana",
                "com.facebook.mlite",
                "com.viber.voip",
                "com.tumblr",
                "com.skype.raider",
                "jp.naver.line.android",
                "org.telegram.messenger",
                "com.google.android.gm",
            )
        )
        startActivity(share)
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class LuckyCloseCallback(private val activity: KansasLuckyForLife) : FullScreenContentCallback() {
        /**
         * rewardedAd was already cleared when the ad showed, so the button stays disabled until
         * onAdLoaded enables it for the new ad.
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
