/*
 * Runs one lottery screen where Play spends a stored token to run a six-ball reveal animation, and
 * tokens are refilled through rewarded ads and in-app purchases. It reads and writes the same
 * "tokenCount" preferences, under the same INT_KEY and AD_REVIEW_KEY keys, as the Cash 5 screen,
 * so both screens share one balance and one review countdown. onCreate loads the values, Play and
 * purchases change them, and onStart reloads tokens and retries a failed ad load. Ads cycle
 * through load, show and a reload from the full-screen callback, and the spinner listener passes
 * the chosen entry to the lottery helper.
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
import app.ball.SixBallViewsA
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ColoradoLottoProductCallback
import app.tokens.TokenBonusListener2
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

/**
 * Colorado Lotto lottery activity.
 * Manages ball animations, token system, rewarded ads, and Qonversion purchases.
 */
class ColoradoLotto : AppCompatActivity() {

    companion object {
        /** AdMob rewarded ad unit ID. */
        private const val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

        /** Default spinner selection index (pointing to Colorado Lotto). */
        private const val DEFAULT_SPINNER_INDEX = 14
        /**
         * Nothing in this class reads this value.
         */
        const val STARTING_AD_COUNT = 0

        /** Adds bought tokens, refreshes the token label and stores the new count. */
        @JvmStatic
        fun addTokens(activity: ColoradoLotto, amount: Int) {
            // The purchase callback calls this. The field, the label and the stored value change
            // together, so 10 tokens plus 10 shows and saves 20. apply() does not block on the
            // write.
            val editor = activity.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            activity.tokens += amount
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    /**
     * Balance kept in step with INT_KEY. It is public so addTokens in the companion can update it
     * through the passed activity.
     */
    @JvmField var tokens = 0
    /**
     * Review countdown. It is loaded as 11 when absent, lowered on every Play tap, and checked in
     * onStart against zero.
     */
    private var adReviewCount = 0
    /**
     * Non-null only between a successful load and the ad being shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so onStart starts a new one.
     */
    private var adLoadFailed = false

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Lets the spinner listener created in onStart refer to the activity, because this inside that
     * object is the listener.
     */
    private val activity = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.coloradolotto)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // The ads SDK is initialised before the first load request. The button is enabled or
        // disabled only by the load callbacks.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
            .also { adapter ->
                adapter.setDropDownViewResource(R.layout.spinner_list)
                spinner.adapter = adapter
            }
                // Selects this screen's entry before any listener exists, since the listener is
                // only set in onStart.
                spinner.setSelection(DEFAULT_SPINNER_INDEX)

        getSharedPreferences("tokenCount", MODE_PRIVATE).run {
            // With nothing stored, the balance starts at 0 and the countdown at 11.
            tokens = getInt("INT_KEY", 0)
            adReviewCount = getInt("AD_REVIEW_KEY", 11)
        }

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Handles Play button tap. Spends a token and animates the 6 balls, or shows a tokens-required Toast.
     */
    fun playButtonPressed(view: View) {
                // With no tokens left, only the Toast is shown and no balls are revealed.
                if (tokens > 0) {
            mediaPlayer.start()

            // Base ball animation; copies of it are scheduled at increasing delays
            val baseBalls = SixBallViewsA(ball01, ball02, ball03, ball04, ball05, ball06, 50)

            // Ten reveals are queued: the base plus nine copies changing only delayMillis, up to
            // 1600. Each later gap is longer than the one before.
            baseBalls.scheduleReveal()
            (baseBalls.copy(delayMillis = 100)).scheduleReveal()
            (baseBalls.copy(delayMillis = 150)).scheduleReveal()
            (baseBalls.copy(delayMillis = 200)).scheduleReveal()
            (baseBalls.copy(delayMillis = 300)).scheduleReveal()
            (baseBalls.copy(delayMillis = 400)).scheduleReveal()
            (baseBalls.copy(delayMillis = 500)).scheduleReveal()
            (baseBalls.copy(delayMillis = 800)).scheduleReveal()
            (baseBalls.copy(delayMillis = 1100)).scheduleReveal()
            (baseBalls.copy(delayMillis = 1600)).scheduleReveal()

            val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = settings.edit()

            // The token is taken right after the reveals are queued, not when they finish.
            tokens -= 1

            tokenText.text = getString(R.string.token_string).format(tokens)

            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs whether or not a token was spent. With the default 11, twelve taps reach -1, and
        // the prompt appears at the next onStart.
        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)

        val editor = settings.edit()

        adReviewCount -= 1

        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Loads a rewarded ad asynchronously.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // Every call issues a new request, whose callback sets rewardedAd and the button state.
        RewardedAd.load(this, AD_UNIT_ID, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false

                // onStart checks this flag and retries the load.
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true

                // Each loaded ad gets its own callback, so closing or failing to show always leads
                // to a new load.
                rewardedAd?.setFullScreenContentCallback(ColoradoLottoCallback(this@ColoradoLotto))
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ColoradoLottoCallback(private val activity: ColoradoLotto) : FullScreenContentCallback() {
        /**
         * The shown ad cannot be reused, so the button stays off until a new ad loads.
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
            // With the field cleared, another tap while the ad is showing goes to loadRewardedAd
            // instead of show.
            activity.rewardedAd = null
        }
    }

    /** Shows the rewarded ad when the Reward button is tapped; reloads if ad is null. */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // The ad receives the activity and the bonus listener. The field is cleared later, by
            // onAdShowedFullScreenContent.
            rewardedAd!!.show(this, TokenBonusListener2(this, 0))
        } else {
            // Without a ready ad, the tap only requests one, and the user has to tap again after
            // it loads.
            loadRewardedAd()
        }
    }

    /**
     * Triggers the Qonversion purchase flow.
     * @param product 0 = 10 tokens, 1 = 25 tokens.
     */
    fun purchaseTokens(product: Int) {
                // The holder starts empty and is passed to the lookup callback with the product
                // number and the activity. purchase then uses its element.
                val productID = Ref.ObjectRef<String>()
                productID.element = ""
                Qonversion.offerings(ColoradoLottoProductCallback(productID, product, this))

        // The same product number decides the pack size in PurchaseCallback.
        Qonversion.purchase(this, productID.element!!, PurchaseCallback(product, this, this))
    }

    /** Callback handling Qonversion purchase results — awards tokens on success. */
    class PurchaseCallback(
        private val option: Int,
        private val context: ColoradoLotto,
        private val activity: ColoradoLotto
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            // Only the error text is shown, and no tokens are added.
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
                        // 0 grants 10 tokens and 1 grants 25. Other values do nothing.
                        if (option == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()

                addTokens(activity, 10)
            }

            if (option == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()

                addTokens(activity, 25)
            }
        }
    }

    /** Buy button click handler for 10-token pack. */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /** Buy button click handler for 25-token pack. */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current field is the fallback, so a missing key keeps it. A count saved by the other
        // screen sharing this key is picked up here.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The countdown is not reloaded in onStart, so this uses the value from onCreate as
        // lowered by Play taps since then.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        (findViewById<Spinner>(R.id.spinner)).onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                arg2: Int,
                arg3: Long
            ) {

                // Receives the picked position, this screen's own index and the activity.
                LotteryHelper.launchLotteryActivity(arg2, DEFAULT_SPINNER_INDEX, activity)
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {
            }
        }

    }

    override fun onDestroy() {
        // Releases the player made in onCreate, before the superclass teardown.
        mediaPlayer.release()
        super.onDestroy()
    }

    /** Shares the app link via social media and email apps. */
    fun shareAppLink(view: View) {
        val sharable = Intent(Intent.ACTION_SEND)
        sharable.type = "text/plain"

        sharable.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // The body is the share message followed by the store listing for this package, built from
        // packageName at run time.
        val shareBody = "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=$packageName"

        // trimIndent removes the leading blank line and leaves the inner blank line between
        // message and link.
        sharable.putExtra(Intent.EXTRA_TEXT, shareBody.trimIndent())

        // Package names given to the chooser factory to shape the share targets.
        val targetedShareIntents: List<String> =
            arrayOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm").toList()

        // Starts whatever intent the factory builds from the package manager, the send intent, the
        // chooser title and the list.
        startActivity(ShareChooserFactory.createChooser(packageManager, sharable, getString(R.string.share_app_button_string),
            targetedShareIntents))
    }

}
