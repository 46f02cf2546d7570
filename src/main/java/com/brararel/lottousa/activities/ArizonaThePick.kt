package com.brararel.lottousa.activities

import android.content.Context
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
import app.ball.SixBallPanel
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ArizonaThePickProductIdCallback
import app.tokens.TokenBonusAction
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref

/**
 * Token balance and review countdown are stored in the "tokenCount" preferences file, which
 * ArizonaTripleTwist also uses with the same keys. A balance earned or spent on either screen
 * shows up on the other the next time it is created.
 */
class ArizonaThePick : AppCompatActivity() {

    @JvmField var tokens: Int = 0
    private var adReviewCount: Int = 0
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Captured so the spinner listener's object expression can pass the activity to LotteryHelper,
     * because inside that object `this` means the listener.
     */
    val activity: ArizonaThePick = this
    /**
     * Index into R.array.lotto_choices that is selected on create. It is also handed to
     * LotteryHelper on every selection.
     */
    private val defaultSpinnerPosition = 2
    private val layoutRes = R.layout.arizonathepick
    companion object {
        /**
         * Default for "INT_KEY", so a first launch starts with no tokens.
         */
        private const val zero = 0
        /**
         * Adds tokens to the SharedPreferences and updates the token text view.
         *
         * @param pick The activity whose tokens are updated.
         * @param count The number of tokens to add.
         */
        fun addTokens(pick: ArizonaThePick, count: Int) {
            val sharedPreferences = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            pick.tokens += count
            pick.tokenText.text = pick.getString(R.string.token_string).format(pick.tokens)
            sharedPreferences.putInt("INT_KEY", pick.tokens)
            sharedPreferences.apply()
        }
    }
    /**
     * Called when the activity is starting. Initializes the UI, media player, and ad loading.
     *
     * @param savedInstanceState A Bundle containing the activity's previous state, if any.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Must run before any findViewById below, or the lateinit views would not be found.
    setContentView(layoutRes)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // Initialised before the first load so the request goes through an initialised SDK.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(defaultSpinnerPosition)
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPreferences.getInt("INT_KEY", zero)
        // Review countdown, defaulting to 11. Every play press takes one off, so from the default
        // the twelfth press brings it to -1. onStart then shows the review prompt.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }
    /**
     * Handles the play button click event. Starts the ball selection process if tokens are available.
     *
     * @param view The view that was clicked.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val combination = SixBallPanel(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                50L
            )
            // Ten panels share the same six views and differ only in delayMs, from 50 ms up to
            // 1600 ms. All are scheduled in the same pass.
            val copies = listOf(100L, 150L, 200L, 300L, 400L, 500L, 800L, 1100L, 1600L)
                .map { combination.copy(timeMillis = it) }
            (listOf(combination) + copies)
                .forEach { it.scheduleUpdates() }
            val tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Deducted after the reveals are scheduled, and persisted under the same key onCreate
            // reads.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            tokenCount.putInt("INT_KEY", tokens)
            tokenCount.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs in both branches, so presses without tokens also count toward the review prompt.
        getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit().apply {
            putInt("AD_REVIEW_KEY", --adReviewCount)
            apply()
        }
    }

    /**
     * Handles the reward button click event. Shows a rewarded ad if available.
     *
     * @param view The view that was clicked.
     */
    fun rewardButtonPressed(view: View) {
        // show() returns Unit, so the elvis branch runs only when no ad is loaded yet. In that
        // case the press just starts another load.
        rewardedAd?.show(this, TokenBonusAction(this, 0))
            ?: loadRewardedAd()
    }
    /**
     * Loads a rewarded ad asynchronously. If the ad fails to load, it retries on the next start.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // A failed load retries on the next start and keeps the button disabled. Only a successful
        // load enables it.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The full-screen listener is attached to each newly loaded ad.
                rewardedAd?.fullScreenContentCallback = ArizonaThePickListener(this@ArizonaThePick)
            }
        })
    }
    /**
     * Initiates a purchase process with Qonversion based on the selected token package.
     *
     * @param tokensCount The package to buy: 0 for 10 tokens, 1 for 25 tokens.
     */
    private fun startPurchase(tokensCount: Int) {
        // Mutable holder that the offerings callback can write the product id into. The purchase
        // reads element afterwards.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(ArizonaThePickProductIdCallback(productId, tokensCount, this))
        Qonversion.purchase(
            this,
            productId.element!!,
            ArizonaThePickPurchaseCallback(tokensCount, this, this)
        )
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ArizonaThePickListener(private val activity: ArizonaThePick) : FullScreenContentCallback() {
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
    /**
     * Handles the button click event for purchasing 10 tokens.
     *
     * @param view The view that was clicked.
     */
    fun btnBuyClicked10(view: View) { startPurchase(0) }
    /**
     * Handles the button click event for purchasing 25 tokens.
     *
     * @param view The view that was clicked.
     */
    fun btnBuyClicked25(view: View) { startPurchase(1) }
    /**
     * Called when the activity is made visible. Checks for ad review prompts and sets up the spinner.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Checked on every start, using the value read in onCreate and decremented by play presses
        // since then.
        if (adReviewCount < 0) { ReviewPrompt(this).show() }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Attached in onStart, after onCreate has set the default selection. Each start replaces
        // the previous listener.
        val spinnerListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinner.onItemSelectedListener = spinnerListener
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }
    /**
     * Handles the share app button click event. Opens a share chooser with the app link.
     *
     * @param view The view that was clicked.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading blank line. For example, "\nPlay now\n\n" + link becomes
        // "Play now\n\n" + link, and the link is never blank.
        val shareMessage = "\n${getString(R.string.share_message)}\n\n"
        val appLink = "https://play.google.com/store/apps/details?id=$packageName"
        sendIntent.putExtra(Intent.EXTRA_TEXT, (shareMessage + appLink).trimIndent())
        // Package names handed to createChooser along with the send intent.
        val appList = listOf(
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
            "com.google.android.gm"
        )
        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            appList
        )
        startActivity(chooserIntent)
    }
}
