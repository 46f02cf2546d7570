/*
 * Runs one lottery screen where a six-ball draw costs one token, and tokens come from a rewarded
 * ad or an in-app purchase. The tokens field holds the balance and is written to the "tokenCount"
 * preferences under INT_KEY after every change. AD_REVIEW_KEY in the same preferences holds a
 * countdown that triggers a review prompt. onCreate wires the views and starts the first ad load,
 * and onStart reloads the balance, retries a failed load and attaches the spinner listener. The ad
 * callbacks keep rewardedAd and the reward button's enabled state in step.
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
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.TokenAwardCallbackOne
import app.tokens.WestVirginiaDaily4ProductCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.animation.AnimationRunner
import kotlin.jvm.internal.Ref.ObjectRef

class WestVirginiaDaily4 : AppCompatActivity() {

    /**
     * Current balance, exposed as a plain Java field. onCreate, onStart, playButtonPressed and
     * addTokens change it together with the INT_KEY preference, so the shown and stored values
     * stay equal.
     */
    @JvmField var tokens = 0
    /**
     * Countdown to the review prompt. It is loaded from AD_REVIEW_KEY with a default of 11, drops
     * by one on every play press and is checked in onStart.
     */
    private var adReviewCount: Int = 0
    lateinit var tokenText: TextView
    /**
     * Null until a load succeeds, and null again after a failed load or once the ad has been
     * shown. rewardButtonPressed reads null as a cue to load a new ad.
     */
    private  var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart retries. onStart clears it before retrying.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Alias of this, handed to the purchase offerings callback and to LotteryHelper.
     */
    private val activity = this@WestVirginiaDaily4
    /**
     * Spinner index preselected for this screen and passed to LotteryHelper with every selection.
     */
    private val defaultSpinnerPosition = 218
    private val layoutId = R.layout.westvirginiadaily4

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The button is looked up before loadRewardedAd runs, because both load callbacks change
        // its enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        // The player is created once here, restarted on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        // The ad SDK is initialised before the first load request is made.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The screen's own entry is preselected here, and the selection listener is only attached
        // later in onStart.
        spinner.setSelection(defaultSpinnerPosition)
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing key reads as ZERO_VALUE, so a first run starts with no tokens and play shows
        // the toast.
        tokens = sharedPreferences.getInt("INT_KEY", ZERO_VALUE).toInt()
        // A first run starts the countdown at 11. After 12 presses it is -1, so the next onStart
        // shows the review prompt.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * If the balance is above zero, one token is spent on a draw; otherwise the out-of-tokens
     * toast is shown. In both cases the review countdown drops by one and is saved.
     */
    fun playButtonPressed(view: View) {
        if (tokens > ZERO_VALUE) {
            mediaPlayer.start()
            val defaultDelay = 50L
            // The base set uses a time of 50. The nine copies below reuse the same four views with
            // times of 100, 150, 200, 300, 400, 500, 800, 1100 and 1600.
            val ballSet = BallSet4(
                ball01, ball02, ball03, ball04, defaultDelay
            )
            val delayOne = ballSet.copy(time = defaultDelay * 2)
            val delayTwo = ballSet.copy(time = defaultDelay * 3)
            val delayThree = ballSet.copy(time = defaultDelay * 4)
            val delayFour = ballSet.copy(time = defaultDelay * 6)
            val delayFive = ballSet.copy(time = defaultDelay * 8)
            val delaySix = ballSet.copy(time = defaultDelay * 10)
            val delaySeven = ballSet.copy(time = defaultDelay * 16)
            val delayEight = ballSet.copy(time = defaultDelay * 22)
            val delayNine = ballSet.copy(time = defaultDelay * 32)

            // The ten sets go to AnimationRunner.animate in two calls of five each, in rising
            // order of time.
            AnimationRunner.animate(ballSet, delayOne, delayTwo, delayThree, delayFour)

            AnimationRunner.animate(delayFive, delaySix, delaySeven, delayEight, delayNine)

            // The decrement, the label refresh and the INT_KEY write happen together so the shown
            // and stored balances match. apply saves asynchronously.
            val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            val context: Context = this
            val message = context.getString(R.string.toast_string)
            val duration = Toast.LENGTH_LONG
            val toast = Toast.makeText(context, message, duration)
            toast.show()
        }
        // This runs after either branch, so presses made with no tokens still count toward the
        // review prompt.
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        --adReviewCount
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Shows the loaded ad with a TokenAwardCallbackOne given this screen and 5. The elvis branch
     * runs only when rewardedAd is null, and then it starts a new load instead.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.show(
            this,
            TokenAwardCallbackOne(this, 5)
        )
            ?: loadRewardedAd()
    }

    /**
     * Requests one rewarded ad. The callback below is the only place that stores a loaded ad and
     * sets adLoadFailed.
     */
    private fun loadRewardedAd() {
        val builder = AdRequest.Builder()
        val adRequest = builder.build()
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Clearing the ad and disabling the button leave nothing to show until onStart
                // retries the load.
                rewardedAd = null
                rewardButton.isEnabled = false
                // Try loading again on the next start
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // A fresh full-screen callback is attached to each loaded ad, so dismissal or a
                // failed show can disable the button and load a replacement.
                rewardedAd?.setFullScreenContentCallback(WestVirginiaDaily4Callback(this@WestVirginiaDaily4))
            }
        }
        RewardedAd.load(this, adUnitId, adRequest, adLoadCallback)
    }

    /**
     * productIdRef starts as an empty string and is handed, with the index and this screen, to the
     * offerings callback. The purchase is then started with productIdRef.element and a
     * PurchaseCallback that credits tokens on success.
     */
    private fun buyTokens(productIndex: Int) {
        val productIdRef = ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(
            WestVirginiaDaily4ProductCallback(
                productIdRef,
                productIndex,
                activity
            )
        )

        Qonversion.purchase(
            this,
            productIdRef.element!!,
            PurchaseCallback(context = this, activity = this, productIndex = productIndex)
        )
    }

    /**
     * buyTokens passes this same screen as both context and activity.
     */
    private class PurchaseCallback(
        private val context: WestVirginiaDaily4,
        private val activity: WestVirginiaDaily4,
        private val productIndex: Int
    ) : QonversionPermissionsCallback {
        /**
         * A failure only shows the error's description, and the balance is left unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 credits 10 tokens and index 1 credits 25, each after its toast. Any other index
         * credits nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                        context,
                        activity.resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG
                    )
                    .show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                        context,
                        activity.resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG
                    )
                    .show()
                addTokens(activity, 25)
            }
        }
    }
    /**
     * Index 0 selects the 10-token branch in PurchaseCallback.onSuccess, and index 1 below selects
     * the 25-token branch.
     */
    fun btnBuyClicked10(view: View) {
        buyTokens(productIndex = 0)
    }
    fun btnBuyClicked25(view: View) {
        buyTokens(productIndex = 1)
    }
    override fun onStart() {
        super.onStart()
        // INT_KEY is re-read on every start, falling back to the in-memory balance, so a balance
        // saved elsewhere shows up on return.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // A failed load is retried once per start. The flag is cleared first, so another failure
        // sets it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The count is never raised again, so once it is below zero every later start reaches this
        // branch too.
        if (adReviewCount < ZERO_VALUE) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Switches to the lottery chosen in the spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Every selection, including this screen's own position, goes to LotteryHelper
                // together with defaultSpinnerPosition and this activity.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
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
     * Builds a plain-text share intent with the app name as subject, then opens a chooser through
     * ShareChooserFactory.
     */
    fun shareAppLink(view: View) {
        val shareIntent = Intent()
        shareIntent.action = "android.intent.action.SEND"
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val packageName = packageName
        // The body is a leading newline, share_message, a blank line and the store link ending in
        // this package name.
        val message =
            "\n" +
                    getString(R.string.share_message) +
                    "\n\n" +
                    "https://play.google.com/store/apps/details?id=" +
                    packageName

        // trimIndent drops the first line because it is blank, so the text starts at
        // share_message. No line is indented, so nothing else changes.
        val htmlMessage = message.trimIndent()

        shareIntent.putExtra(Intent.EXTRA_TEXT, htmlMessage)

        // These package names go to ShareChooserFactory as a plain list of strings, together with
        // the package manager and the intent.
        val appList =
            arrayOf(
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


        val resolveInfoList = appList.toList()

        val createChooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            resolveInfoList
        )

        startActivity(createChooserIntent)
    }
    companion object {
        /**
         * Adds n to the balance, refreshes the label and saves INT_KEY, the same three steps
         * playButtonPressed uses when spending. PurchaseCallback reaches it because the companion
         * belongs to this class.
         */
        private fun addTokens(context: WestVirginiaDaily4, n: Int) {
            val compositeDisposable = context.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            context.tokens += n
            context.tokenText.text = context.getString(R.string.token_string).format(context.tokens)
            compositeDisposable.putInt("INT_KEY", context.tokens)
            compositeDisposable.apply()
        }

        /**
         * Serves as both the default for a missing balance and the threshold checked for play and
         * for the review prompt.
         */
        const val ZERO_VALUE: Int = 0
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WestVirginiaDaily4Callback(private val activity: WestVirginiaDaily4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays off after dismissal until the replacement load's onAdLoaded turns
            // it back on.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the ad cleared, any press during or after display calls loadRewardedAd instead
            // of reusing this ad.
            activity.rewardedAd = null
        }
    }
}
