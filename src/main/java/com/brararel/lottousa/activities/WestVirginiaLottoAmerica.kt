/*
 * Runs the Lotto America screen for West Virginia, where a six-ball draw costs one token and
 * tokens come from a rewarded ad or an in-app purchase. The balance lives in the tokens field and
 * is mirrored to the "tokenCount" preferences under INT_KEY, while AD_REVIEW_KEY stores a
 * countdown for a review prompt. onCreate binds the six ball views and starts the first ad load.
 * onStart refreshes the balance, retries a failed load and installs the spinner listener that
 * moves to other lotteries. The ad load and full-screen callbacks share rewardedAd and the reward
 * button's enabled state.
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
import app.ball.LottoAmericaBalls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NullChecks
import app.tokens.TokenRewardGroupOneTask
import app.tokens.WestVirginiaLottoAmericaProductIdCallback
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
import kotlin.jvm.internal.Ref.ObjectRef

class WestVirginiaLottoAmerica : AppCompatActivity() {

    /**
     * Balance exposed as a plain Java field. Every change to it is paired with an INT_KEY write so
     * the label and the stored value agree.
     */
    @JvmField var tokens = 0
    /**
     * Review countdown: read from AD_REVIEW_KEY with a default of 11, lowered by each play press
     * and tested in onStart.
     */
    private var adReviewCount: Int = 0
    lateinit var tokenText: TextView
    /**
     * Holds an ad only between a successful load and its display. A null value makes
     * rewardButtonPressed load a new ad instead.
     */
    private  var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that the next onStart requests another ad.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Same object as this, given to the offerings callback and to LotteryHelper.
     */
    private val activity = this@WestVirginiaLottoAmerica
    /**
     * Spinner index selected for this screen on creation and passed along with every selection.
     */
    private val defaultSpinnerPosition = 216

    private val layoutId = R.layout.westvirginialottoamerica

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Bound before loadRewardedAd, because the load callbacks toggle this button.
        rewardButton = findViewById(R.id.rewardButton)

        // One player for the whole screen: started on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // The ad SDK is initialised before the first load request is made.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The screen's own entry is selected before onStart attaches the selection listener.
        spinner.setSelection(defaultSpinnerPosition)
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored value the balance is ZERO_VALUE, so the first play press shows the toast.
        tokens = sharedPreferences.getInt("INT_KEY", ZERO_VALUE).toInt()
        // The countdown starts at 11 when nothing is stored. Twelve presses bring it to -1, and
        // the next onStart then shows the prompt.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)

    }
    /**
     * Spends one token on a draw when the balance is above zero and shows the out-of-tokens toast
     * otherwise. In both cases the review countdown is lowered and saved.
     */
    fun playButtonPressed(view: View) {
        if (tokens > ZERO_VALUE) {
            mediaPlayer.start()
            val defaultDelay = 50L
            // The base set holds all six ball views with a delay of 50.
            val balls = LottoAmericaBalls(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                defaultDelay
            )
            // Each copy keeps the six views and changes only the delay: 100, 150, 200, 300, 400,
            // 500, 800, 1100 and 1600 for the nine copies.
            val delayOne = balls.copy(delay = defaultDelay * 2)
            val delayTwo = balls.copy(delay = defaultDelay * 3)
            val delayThree = balls.copy(delay = defaultDelay * 4)
            val delayFour = balls.copy(delay = defaultDelay * 6)
            val delayFive = balls.copy(delay = defaultDelay * 8)
            val delaySix = balls.copy(delay = defaultDelay * 10)
            val delaySeven = balls.copy(delay = defaultDelay * 16)
            val delayEight = balls.copy(delay = defaultDelay * 22)
            val delayNine = balls.copy(delay = defaultDelay * 32)

            // The ten sets are passed to NullChecks.disposeAll in two calls of five, ordered by
            // increasing delay.
            NullChecks.disposeAll(balls, delayOne, delayTwo, delayThree, delayFour)

            NullChecks.disposeAll(delayFive, delaySix, delaySeven, delayEight, delayNine)

            // Decrementing, relabelling and storing INT_KEY happen together, so the displayed and
            // stored balances stay equal. apply saves asynchronously.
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
        // Runs whether or not a token was spent, so failed plays also move the review countdown.
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        --adReviewCount
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    /**
     * Shows the ready ad with a TokenRewardGroupOneTask given this screen and 5. Only when
     * rewardedAd is null does the elvis branch run, and then it loads an ad instead.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.show(
            this,
            TokenRewardGroupOneTask(this, 5)
        )
            ?: loadRewardedAd()
    }
    /**
     * Issues one load request. The callback below alone stores the loaded ad and sets the button
     * and adLoadFailed.
     */
    private fun loadRewardedAd() {
        val builder = AdRequest.Builder()
        val adRequest = builder.build()
        val adLoadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Dropping the ad and disabling the button leave the screen without an ad until
                // onStart retries.
                rewardedAd = null
                rewardButton.isEnabled = false
                // Try loading again on the next start
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Every loaded ad gets its own full-screen callback, so dismissal or a failed show
                // can trigger the next load.
                rewardedAd?.setFullScreenContentCallback(WestVirginiaLottoAmericaCallback(this@WestVirginiaLottoAmerica))
            }
        }
        RewardedAd.load(this, adUnitId, adRequest, adLoadCallback)
    }
    /**
     * productIdRef begins as an empty string and is handed to the offerings callback with the
     * index and this screen. The purchase then uses productIdRef.element, and its PurchaseCallback
     * credits tokens on success.
     */
    private fun buyTokens(productIndex: Int) {
        val productIdRef = ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(
            WestVirginiaLottoAmericaProductIdCallback(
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
     * buyTokens passes this same screen for both context and activity.
     */
    private class PurchaseCallback(
        private val context: WestVirginiaLottoAmerica,
        private val activity: WestVirginiaLottoAmerica,
        private val productIndex: Int
    ) : QonversionPermissionsCallback {
        /**
         * Errors only show the description in a toast, and no tokens are added.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 adds 10 tokens and index 1 adds 25, each after a confirming toast. Other indices
         * add nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                )
                    .show()
                addTokens(activity, n = 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                )
                    .show()
                addTokens(activity, n = 25)
            }
        }
    }
    /**
     * Index 0 selects the 10-token branch of PurchaseCallback.onSuccess, and index 1 below selects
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
        // Reloads INT_KEY each time the screen starts, with the current field as the fallback, so
        // a balance saved elsewhere is picked up.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // One retry per start after a failed load. The flag is reset first so that a new failure
        // records itself again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing in this class raises the counter after it goes negative, so the prompt is shown
        // on every later start as well.
        if (adReviewCount < ZERO_VALUE) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Switches to the lottery chosen in the spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Each selection, including this screen's own index, is passed to LotteryHelper
                // with defaultSpinnerPosition and this activity.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the MediaPlayer made in onCreate before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }
    /**
     * Shares a plain-text message with the app name as subject through a chooser built by
     * ShareChooserFactory.
     */
    fun shareAppLink(view: View) {
        val shareIntent = Intent()
        shareIntent.action = "android.intent.action.SEND"
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // The message is a newline, share_message, a blank line and the store link ending with
        // this package name.
        val message =
            "\n" +
                    getString(R.string.share_message) +
                    "\n\n" +
                    "https://play.google.com/store/apps/details?id=" +
                    packageName

        // trimIndent removes the first line because it is blank, so the text begins with
        // share_message. No line is indented, so the rest is unchanged.
        val htmlMessage = message.trimIndent()

        shareIntent.putExtra(Intent.EXTRA_TEXT, htmlMessage)

        // Passed on as a list of package-name strings, together with the package manager and the
        // share intent.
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
         * Adds n to the balance, updates the label and saves INT_KEY, mirroring the spend steps in
         * playButtonPressed. It is private to the companion but callable from PurchaseCallback
         * inside this class.
         */
        private fun addTokens(context: WestVirginiaLottoAmerica, n: Int) {
            val it = context.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            context.tokens += n
            context.tokenText.text = context.getString(R.string.token_string).format(context.tokens)
            it.putInt("INT_KEY", context.tokens)
            it.apply()
        }

        /**
         * Acts as both the default balance and the threshold for playing and for showing the
         * review prompt.
         */
        const val ZERO_VALUE: Int = 0
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WestVirginiaLottoAmericaCallback(private val activity: WestVirginiaLottoAmerica) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // After a dismissal the button stays disabled until the next onAdLoaded enables it.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the field means a later press loads a new ad rather than reusing the one
            // already shown.
            activity.rewardedAd = null
        }
    }
}
