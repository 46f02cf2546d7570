/*
 * Runs one lottery screen with five balls. A play press spends one token and schedules a staged
 * ball reveal; a rewarded ad and two purchases add tokens; a spinner leads to other lottery
 * screens. The balance and a review countdown are stored in the "tokenCount" preferences and
 * mirrored in tokens and adReviewCount, and every change is written back with apply. onCreate
 * reads both values and requests the first ad. onStart rereads the balance, retries a failed ad
 * load, may show the review prompt and attaches the spinner listener. MississippiMatch5Callback
 * clears a shown ad and requests the next one.
 */
package com.brararel.lottousa.activities

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import android.media.MediaPlayer
import android.os.Bundle
import android.content.Intent
import android.content.pm.ActivityInfo
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallReveal5A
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
import app.tokens.MississippiProductIdCallback
import app.tokens.TokenAwardListenerGroupOne
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MississippiMatch5 : AppCompatActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Used by MatchPurchaseCallback after a successful purchase. It adds the grant to the
         * in-memory balance, redraws tokenText and stores the sum under INT_KEY. tokenText is
         * lateinit, so this must not run before onCreate has assigned it. Example: a balance of 0
         * plus a 25-token purchase shows and stores 25.
         */
        fun addTokens(activity: MississippiMatch5, additionalTokens: Int) {
            val preferences = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = preferences.edit()
            activity.tokens += additionalTokens
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    /**
     * Alias of the activity, passed where a plain this would refer to an inner anonymous object,
     * such as inside the spinner listener.
     */
    private val self = this
    @JvmField var tokens = DEFAULT_VALUE
    /**
     * Review countdown, read from AD_REVIEW_KEY in onCreate and lowered by one on every play
     * press.
     */
    private var adReviewCount = DEFAULT_VALUE
    /**
     * Null when no ad is loaded or once the loaded ad has been shown. rewardButtonPressed requests
     * a new ad when it finds null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart retries once.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    /**
     * Spinner index this screen selects for itself. It is also passed to LotteryHelper with every
     * selected position.
     */
    private val initialSelection = 109
    private val layoutId: Int = R.layout.mississippimatch5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // A single player is created here, restarted on each play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)

        // The ads SDK is initialised before the first rewarded-ad request goes out.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(initialSelection)

        val preferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Same file and key as MississippiCash3, so both screens read and write one shared
        // balance.
        tokens = preferences.getInt("INT_KEY", DEFAULT_VALUE)
        // When nothing is stored, the countdown starts at 11. Twelve play presses then bring it to
        // -1, the first value that onStart treats as due.
        adReviewCount = preferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * With a positive balance, this plays the sound, schedules the reveal and spends one token. At
     * zero it only shows a toast. Either way the review countdown drops by one, so presses with no
     * tokens count too.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val trigger = BallReveal5A(
                ball01View,
                ball02View,
                ball03View,
                ball04View,
                ball05View,
                50L,
            )

            // Ten steps share the same five views and differ only in timeMillis: 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100, 1600. The gaps grow from 50 to 500, so the reveals
            // come further apart towards the end.
            val p01 = trigger.copy(timeMillis = 100)
            val p02 = trigger.copy(timeMillis = 150)
            val p03 = trigger.copy(timeMillis = 200)
            val p04 = trigger.copy(timeMillis = 300)
            val p05 = trigger.copy(timeMillis = 400)
            val p06 = trigger.copy(timeMillis = 500)
            val p07 = trigger.copy(timeMillis = 800)
            val p08 = trigger.copy(timeMillis = 1100)
            val p09 = trigger.copy(timeMillis = 1600)

            // Each step is scheduled on its own, in ascending time order, before the balance
            // changes.
            trigger.scheduleReveal()
            p01.scheduleReveal()
            p02.scheduleReveal()
            p03.scheduleReveal()
            p04.scheduleReveal()
            p05.scheduleReveal()
            p06.scheduleReveal()
            p07.scheduleReveal()
            p08.scheduleReveal()
            p09.scheduleReveal()

            val preferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = preferences.edit()
            // This runs only when tokens > 0, so the decrement never takes the balance below zero.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Every press counts down towards the review prompt shown in onStart
        val preferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = preferences.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Shows the loaded ad with TokenAwardListenerGroupOne built from this activity and 2. If no ad
     * is loaded, it requests one instead, and that press shows nothing.
     */
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, TokenAwardListenerGroupOne(this, 2))
        } ?: loadRewardedAd()
    }

    /**
     * Each call sends a new request. The result arrives later in the callback, which sets
     * rewardedAd and enables or disables rewardButton.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            /*context*/ this,
            /*adUnitId*/ adUnitId,
            /*adRequest*/ adRequest,
            object : RewardedAdLoadCallback() {
                // The button stays disabled until a load succeeds. The next request goes out at
                // the next start of the screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // Attaching the callback here ties each ad to the reload cycle. Showing the ad
                // clears rewardedAd; dismissing it, or failing to show it, disables the button and
                // requests the next ad.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.fullScreenContentCallback =
                        MississippiMatch5Callback(this@MississippiMatch5)
                }
            }
        )
    }

    /**
     * The Ref holder lets MississippiProductIdCallback write a product id into shared state from
     * the offerings result. Qonversion.purchase gets whatever the holder contains when it is
     * called. Its result goes to MatchPurchaseCallback with the same itemPosition, which chooses
     * the grant.
     */
    private fun purchaseTokens(itemPosition: Int) {
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        val callback = MississippiProductIdCallback(productId, itemPosition, self)
        Qonversion.offerings(callback)
        Qonversion.purchase(
            this,
            productId.element,
            MatchPurchaseCallback(
                activity = this,
                itemPosition = itemPosition,
                owner = this
            )
        )
    }

    /**
     * Position 0 means 10 tokens in MatchPurchaseCallback; btnBuyClicked25 uses position 1 for 25
     * tokens.
     */
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    /**
     * The balance is reread with the in-memory value as fallback. Tokens spent or bought on
     * MississippiCash3 therefore show here when this screen comes back.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            // Only one retry per start. If it fails again, adLoadFailed is set anew for the
            // following start.
            loadRewardedAd()
        }
        // Nothing here resets the countdown, so once it is below zero the prompt is shown at every
        // start.
        if (adReviewCount < 0) {
            ReviewPrompt(self).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is reattached on each start and replaces the previous one. Every selection,
        // including this screen's own index, goes to LotteryHelper together with initialSelection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(
                    /*position*/ position,
                    /*initialSelection*/ initialSelection,
                    /*self*/ self
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent with the app name as subject and a store link made from
     * packageName. trimIndent drops the leading blank line in front of the message.
     */
    fun shareAppLink(@Suppress("UNUSED_PARAMETER") view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // Package names handed to ShareChooserFactory together with the intent and the chooser
        // title.
        val includedApps = listOf(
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
        packageManager.let { manager ->
            startActivity(
                ShareChooserFactory.createChooser(
                    manager,
                    shareIntent,
                    getString(R.string.share_app_button_string),
                    includedApps
                )
            )
        }
    }

    /**
     * Declared as a nested class so it can reach the activity's private rewardButton, rewardedAd
     * and loadRewardedAd.
     */
    class MississippiMatch5Callback(private val activity: MississippiMatch5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays disabled until the reload started on the next line succeeds.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clears the reference as soon as the ad is displayed. A later press then requests a new
         * ad instead of showing this one again.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
