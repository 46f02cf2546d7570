/*
 * Runs one lottery's draw screen: each press of the play button spends one token, plays a sound
 * and schedules ten timed redraws of six ball views. Tokens are stored in the "tokenCount"
 * preferences file and can be regained through a rewarded ad or two in-app products.
 * playButtonPressed and addTokens both change the field, the label and the stored value together,
 * so the three stay in step. onCreate must run first because it binds the views and the player
 * that every handler uses. onStart reloads the count, retries a failed ad load, may show a review
 * prompt and attaches the spinner that switches lotteries.
 */
package com.brararel.lottousa.activities

import android.app.Activity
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.share.ShareChooserFactory
import app.tokens.PuertoRicoRevanchaProductCallback
import app.tokens.TokenBonusListener5
import app.ball.SixBallSnapshotB
import androidx.appcompat.app.AppCompatActivity

class PuertoRicoRevancha : AppCompatActivity() {
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Non-null only between a successful load and the next failed load; rewardButtonPressed checks
     * it before showing.
     */
    @JvmField var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and cleared in onStart, so each start retries at most one load.
     */
    private var adLoadFailed = false
    /**
     * In-memory copy of INT_KEY; it is public so code outside this class can read and change it.
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down toward the review prompt.
     */
    private var adReviewCount = 0
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets the anonymous spinner listener pass the activity, since "this" inside that object is
     * the listener.
     */
    private val self: PuertoRicoRevancha = this
    private val layoutId = R.layout.puertoricorevancha

    // Position of this lottery in R.array.lotto_choices
    private val defaultSelection: Int = 176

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
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(defaultSelection)

        val sharedPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Zero on first launch, because nothing has been stored yet.
        tokenCount = sharedPrefs.getInt("INT_KEY", initialValue)
        // Starting from 11, the value drops to -1 after twelve play presses, and onStart then
        // shows the prompt.
        adReviewCount = sharedPrefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Same balls redrawn at increasing delays
            val schedulerBall01 = SixBallSnapshotB(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            // Ten schedules in all, with delays of 50, 100, 150, 200, 300, 400, 500, 800, 1100 and
            // 1600 ms, so the updates thin out toward the end.
            val schedulerBall02 = schedulerBall01.copy(delayMillis = 100)
            val schedulerBall03 = schedulerBall01.copy(delayMillis = 150)
            val schedulerBall04 = schedulerBall01.copy(delayMillis = 200)
            val schedulerBall05 = schedulerBall01.copy(delayMillis = 300)
            val schedulerBall06 = schedulerBall01.copy(delayMillis = 400)
            val schedulerBall07 = schedulerBall01.copy(delayMillis = 500)
            val schedulerBall08 = schedulerBall01.copy(delayMillis = 800)
            val schedulerBall09 = schedulerBall01.copy(delayMillis = 1100)
            val schedulerBall10 = schedulerBall01.copy(delayMillis = 1600)

            schedulerBall01.scheduleBallUpdate()
            schedulerBall02.scheduleBallUpdate()
            schedulerBall03.scheduleBallUpdate()
            schedulerBall04.scheduleBallUpdate()
            schedulerBall05.scheduleBallUpdate()
            schedulerBall06.scheduleBallUpdate()
            schedulerBall07.scheduleBallUpdate()
            schedulerBall08.scheduleBallUpdate()
            schedulerBall09.scheduleBallUpdate()
            schedulerBall10.scheduleBallUpdate()

            val sharedPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            // The token is taken only after the draws are scheduled; apply saves the new value
            // without blocking the UI thread.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            with(sharedPrefs.edit()) {
                putInt("INT_KEY", tokenCount)
                apply()
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs in both branches, so a press with no tokens still counts toward the review prompt.
        val sharedPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        with(sharedPrefs.edit()) {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            val activityContext: Activity = this
            rewardedAd.let {
                it?.show(activityContext, TokenBonusListener5(this, 4))
            }
        } else {
            // With no ad ready, a press starts a new load instead of showing anything; the button
            // is enabled again once onAdLoaded runs.
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A failed load disables the button; the next start asks for a new ad. This repeats
                // on later starts until a load succeeds.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd2: RewardedAd) {
                rewardedAd = rewardedAd2
                rewardButton.isEnabled = true
                // The full-screen callback is attached to each newly loaded ad.
                rewardedAd?.setFullScreenContentCallback(PuertoRicoRevanchaListener(this@PuertoRicoRevancha))
            }
        })
    }

    /**
     * productIndex picks the offering entry and also the amount credited by PurchaseCallback: 0
     * credits 10 tokens and 1 credits 25.
     */
    private fun purchaseTokens(productIndex: Int) {
        val productIdHolder = Ref.ObjectRef<String>()
        productIdHolder.element = ""
        Qonversion.offerings(PuertoRicoRevanchaProductCallback(productIdHolder, productIndex, this))
        val productId = productIdHolder.element!!
        val purchaseCallback = PurchaseCallback(productIndex, this, this)
        Qonversion.purchase(this, productId, purchaseCallback)
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current field is the fallback, so if the key is missing the count is left unchanged.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Checked only on start, so the prompt appears after the count goes negative and the
        // screen is started again.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // Every selection, including this lottery's own position, is passed to LotteryHelper along
        // with defaultSelection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy, so no playback can begin after this
        // point.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading blank line created by the first "\n", so the text starts
        // with the share message.
        val shareMessage = "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            shareMessage.trimIndent()
        )
        val blacklist = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        // The share intent and the list of package names are passed together, and the resulting
        // chooser is what opens.
        val shareChooser = ShareChooserFactory.createChooser(
            packageManager, shareIntent, getString(R.string.share_app_button_string), blacklist
        )
        startActivity(shareChooser)
    }

    companion object {
        private const val initialValue = 0

        /**
         * Adds to the field, refreshes the label and saves the total in a single step, so a credit
         * survives a restart.
         */
        fun addTokens(revancha: PuertoRicoRevancha, @Suppress("SameParameterValue") tokens: Int) {
            val sharedPrefs = revancha.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            with(sharedPrefs.edit()) {
                revancha.tokenCount += tokens
                revancha.tokenText.text = String.format(
                    revancha.getString(R.string.token_string),
                    revancha.tokenCount
                )
                putInt("INT_KEY", revancha.tokenCount)
                apply()
            }
        }
    }

    /**
     * toastContext and revancha receive the same activity in purchaseTokens.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val toastContext: PuertoRicoRevancha,
        private val revancha: PuertoRicoRevancha
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(toastContext, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Credits tokens only for index 0 or 1; any other index shows no message and adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    toastContext,
                    revancha.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(revancha, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    toastContext,
                    revancha.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(revancha, 25)
            }
        }
    }
}
