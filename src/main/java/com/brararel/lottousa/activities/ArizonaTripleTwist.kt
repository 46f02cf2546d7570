/*
 * Runs a lottery screen that spends one token per play to animate six ball views, and earns tokens
 * through rewarded ads or two purchase packs. The token balance and a review countdown live in the
 * preference file tokenCount, which addTokens and playButtonPressed write and onStart rereads, so
 * changes made by other screens using that file appear here. Ads run in a loop: loadRewardedAd
 * enables the reward button on success, the nested listener disables it and reloads after each
 * show, and onStart retries a failed load. Purchases go through Qonversion, and
 * ArizonaTripleTwistPurchaseCallback credits them via addTokens.
 */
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
import app.ball.SixBallViewsB
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ArizonaTripleTwistProductIdCallback
import app.tokens.TokenAwardCallbackOne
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

class ArizonaTripleTwist : AppCompatActivity() {

    @JvmField var tokens: Int = 0
    /**
     * Play presses left before the review prompt; it is read from AD_REVIEW_KEY with a default of
     * 11.
     */
    private var adReviewCount: Int = 0
    /**
     * Ad ready to show, or null when none is loaded or the last one has started showing;
     * rewardButtonPressed uses null to choose between showing and loading.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails, so that onStart can retry and clear it.
     */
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
    private val activity: ArizonaTripleTwist = this
    /**
     * Spinner index selected on creation and passed to LotteryHelper on each selection.
     */
    private val defaultSpinnerPosition = 3
    private val layoutRes = R.layout.arizonatripletwist
    companion object {
        private const val zero = 0
        /**
         * Adds tokens to the SharedPreferences and updates the token count in the UI.
         *
         * @param twist The activity whose tokens are updated.
         * @param numTokens The number of tokens to add.
         */
        fun addTokens(twist: ArizonaTripleTwist, numTokens: Int) {
            // Increments the in-memory balance, refreshes the label and persists the new total;
            // for example, a balance of 4 plus a 25-token pack shows and stores 29. It reads
            // tokenText, so it needs onCreate to have run.
            val sharedPreferences = twist.getSharedPreferences(
                    "tokenCount", Context.MODE_PRIVATE).edit()
            twist.tokens += numTokens
            twist.tokenText.text = twist.getString(R.string.token_string).format(twist.tokens)
            sharedPreferences.putInt("INT_KEY", twist.tokens)
            sharedPreferences.apply()
        }
    }
    /**
     * Lifecycle method called when the activity is starting.
     * Initializes UI components and sets up the initial state.
     *
     * @param savedInstanceState The saved instance state bundle.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(layoutRes)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The button must be bound before loadRewardedAd below, because the load callbacks enable
        // or disable it.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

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
        // The default selection is applied here, before onStart attaches the listener that reacts
        // to selections.
        spinner.setSelection(defaultSpinnerPosition)
        val sharedPreferences = 
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // The balance starts at zero when nothing has been stored, and the review countdown starts
        // at 11.
        tokens = sharedPreferences.getInt("INT_KEY", zero)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }
    /**
     * Handles the play button press event.
     * Starts the ball animation and updates the token count.
     *
     * @param view The view that was clicked.
     */
    fun playButtonPressed(view: View) {
        // Only a positive balance plays, so this path never takes tokens below zero; with no
        // tokens, a toast is shown instead.
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten panels share the same six views and differ only in delay: this one at 50 ms and
            // nine copies from 100 ms up to 1600 ms, each scheduled on its own.
            val combination = SixBallViewsB(
            ball01,
            ball02,
            ball03,
            ball04,
            ball05,
            ball06,
            50L
        )
            val copies = listOf(100L, 150L, 200L, 300L, 400L, 500L, 800L, 1100L, 1600L)
                .map { combination.copy(delayMs = it) }
            (listOf(combination) + copies)
                .forEach { it.scheduleReveal() }
            val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Spends one token and persists it; for example, a balance of 3 becomes 2 both on
            // screen and in INT_KEY.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            sharedPreferences.putInt("INT_KEY", tokens)
            sharedPreferences.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // The countdown drops on every press, with or without tokens. Starting from the default
        // 11, the twelfth press stores -1, and the next onStart shows the review prompt.
        getSharedPreferences("tokenCount",
        Context.MODE_PRIVATE).edit().apply {
            putInt("AD_REVIEW_KEY", --adReviewCount)
            apply()
        }
    }
    /**
     * Handles the reward button press event.
     * Shows a rewarded ad if available, otherwise loads a new ad.
     *
     * @param view The view that was clicked.
     */
    fun rewardButtonPressed(view: View) {
        // show returns Unit, so the elvis branch runs only when rewardedAd is null; in that case a
        // press starts a new load instead of showing. TokenAwardCallbackOne is the reward listener
        // handed to show.
        rewardedAd?.show(this, TokenAwardCallbackOne(this, 0))
                ?: loadRewardedAd()
    }
    /**
     * Loads a rewarded ad.
     * If the ad fails to load, it reloads it on the next start.
     * If the ad loads successfully, it enables the reward button.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Retries on the next start after a failure and leaves the button disabled until some load
            // succeeds.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // A loaded ad is stored, the button is enabled and a fresh listener is attached, so
            // the ad's show lifecycle triggers the next load.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = 
                        ArizonaTripleTwistListener(this@ArizonaTripleTwist)
            }
        })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ArizonaTripleTwistListener(private val activity: ArizonaTripleTwist) : FullScreenContentCallback() {
        /**
         * The button stays disabled from here until the reload below succeeds.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * A failed show is handled like a dismissal: the button is disabled and another ad is
         * requested.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the ad once it shows means any later press loads a fresh ad instead of reusing
         * this one.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
    /**
     * Starts a purchase process with Qonversion.
     * Fetches the product ID and initiates the purchase.
     *
     * @param tokensCount The package to buy: 0 for 10 tokens, 1 for 25 tokens.
     */
    private fun startPurchase(tokensCount: Int) {
        // productId is a mutable holder, so ArizonaTripleTwistProductIdCallback can write the
        // product id for the chosen pack into it. purchase then reads element and pairs it with a
        // callback that credits tokens for the same pack index.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(
                ArizonaTripleTwistProductIdCallback(productId, tokensCount, this))
        Qonversion.purchase(
            this,
            productId.element!!,
            ArizonaTripleTwistPurchaseCallback(tokensCount, this, this)
        )
    }

    /**
     * Pack index 0, which the purchase callback credits as 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        startPurchase(0)
    }

    /**
     * Pack index 1, which the purchase callback credits as 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        startPurchase(1)
    }

    override fun onStart() {
        super.onStart()
        // Rereads the balance because addTokens or other screens using the same file and key may
        // have changed it; the current field is the fallback when nothing is stored.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // Retries a failed load once per start. The flag is cleared first, so a new failure sets
        // it again for the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing here resets the countdown, so the prompt shows on each start while the count
        // stays below zero.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Each selection hands the chosen position, this screen's default position and the
        // activity to LotteryHelper.launchLotteryActivity.
        val spinnerListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinner.onItemSelectedListener = spinnerListener
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line, so the text reads as the share message, a blank
        // line, and then the store link built from packageName.
        val shareMessage = "\n${getString(R.string.share_message)}\n\n"
        val appLink = "https://play.google.com/store/apps/details?id=$packageName"
        sendIntent.putExtra(Intent.EXTRA_TEXT, (shareMessage + appLink).trimIndent())
        // A fixed list of app package names, passed to ShareChooserFactory together with the send
        // intent and the chooser title.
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
        // Starts whatever chooser intent the factory returns.
        startActivity(chooserIntent)
    }
}
