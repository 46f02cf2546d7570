/*
 * Runs a three-ball draw screen that costs one token per play. Each play press, if the stored
 * count is above zero, starts a sound, schedules ten delayed updates of the three ball views and
 * takes one token. The count is read from the "tokenCount" preferences under "INT_KEY" in onCreate
 * and again in onStart, and written back after every spend or credit, so the field, the label and
 * the stored value stay in step. Tokens are earned from a rewarded ad or bought through
 * Qonversion, whose result callback credits 10 or 25. A press counter kept under "AD_REVIEW_KEY"
 * brings up a review prompt in onStart once it falls below zero.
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
import app.ball.TwoBallDisplay
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DistrictOfColumbiaDC2OfferingCallback
import app.tokens.TokenCreditHandlerB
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

class DistrictOfColumbiaDC2 : AppCompatActivity() {
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Exposed as a plain Java field. It holds the count shown in tokenText and saved under
     * "INT_KEY", and it is changed here by playButtonPressed, addTokens and the reload in onStart.
     */
    @JvmField var tokens: Int = 0
    /**
     * Drops by one on every play press, whatever the token count. onStart shows the review prompt
     * while it is negative.
     */
    private var adReviewCount: Int = 0
    /**
     * Null until a load succeeds, and null again once an ad is shown or a load fails. While it is
     * null, rewardButtonPressed starts a load instead of showing an ad.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart tries again. onStart clears it before
     * retrying.
     */
    private var adLoadFailed = false
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private val layoutId: Int = R.layout.districtofcolumbiadc2
    /**
     * The spinner position selected in onCreate. It is also passed to LotteryHelper with every
     * later selection.
     */
    private val defaultSelection = 32
    private val selfReference: DistrictOfColumbiaDC2 = this

    private companion object {
        private const val ZERO = 0
        /**
         * Adds amount to the in-memory count, refreshes the label and saves the new total. For
         * example, 3 tokens plus a 25-token purchase shows and stores 28. It reads
         * activity.tokenText, so onCreate must already have run.
         */
        private fun addTokens(activity: DistrictOfColumbiaDC2, amount: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokens += amount
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        MobileAds.initialize(this)
        // Both load callbacks touch rewardButton, so the button has to be bound before this call.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)

        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // This selection is made before any listener exists. onStart attaches the listener that
        // reacts to later choices.
        spinner.setSelection(defaultSelection)
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Falls back to zero on first launch, when nothing is stored yet.
        tokens = sharedPref.getInt("INT_KEY", ZERO)
        // Starts at 11 when nothing is stored. The twelfth play press then brings it to -1, and
        // the next onStart shows the review prompt.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        // With no tokens, only the toast appears, but the review counter below still counts the
        // press.
        if (tokens > ZERO) {
            mediaPlayer.start()
            // The base display uses a 50 ms delay, and each copy changes only delayMillis. This
            // gives ten scheduled updates at 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600
            // ms.
            val baseScheduler = TwoBallDisplay(ball01View, ball02View, 50)
            baseScheduler.scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 100).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 150).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 200).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 300).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 400).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 500).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 800).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 1100).scheduleBallUpdates();
            baseScheduler.copy(delayMillis = 1600).scheduleBallUpdates();
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The check above keeps the count at zero or more. For example, 1 becomes 0, and the
            // next press gets the toast instead.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Runs on every press, whether or not a token was spent.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Shows the loaded ad with TokenCreditHandlerB as the reward listener. When no ad is held,
        // the press only starts a new load and shows nothing.
        rewardedAd?.let { ad ->
            ad.show(this, TokenCreditHandlerB(this, 0))
        }  ?: run {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // Both callbacks run later. On failure, the button stays disabled and adLoadFailed asks
        // onStart to retry. On success, the ad is stored, the button is enabled and a listener is
        // attached that reloads after dismissal or a failed show.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@DistrictOfColumbiaDC2.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@DistrictOfColumbiaDC2.rewardedAd?.setFullScreenContentCallback(DistrictOfColumbiaDc2Listener(this@DistrictOfColumbiaDC2))
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class DistrictOfColumbiaDc2Listener(private val activity: DistrictOfColumbiaDC2) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the ad here stops a second press from showing it again. The dismissal
            // callback then loads the next one.
            activity.rewardedAd = null
        }
    }

    /**
     * Qonversion.offerings receives the ref, the index and this activity. purchase then reads the
     * ref's element as the product id, and the result callback credits tokens for the same index.
     */
    fun purchaseTokens(productIndex: Int) {
        // Holds the product id handed over by the offerings callback
        val productString = Ref.ObjectRef<String>()
        // The ref needs a non-null value before purchase reads it with !!.
        productString.element = ""
        Qonversion.offerings(DistrictOfColumbiaDC2OfferingCallback(productString, productIndex, this))
        Qonversion.purchase(
            this,
            productString.element!!,
            PurchaseResultCallbackTwoBalls(productIndex, this, this)
        )
    }

    /**
     * Index 0 is the 10-token product in PurchaseResultCallbackTwoBalls, and index 1 below is the
     * 25-token product.
     */
    fun btnBuyClicked10(view: android.view.View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: android.view.View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the stored count, with the in-memory value as the fallback, so credits saved
        // while this screen was stopped show when it returns.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The counter is checked only here, so the prompt appears on the first start after it goes
        // negative.
        if(adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        var spinner : Spinner = findViewById(R.id.spinner);
        // The listener is replaced on every start. Each selection passes the position,
        // defaultSelection and this activity to LotteryHelper.
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, selfReference)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        };
    }

    override fun onDestroy() {
        // Frees the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val gmailPackageName = "com.google.android.gm"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val appLink = "https://play.google.com/store/apps/details?id=${packageName}"
        // The leading newline makes the first line blank, and trimIndent drops it. The text is
        // therefore the share message, a blank line and the store link.
        val shareMessage = ("\n" + getString(R.string.share_message) + "\n\n" + appLink).trimIndent()
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // These package names go to ShareChooserFactory together with the send intent and the
        // chooser title.
        val excludedPackages = arrayOf(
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
            gmailPackageName
        )
        val modifiedExcludedPackages = excludedPackages.toList()
        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            modifiedExcludedPackages
        )
        startActivity(chooserIntent)
    }

    /**
     * purchaseTokens passes the same activity as both context and activity. context is used for
     * toasts, activity for resources and crediting.
     */
    internal class PurchaseResultCallbackTwoBalls(
        private val productIndex: Int,
        private val context: DistrictOfColumbiaDC2,
        private val activity: DistrictOfColumbiaDC2
    ) :
        QonversionPermissionsCallback {

        /**
         * Index 0 credits 10 tokens and index 1 credits 25, each after a toast. Any other index
         * changes nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            /**
             * Purchase was successful and access rights were granted.
             */
            if (productIndex == 0) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 25)
            }
        }

        /**
         * Shows the error description from the SDK, and the token count stays the same.
         */
        override fun onError(error: QonversionError) {
            /**
             * The error occurred during a purchase.
             */
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }
}
