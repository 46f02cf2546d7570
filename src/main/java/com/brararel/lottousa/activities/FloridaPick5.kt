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
import app.ball.BallSet5Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.FloridaProductIdCallback2
import app.tokens.TokenBonusListenerC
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

class FloridaPick5 : AppCompatActivity() {

    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    lateinit var tokenText: TextView
    @JvmField var tokenCount = 0
    /**
     * Loaded from a stored default of 11 and decremented on every play press, even with no tokens.
     * The prompt condition in onStart becomes true on the twelfth press after a fresh install,
     * when the value goes from 0 to -1.
     */
    private var reviewCounter = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Records a failed load so that the next onStart can retry it. onStart resets the flag before
     * retrying, so each failure causes at most one retry from there.
     */
    private var adLoadFailed = false
    private val adUnitId = "YOUR_REWARDED_AD_UNIT_ID"
    private val activity = this
    /**
     * Spinner entry preselected in onCreate and passed with each later selection to LotteryHelper.
     */
    private val spinnerPosition = 37
    private val layoutId = R.layout.floridapick5

    companion object {
        const val NONE = 0

        @JvmStatic
        fun addTokens(pick: FloridaPick5, amount: Int) {
            val tokenData = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            pick.tokenCount += amount
            pick.tokenText.text = String.format(pick.getString(R.string.token_string), pick.tokenCount)
            tokenData.putInt("INT_KEY", pick.tokenCount)
            tokenData.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)

        // Released in onDestroy; every successful play restarts this one player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)

        // The SDK is initialised before the first rewarded-ad request is made.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerPosition)

        // A missing "INT_KEY" gives NONE, so the balance starts at 0, and a missing review key
        // gives 11.
        val tokenData = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = tokenData.getInt("INT_KEY", NONE)
        reviewCounter = tokenData.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    /**
     * With a positive balance, a press plays the sound, animates the balls and stores the balance
     * minus one. With zero, it only shows the toast. Both paths then lower the review countdown.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()

            // The ten sets are copies that differ only in time, from 50L through 1600L. Each one
            // schedules updates of the same five views, so the balls change at ten increasing
            // times.
            val baseBallSet = BallSet5Sep(ball01, ball02, ball03, ball04, ball05, 50L)
            val ballSet2 = baseBallSet.copy(time = 100L)
            val ballSet3 = baseBallSet.copy(time = 150L)
            val ballSet4 = baseBallSet.copy(time = 200L)
            val ballSet5 = baseBallSet.copy(time = 300L)
            val ballSet6 = baseBallSet.copy(time = 400L)
            val ballSet7 = baseBallSet.copy(time = 500L)
            val ballSet8 = baseBallSet.copy(time = 800L)
            val ballSet9 = baseBallSet.copy(time = 1100L)
            val ballSet10 = baseBallSet.copy(time = 1600L)

            baseBallSet.scheduleUpdates()
            ballSet2.scheduleUpdates()
            ballSet3.scheduleUpdates()
            ballSet4.scheduleUpdates()
            ballSet5.scheduleUpdates()
            ballSet6.scheduleUpdates()
            ballSet7.scheduleUpdates()
            ballSet8.scheduleUpdates()
            ballSet9.scheduleUpdates()
            ballSet10.scheduleUpdates()

            // Stored immediately so the reload in onStart returns the spent balance, not an older
            // one.
            val tokenData = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            tokenData.putInt("INT_KEY", tokenCount)
            tokenData.apply()
        }
        else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        // Runs outside the if, so a press with no tokens also counts toward the review prompt.
        val tokenData = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        reviewCounter--
        tokenData.putInt("AD_REVIEW_KEY", reviewCounter)
        tokenData.apply()
    }

    /**
     * A loaded ad is shown with TokenBonusListenerC handling the reward. When rewardedAd is null,
     * the press only requests another load.
     */
    fun rewardButtonPressed(view: View) {

        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusListenerC(this, NONE))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Each request settles in one of the two callbacks below. It is started from onCreate, from
     * onStart after a failure, from a reward press with no ad, and from FloridaPick5Callback.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The button is disabled and another load is requested on the next start. It stays off until
            // one succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The callback is attached to every ad that loads, so each one disables the button
                // and reloads once it closes or fails to show.
                rewardedAd?.fullScreenContentCallback = FloridaPick5Callback(this@FloridaPick5)
            }
        })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class FloridaPick5Callback(private val activity: FloridaPick5) : FullScreenContentCallback() {
        /**
         * The button stays off from here until onAdLoaded for the new request turns it back on.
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
            // With the reference cleared, a press while this ad is on screen goes to
            // loadRewardedAd instead of showing the same ad again.
            activity.rewardedAd = null
        }
    }

    /**
     * Passes productId, the index and this activity to FloridaProductIdCallback2 through
     * Qonversion.offerings. It then purchases whatever productId.element holds, and
     * PurchaseCallback reports the outcome.
     */
    fun purchaseTokens(productIndex: Int) {
        // filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(FloridaProductIdCallback2(productId, productIndex, this))
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(
            productIndex,
            this@FloridaPick5,
            this
        ))
    }

    /**
     * purchaseTokens passes this same activity as both context and pick. Index 0 credits 10
     * tokens, index 1 credits 25, and any other index adds nothing.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val context: FloridaPick5,
        private val pick: FloridaPick5
    ): QonversionPermissionsCallback {

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick, 25)
            }
        }

        /**
         * Only the SDK's error description is shown; the balance is left unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Index 0 is the one PurchaseCallback turns into 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 is the one PurchaseCallback turns into 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Picks up any balance stored while the activity was stopped. The in-memory value is the
        // fallback when the key is absent.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The field is read from preferences only in onCreate, but playButtonPressed keeps it
        // current, so this checks the live countdown.
        if (reviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val spinnerCall = findViewById<Spinner>(R.id.spinner)
        // A fresh listener replaces the old one on each start. LotteryHelper gets the chosen
        // index, spinnerPosition and this activity.
        spinnerCall.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, spinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Frees the player from onCreate before the activity finishes tearing down.
        mediaPlayer.release()
        super.onDestroy()
    }

    // sharing the app
    fun shareAppLink(view: View) {

        // Builds a plain-text send intent with the app name as subject and the share message plus
        // a store address made from packageName. trimIndent drops the blank first line that the
        // leading newline creates.
        val myIntent2 = Intent()
        myIntent2.action = Intent.ACTION_SEND
        myIntent2.type = "text/plain"
        myIntent2.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name))
        myIntent2.putExtra(
            Intent.EXTRA_TEXT, (
                "\n" + this.getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + this.packageName
            ).trimIndent()
        )
        // Package names handed to ShareChooserFactory as the preferred targets for the chooser.
        val preferred = listOf(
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
        startActivity(
            ShareChooserFactory.createChooser(
                this.packageManager, myIntent2,
                this.getString(R.string.share_app_button_string), preferred
            )
        )
    }
}
