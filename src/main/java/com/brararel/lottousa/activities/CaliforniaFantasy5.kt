/*
 * Runs a five-ball draw screen. Each play spends one stored token, and tokens are earned through
 * rewarded ads and in-app purchases. Token and review counts live in the private preference file
 * "tokenCount" under INT_KEY and AD_REVIEW_KEY: onCreate reads them, playButtonPressed and
 * addTokens write them, and onStart re-reads tokens so a count written elsewhere under the same
 * key appears. Rewarded ads cycle through loadRewardedAd, CaliforniaFantasy5Callback and
 * rewardButtonPressed, which share rewardedAd and the reward button's enabled state. Purchases go
 * through purchaseTokens, which asks Qonversion for offerings and then buys, and PurchaseCallback,
 * which credits 10 or 25 tokens.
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
import app.ball.FiveBallDelayedPanel
import androidx.appcompat.app.AppCompatActivity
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
import app.tokens.ResetHelper
import app.tokens.CaliforniaOfferingCallback2
import app.tokens.LotteryTokenAwardListener
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class CaliforniaFantasy5 : AppCompatActivity() {

    lateinit var rewardButton: Button
    @JvmField var tokens: Int = 0
    /**
     * Drops by one on every play press, whether or not a token was spent. It starts from the
     * stored AD_REVIEW_KEY, and once it is below zero onStart shows the review prompt.
     */
    private var adReviewCount: Int = 0
    /**
     * Holds an ad that is ready to show. It is null before the first load finishes, after a failed
     * load, and from the moment an ad is shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Only a failed load sets this, and only onStart clears it, so each failure leads to one retry
     * at the next start.
     */
    private var adLoadFailed = false
    private val layoutRes = R.layout.californiafantasy5
    /**
     * This screen's index in lotto_choices. onCreate preselects it and also uses it as the
     * fallback for AD_REVIEW_KEY.
     */
    private val defaultSpinnerPosition = 11
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * The spinner listener in onStart passes this to LotteryHelper, because inside that anonymous
     * object this refers to the listener.
     */
    private val self: CaliforniaFantasy5 = this
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    lateinit var tokenText: TextView
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must be bound before loadRewardedAd runs below, because both load callbacks set its
        // enabled state.
        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Preselects this screen's own entry before any listener exists; the listener is only
        // attached in onStart.
        spinner.setSelection(defaultSpinnerPosition)

        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = prefs.getInt("INT_KEY", DEFAULT_ZERO)
        // With nothing stored, the countdown starts at 11, the value of defaultSpinnerPosition.
        // Eleven presses bring it to 0 and the twelfth to -1, which the next onStart treats as due
        // for a review prompt.
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", defaultSpinnerPosition)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // Spending only while tokens > 0 keeps the stored count from going below zero here. With 0
        // tokens, only the toast shows.
        if (tokens > 0) {
            mediaPlayer.start()

            // Copies of the panel that run the draw animation at staggered delays
            val ballDelayedPanel = FiveBallDelayedPanel(
                ball01, ball02, ball03, ball04, ball05, 50
            )
            // copy keeps the five ball views and changes only delayMillis. The ten panels
            // therefore share the same views, with delays of 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600 ms.
            val panel100 = ballDelayedPanel.copy(delayMillis = 100)
            val panel150 = ballDelayedPanel.copy(delayMillis = 150)
            val panel200 = ballDelayedPanel.copy(delayMillis = 200)
            val panel300 = ballDelayedPanel.copy(delayMillis = 300)
            val panel400 = ballDelayedPanel.copy(delayMillis = 400)
            val panel500 = ballDelayedPanel.copy(delayMillis = 500)
            val panel800 = ballDelayedPanel.copy(delayMillis = 800)
            val panel1100 = ballDelayedPanel.copy(delayMillis = 1100)
            val panel1600 = ballDelayedPanel.copy(delayMillis = 1600)
            // All ten panels are passed to ResetHelper.releaseAll, in two groups of five.
            ResetHelper.releaseAll(ballDelayedPanel, panel100, panel150, panel200, panel300)
            ResetHelper.releaseAll(panel400, panel500, panel800, panel1100, panel1600)

            // Decrement token count
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // The field, the label and the stored value change together. apply writes the stored
            // value asynchronously, so the field is what later reads in this activity see first.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens).apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Decrement adReviewCount regardless of token availability
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            .putInt("AD_REVIEW_KEY", --adReviewCount)
            .apply()
    }

    /**
     * Shows the loaded ad with a LotteryTokenAwardListener built from this activity and 0. With no
     * ad, it only starts a load, and the user has to press again once onAdLoaded re-enables the
     * button.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, LotteryTokenAwardListener(this, 0))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Each call starts a fresh load, and the callbacks store the result in rewardedAd and set the
     * button state. It is called from onCreate, from onStart after a failure, from
     * rewardButtonPressed without an ad, and from both close paths of CaliforniaFantasy5Callback.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The button stays disabled and the next start loads again. The button turns back on
            // only when a later load succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The full-screen callback is attached to each newly loaded ad, so every shown ad
                // leads to the next load when it is dismissed or fails to show.
                rewardedAd?.setFullScreenContentCallback(CaliforniaFantasy5Callback(this@CaliforniaFantasy5))
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class CaliforniaFantasy5Callback(private val activity: CaliforniaFantasy5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Once this is cleared, a press during or after the showing starts a load instead of
            // reaching the ad that was just shown.
            activity.rewardedAd = null
        }
    }

    /**
     * productIndex 0 or 1 comes from btnBuyClicked10 or btnBuyClicked25. It travels on to
     * PurchaseCallback, where it decides whether 10 or 25 tokens are credited.
     */
    fun purchaseTokens(productIndex: Int) {
        // This holder goes to CaliforniaOfferingCallback2 together with productIndex. The purchase
        // below then reads element.
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""

        Qonversion.offerings(
            CaliforniaOfferingCallback2(productId, productIndex, this)
        )

        // element!! throws NullPointerException if the offerings callback has set element to null.
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(productIndex, this, this))
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Re-reads INT_KEY with the current field as the fallback. A count stored while the screen was
     * stopped therefore shows up, and with nothing stored the count stays unchanged.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // The flag is reset before the retry, so a further failure sets it again for the next
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Checked only at start. Nothing in this class raises the count, so once it is negative
        // the prompt shows at every start until onCreate reloads a higher stored value.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is replaced at every start. It passes the chosen position, this screen's
        // own position and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
        }
    }

    override fun onDestroy() {
        // Frees the sound player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the blank first line, so the text is the share message, an empty
            // line, and then the store URL ending in packageName.
            putExtra(Intent.EXTRA_TEXT, ("\n${getString(R.string.share_message)}\n\n"
                    + "https://play.google.com/store/apps/details?id=${packageName}").trimIndent())
        }

        // These package names go to ShareChooserFactory.createChooser together with the intent and
        // the chooser title.
        val genericApps =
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
                "com.google.android.gm"
            )

        startActivity(
            ShareChooserFactory.createChooser(
                packageManager, share, getString(R.string.share_app_button_string), genericApps
            )
        )
    }

    companion object {
        /**
         * Fallback for INT_KEY in onCreate, so a first launch starts with no tokens.
         */
        const val DEFAULT_ZERO: Int = 0

        @JvmStatic
        fun addTokens(activity: CaliforniaFantasy5, count: Int) {
            val prefs = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = prefs.edit()

            activity.tokens += count
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)

            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    /**
     * purchaseTokens passes the calling activity as both activity and fantasy. activity is used
     * for toasts, and fantasy for resources and crediting.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: CaliforniaFantasy5,
        private val fantasy: CaliforniaFantasy5
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only indexes 0 and 1 credit anything: 0 adds 10 and 1 adds 25. Any other index makes
            // a successful purchase silent.
            if (productIndex == 0) {
                Toast.makeText(activity, fantasy.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(fantasy, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, fantasy.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(fantasy, 25)
            }
        }
    }
}
