/*
 * Runs a lottery pick screen that spends one stored token per play, refills tokens through in-app
 * purchases and rewarded ads, and lets the user share a store link to the app. The balance lives
 * in the private preferences file "tokenCount" under INT_KEY. It is read in onCreate and again in
 * every onStart, and written back by playButtonPressed and addTokens after each change. A rewarded
 * ad is loaded on create, and the load callback and MaineGimme5Listener keep rewardButton enabled
 * only while an ad is held, loading the next one after each use. AD_REVIEW_KEY counts down on
 * every play press and makes onStart show ReviewPrompt once it drops below zero.
 */
package com.brararel.lottousa.activities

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
import app.ball.FiveBallDelayedPanel
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.GimmeFiveProductIdCallback
import app.tokens.ResetHelper
import app.tokens.TokenBonusListenerC
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MaineGimme5 : AppCompatActivity() {
    @JvmField var tokenCount = 0
    /**
     * Presses left before the review prompt. It starts at 11 when nothing is stored and drops by
     * one on every play press, with or without tokens. Example: from the default, the twelfth
     * press stores -1, and the next onStart shows ReviewPrompt.
     */
    var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed ad load so that onStart retries once; onStart clears it before the retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    lateinit var rewardButton: Button
    lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView
    private val activity = this
    /**
     * Spinner position preselected in onCreate, and also passed to LotteryHelper with every
     * selected position.
     */
    private val defaultSelection = 85
    private val layoutResId = R.layout.mainegimme5

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Adds to the in-memory balance, refreshes the label and persists the new total with
         * apply, which writes to disk in the background. tokenText must already be bound by
         * onCreate. Example: a balance of 3 plus a 10-token purchase stores 13 under INT_KEY.
         */
        fun addTokens(gimme: MaineGimme5, tokens: Int) {
            val editor = gimme.getSharedPreferences("tokenCount", DEFAULT_VALUE).edit()
            gimme.tokenCount += tokens
            gimme.tokenText.text = gimme.getString(R.string.token_string).format(gimme.tokenCount)
            editor.putInt("INT_KEY", gimme.tokenCount)
            editor.apply()
        }
    }

    /**
     * Handles the purchase result; activity and gimme are the same instance in the only call
     * shown. On success, productIndex 0 grants 10 tokens and 1 grants 25; any other index grants
     * nothing and shows no message.
     */
    private class PurchaseCallback(
        private val productIndex: Int,
        private val activity: MaineGimme5,
        private val gimme: MaineGimme5
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            // The SDK's error text is shown as-is, and the balance is left unchanged.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    gimme.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(gimme, 10)
            }

            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    gimme.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(gimme, 25)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once per activity, restarted on each successful play, and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        // rewardButton is bound above this line because the load callback enables or disables it;
        // reaching the callback before the binding would throw
        // UninitializedPropertyAccessException.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)

        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )

        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection) // Set default selection

        // Mode 0 is Context.MODE_PRIVATE. Both counters share this file, with defaults of 0 tokens
        // and 11 review presses.
        val tokenCounter: SharedPreferences =
            getSharedPreferences("tokenCount", DEFAULT_VALUE)
        tokenCount = tokenCounter.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = tokenCounter.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // A play needs a positive balance, so this path never stores a count below zero.
        if (tokenCount > 0) {
            mediaPlayer.start()

            val delay = 50L
            // One panel holds the five ball views. Ten copies that differ only in delay, from 50
            // to 1600 ms, go to ResetHelper.releaseAll in two groups of five.
            val viewPanels = FiveBallDelayedPanel(Ball01, Ball02, Ball03, Ball04, Ball05, delay)
            ResetHelper.releaseAll(
                viewPanels,
                viewPanels.copy(delayMillis = 100L),
                viewPanels.copy(delayMillis = 150L),
                viewPanels.copy(delayMillis = 200L),
                viewPanels.copy(delayMillis = 300L)
            )
            ResetHelper.releaseAll(
                viewPanels.copy(delayMillis = 400L),
                viewPanels.copy(delayMillis = 500L),
                viewPanels.copy(delayMillis = 800L),
                viewPanels.copy(delayMillis = 1100L),
                viewPanels.copy(delayMillis = 1600L)
            )

            val tokenCounter: SharedPreferences =
                getSharedPreferences("tokenCount", DEFAULT_VALUE)
            val tokenCounterEditor = tokenCounter.edit()

            // The label and stored value follow the decrement at once, so a later onStart reload
            // sees the spent token.
            tokenCount--

            tokenText.text = getString(R.string.token_string).format(tokenCount)
            tokenCounterEditor.putInt("INT_KEY", tokenCount)
            tokenCounterEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val adReviewCounter: SharedPreferences =
            getSharedPreferences("tokenCount", DEFAULT_VALUE)
        val adReviewCounterEditor = adReviewCounter.edit()

        // This runs for every press, including presses refused for lack of tokens.
        adReviewCount--

        adReviewCounterEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        adReviewCounterEditor.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // A held ad is shown with TokenBonusListenerC built from this activity and 1. With no ad
        // held, the press only starts a new load and shows nothing.
        rewardedAd?.let { ad ->
            ad.show(
                this,
                TokenBonusListenerC(this, 1)
            )
        } ?: run { loadRewardedAd() }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {

                // After a failure the button stays disabled and a new load starts on the next
                // start of the screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error.
                    rewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    // Handle the result.
                    rewardedAd = ad
                    // The button is enabled only once an ad is held. The attached listener
                    // disables it again and reloads when the ad closes or fails to show.
                    rewardButton.setEnabled(true)
                    rewardedAd?.setFullScreenContentCallback(MaineGimme5Listener(activity))
                }
            }
        )

    }

    private fun purchaseTokens(productIndex: Int) {
        // A mutable holder shared with GimmeFiveProductIdCallback, which can set its element. It
        // starts as an empty string, so it stays non-null unless the callback sets null.
        val productName = Ref.ObjectRef<String?>()
        productName.element = ""
        Qonversion.offerings(
            GimmeFiveProductIdCallback(
                productName,
                productIndex,
                this
            )
        )
        // The holder's content when offerings returns becomes the product id; !! throws
        // NullPointerException if it is null.
        val product = productName.element!!

        // PurchaseCallback receives the same index and maps it to the number of tokens granted.
        Qonversion.purchase(this, product,
            PurchaseCallback(productIndex, this, this)
        )
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        // Index 0 selects the 10-token product.
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        // Index 1 selects the 25-token product.
        purchaseTokens(1)
    }

    public override fun onStart() {
        super.onStart()
        // The balance is reread rather than kept, so a change made while this screen was stopped
        // shows on return.
        tokenCount = getSharedPreferences("tokenCount", DEFAULT_VALUE).getInt("INT_KEY", DEFAULT_VALUE)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is not reread here; it holds the value loaded in onCreate minus this
        // instance's presses.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        // The listener is reattached on every start. Each selected position goes to LotteryHelper
        // together with defaultSelection and this activity.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Another interface callback
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate, so playButtonPressed must not run after this
        // point.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        val i = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the blank first line made by the leading newline. The shared text
            // therefore starts with share_message, then a blank line, then the store link ending
            // in this app's package name.
            putExtra(
                Intent.EXTRA_TEXT,
                (
                    "\n"
                            + getString(R.string.share_message)
                            + "\n\n"
                            + "https://play.google.com/store/apps/details?id="
                            + this@MaineGimme5.packageName
                ).trimIndent()
            )
        }
        // These fifteen package names go as a list to ShareChooserFactory.createChooser, along
        // with the package manager, the send intent and the chooser title; the returned intent is
        // started directly.
        val packageNames = arrayOf(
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
        val targetShareIntents = packageNames.toList()
        val openInChooser = ShareChooserFactory.createChooser(
            this@MaineGimme5.packageManager,
            i,
            getString(R.string.share_app_button_string),
            targetShareIntents
        )
        startActivity(openInChooser)
    }

    /**
     * Attached to every loaded ad. After a dismissal or a failed show, it disables the button and
     * starts a fresh load. Once an ad has been shown, it drops the reference so
     * rewardButtonPressed cannot show the same ad twice.
     */
    class MaineGimme5Listener(private val activity: MaineGimme5) : FullScreenContentCallback() {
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
}
