/*
 * Runs one lottery screen that spends stored tokens on animated six-ball reveals and earns tokens
 * through rewarded ads or in-app purchases. The token count and the review countdown are kept in
 * the private preferences file "tokenCount", and each change is written back at once, so the
 * lifecycle methods, playButtonPressed and the companion addTokens all share one source. A
 * rewarded ad is loaded at creation. When a load fails, the button is disabled and a flag makes
 * the next onStart try again. When a load succeeds, MultiWinLottoRewardDispatcher starts the next
 * load after each show. Purchases go through Qonversion, whose success callback credits tokens
 * through addTokens.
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallReveal6A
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
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DelawareMultiWinLottoProductIdCallback
import app.tokens.TokenAwardListenerGroupOne

class DelawareMultiWinLotto : AppCompatActivity() {

    /**
     * The same six views are handed to every BallReveal6A instance in playButtonPressed.
     */
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView
    lateinit var ball04: TextView
    lateinit var ball05: TextView
    lateinit var ball06: TextView
    lateinit var rewardButton: Button
    /**
     * Created in onCreate, started on each paid play, released in onDestroy.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Set by a successful load and cleared when the ad is shown or a load fails, so
     * rewardButtonPressed can tell whether an ad is ready.
     */
    private var rewardedAd: RewardedAd? = null // Store loaded ad
    /**
     * Set by a failed load; onStart clears it and loads again.
     */
    private var adLoadFailed = false

    /**
     * Copy of the "INT_KEY" preference; playButtonPressed and addTokens write it back after each
     * change.
     */
    @JvmField var tokenCount = 0
    /**
     * Drops by one on every play press, with or without tokens; while it is below zero, each
     * onStart shows the review prompt. Example: from the default 11, the twelfth press stores -1.
     */
    var adReviewCount = 0
    lateinit var tokenText: TextView
    private val self = this
    private val layoutId = R.layout.delawaremultiwinlotto
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * This screen's index in R.array.lotto_choices; it is preselected in onCreate and passed to
     * LotteryHelper.
     */
    private val defaultSpinnerPosition = 24

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        // The first load starts at creation; later loads come from the dispatcher, the reward
        // button or onStart.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The selection is set before onStart attaches the listener.
        spinner.setSelection(defaultSpinnerPosition)

        val sharedPreferences: SharedPreferences =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing key gives ZERO tokens, and a missing review key gives 11.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    companion object {
        const val ZERO = 0

        /**
         * Static entry point for the purchase callback: it adds to the instance's count, updates
         * the label and stores the total. The amount is not checked, so a negative value lowers
         * the count.
         */
        @JvmStatic
        fun addTokens(self: DelawareMultiWinLotto, tokensToAdd: Int) {
            val sharedPreferences: SharedPreferences =
                self.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            self.tokenCount += tokensToAdd
            self.tokenText.text = self.getString(R.string.token_string).format(self.tokenCount)
            editor.putInt("INT_KEY", self.tokenCount)
            editor.apply()
        }
    }

    /**
     * With at least one token, plays the sound, schedules ten reveals and spends one token; with
     * none, only shows the toast.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // The base and nine copies share the six views; the copies differ only in
            // delayMsOffset, from 100 to 1600 ms, and all ten are scheduled, the base included.
            val base = BallReveal6A(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            val ball1 = base.copy(delayMsOffset = 100)
            val ball2 = base.copy(delayMsOffset = 150)
            val ball3 = base.copy(delayMsOffset = 200)
            val ball4 = base.copy(delayMsOffset = 300)
            val ball5 = base.copy(delayMsOffset = 400)
            val ball6 = base.copy(delayMsOffset = 500)
            val ball7 = base.copy(delayMsOffset = 800)
            val ball8 = base.copy(delayMsOffset = 1100)
            val ball9 = base.copy(delayMsOffset = 1600)
            base.scheduleReveal()
            ball1.scheduleReveal()
            ball2.scheduleReveal()
            ball3.scheduleReveal()
            ball4.scheduleReveal()
            ball5.scheduleReveal()
            ball6.scheduleReveal()
            ball7.scheduleReveal()
            ball8.scheduleReveal()
            ball9.scheduleReveal()
            val sharedPreferences: SharedPreferences =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Reached only when tokenCount > 0, so the stored count stays at zero or above.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount); editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Decrement and store the adReviewCount value
        val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Runs after the if/else, so presses without tokens also count toward the review prompt.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Shows the held ad with TokenAwardListenerGroupOne as the reward listener; with none held,
     * starts another load while leaving the button as it is, so each such press issues a new
     * request.
     */
    fun rewardButtonPressed(view: View) {
        val currentAd: RewardedAd? = rewardedAd
        if (currentAd != null) {
            currentAd.show(this, TokenAwardListenerGroupOne(this, 0))
        } else {
            loadRewardedAd()
        }
    }

    // Loads a rewarded ad; loads again on the next start when loading fails
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // Disabled while no ad is held, and the next start loads again.
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attached to each loaded ad, so every dismissal or show failure reloads.
                    rewardedAd?.fullScreenContentCallback = MultiWinLottoRewardDispatcher(this@DelawareMultiWinLotto)
                }
            }
        )
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class MultiWinLottoRewardDispatcher(private val activity: DelawareMultiWinLotto) : FullScreenContentCallback() {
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
     * Requests offerings with a callback built around selectedProduct and productIndex, then
     * purchases the id that selectedProduct.element holds at that moment; MultiWinPurchaseCallback
     * handles the result.
     */
    fun purchaseTokens(productIndex: Int) {
        val selectedProduct = Ref.ObjectRef<String?>()
        selectedProduct.element = ""

        val callback = DelawareMultiWinLottoProductIdCallback(selectedProduct, productIndex, this)
        Qonversion.offerings(callback)
        Qonversion.purchase(this, selectedProduct.element!!, MultiWinPurchaseCallback(productIndex, this, this))
    }

    /**
     * Index 0 becomes 10 tokens and index 1 becomes 25 in MultiWinPurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    @Override
    override fun onStart() {
        super.onStart()
        // Uses ZERO when the key is absent and picks up totals written while the activity was
        // stopped.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", ZERO)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // The flag is cleared before the load, so a failure of this load sets it again for the
        // next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The in-memory countdown decides; it is read from preferences only in onCreate.
        if (adReviewCount < 0) {
            val reviewRequester = ReviewPrompt(this)
            reviewRequester.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Replaced on every start.
        spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    // Passes the chosen position along with this screen's own index.
                    LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
    }

    override fun onDestroy() {
        // Released before super.onDestroy, after which the player cannot be started.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent removes the leading blank line, so the text starts with the share
            // message, followed by a blank line and the store link for this package.
            putExtra(Intent.EXTRA_TEXT,
                ("\n" + getString(R.string.share_message) + "\n\n" +
                        "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
            )
        }
        // Create the filtered chooser
        val targetApps = listOf(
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
        // The package names listed above go to ShareChooserFactory with the intent and the chooser
        // title, and the returned intent is started as is.
        val chooser = ShareChooserFactory.createChooser(packageManager, share, getString(R.string.share_app_button_string), targetApps)
        startActivity(chooser)
    }
}
