/*
 * Runs a four-ball draw screen: each play press spends one token, starts the ball animations and
 * counts down toward a review prompt. Tokens are earned through rewarded ads or bought in packs of
 * 10 or 25. It reads and writes the same "tokenCount" preferences and keys as CaliforniaDaily3, so
 * the two screens share one balance and one countdown. onCreate binds the views and starts the
 * first ad load. onStart refreshes the count from storage, retries a failed load and hooks the
 * spinner up to LotteryHelper.
 */
package com.brararel.lottousa.activities

import androidx.appcompat.app.AppCompatActivity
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
import app.ball.BallSet4
import app.animation.AnimationRunner
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.CaliforniaDaily4OfferingCallback
import app.tokens.LottoTokenRewardDispatcher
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

class CaliforniaDaily4 : AppCompatActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * A plain public field so the static addTokens, and other code given this activity, can adjust
     * the balance; it is kept equal to INT_KEY.
     */
    @JvmField var tokens = 0
    /**
     * Loaded once in onCreate with a default of 11 and lowered on every play press. When it falls
     * below zero, ReviewPrompt is shown on each later onStart.
     */
    private var adReviewCount = 0
    lateinit var tokenText: TextView
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private val layoutResId = R.layout.californiadaily4
    lateinit var rewardButton: Button
    /**
     * Holds the ad that is ready to show. The full-screen callback clears it once shown, and a
     * press with no ad triggers a load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Lets onStart tell that the last load failed, so it can retry once and reset the flag.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Position of this screen in the lotto_choices list; it is used for the initial selection and
     * passed to LotteryHelper on each choice.
     */
    private val defaultSpinnerPosition = 12
    /**
     * Captured so the spinner listener can pass the activity itself rather than the listener
     * object.
     */
    private val activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Must be bound before loadRewardedAd, because both of its load callbacks set this
        // button's enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(defaultSpinnerPosition)

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", ZERO_VALUE)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        // Shows the stored count, or 0 on first run, through the token_string format.
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }
    fun playButtonPressed(view: View) {
        // A draw needs at least one token; otherwise only the toast is shown and the balance is
        // unchanged.
        if (tokens > ZERO_VALUE) {
            mediaPlayer.start()
            // Ten sets share the same four views and differ only in the trailing Long, which grows
            // from 50 to 1600 across the list.
            val ballSets = listOf(BallSet4(Ball01, Ball02, Ball03, Ball04, 50L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 100L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 150L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 200L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 300L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 400L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 500L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 800L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 1100L),
                                  BallSet4(Ball01, Ball02, Ball03, Ball04, 1600L))

            // The sets go to AnimationRunner in two calls of five, in list order.
            AnimationRunner.animate(ballSets[0], ballSets[1], ballSets[2], ballSets[3], ballSets[4])
            AnimationRunner.animate(ballSets[5], ballSets[6], ballSets[7], ballSets[8], ballSets[9])

            val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // For example, a balance of 2 becomes 1 on the label and in storage in the same step.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Happens on every press, including the no-token case, so the countdown reaches -1 after
        // twelve presses from the default of 11.
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    fun rewardButtonPressed(view: View) {
        // Only a loaded ad is shown, with LottoTokenRewardDispatcher as its reward listener.
        // Otherwise the press starts a fresh load.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LottoTokenRewardDispatcher(this, 0))
        } else {
            loadRewardedAd()
        }
    }
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A failed load leaves no ad and a disabled button; onStart picks up the retry
                // through adLoadFailed.
                this@CaliforniaDaily4.rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@CaliforniaDaily4.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                // Each new ad gets its own callback, which clears the field after showing and
                // reloads after dismissal or a failed show.
                this@CaliforniaDaily4.rewardedAd?.fullScreenContentCallback = CaliforniaDaily4Callback(this@CaliforniaDaily4)
            }
        })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class CaliforniaDaily4Callback(private val activity: CaliforniaDaily4) : FullScreenContentCallback() {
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
     * Index 0 is the 10-token pack and 1 the 25-token pack; PurchaseCallback credits by the same
     * numbering.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Filled in by the offerings callback
        val productID = Ref.ObjectRef<String?>()
        productID.element = ""
        Qonversion.offerings(CaliforniaDaily4OfferingCallback(productID, productIndex, this))
        Qonversion.purchase(this, productID.element!!, PurchaseCallback(productIndex, this, this))
    }
    /**
     * On error, toasts the SDK's message. On success, toasts and credits 10 tokens for index 0 or
     * 25 for index 1; other indexes get no credit.
     */
    class PurchaseCallback(
    private val productIndex: Int,
    private val activity: CaliforniaDaily4,
    private val daily: CaliforniaDaily4) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(this.activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(this.activity, daily.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(this.daily, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(this.activity, daily.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(daily, 25)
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
        // Takes the stored value, with the current count as the fallback, so balance changes
        // written while this screen was hidden, including by CaliforniaDaily3, appear here.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Re-evaluated on every start, so the prompt repeats while the countdown stays negative.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is set in onStart, so it is replaced each time the screen starts. Each
        // choice forwards its position and defaultSpinnerPosition to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, defaultSpinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    override fun onDestroy() {
        // Releases the player that onCreate created.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The leading newline makes the first line blank, and trimIndent drops that line,
            // leaving the message, a blank line and this package's store link.
            val shareMessage = "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=${packageName}"
            putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())
        }
        // Passed with the share intent and chooser title to ShareChooserFactory.
        val appWhiteLists = listOf(
            "com.whatsapp",           // WhatsApp
            "com.instagram.android",  // Instagram
            "com.twitter.android",    // Twitter
            "com.facebook.orca",      // Messenger
            "com.twitter.android.lite",// Twitter Lite
            "com.snapchat.android",   // Snapchat
            "com.facebook.lite",      // Facebook Lite
            "com.facebook.katana",    // Facebook
            "com.facebook.mlite",     // Messenger Lite
            "com.viber.voip",         // Viber
            "com.tumblr",             // Tumblr
            "com.skype.raider",       // Skype
            "jp.naver.line.android",  // Line
            "org.telegram.messenger", // Telegram
            "com.google.android.gm"   // Gmail
        )
        // Create the chooser
        val chooserIntent = ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), appWhiteLists)
        startActivity(chooserIntent)
    }
    companion object {
        /**
         * Adds purchased tokens to the in-memory count, updates the label and saves the total; for
         * example, 0 plus 10 stores 10. The activity must already have bound tokenText in
         * onCreate.
         */
        @JvmStatic
        fun addTokens(daily: CaliforniaDaily4, amount: Int) {
            val sharedPref = daily.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            daily.tokens += amount
            daily.tokenText.text = String.format(daily.getString(R.string.token_string), daily.tokens)
            editor.putInt("INT_KEY", daily.tokens)
            editor.apply()
        }
        /**
         * Used as the default stored count and as the bound a draw must be above.
         */
        const val ZERO_VALUE = 0
    }
}
