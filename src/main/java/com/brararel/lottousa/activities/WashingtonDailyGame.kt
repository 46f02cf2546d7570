/*
 * Runs one game screen with three ball views. Each play press costs one stored token and drives
 * AnimatorComposerPick3 twice over timed BallSet3Sep copies. Tokens are earned back through a
 * rewarded ad or bought through Qonversion. The balance is kept in the "tokenCount" preferences
 * under "INT_KEY": onCreate and onStart load it, and playButtonPressed and addTokens save it and
 * update tokenText. Rewarded-ad state lives in rewardedAd, adLoadFailed and the reward button's
 * enabled flag, changed by loadRewardedAd's callbacks and WashingtonDailyGameListener. A stored
 * counter, lowered per play press, makes onStart show a ReviewPrompt once it goes below zero.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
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
import app.lottery.util.LotteryHelper
import app.tokens.TokenCreditHandlerC
import app.tokens.WashingtonDailyGameProductIdCallback

class WashingtonDailyGame : AppCompatActivity() {
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    lateinit var tokenText: TextView
    /**
     * A public Java field, so other classes can read or adjust the balance directly; it tracks the
     * stored INT_KEY value.
     */
    @JvmField var tokens = 0
    /**
     * Used inside the anonymous callbacks, where this refers to the callback rather than the
     * screen.
     */
    private val activity = this
    /**
     * Read from AD_REVIEW_KEY, or 11 when absent, and lowered once per play press; a negative
     * value makes onStart show the review prompt.
     */
    private var adReviewCounter = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Records a failed load so the next onStart retries.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Spinner position for this game; it is chosen in onCreate and sent with each later selection
     * to LotteryHelper.
     */
    private val defaultSelection = 215
    private val ZERO = 0
    private val layoutId = R.layout.washingtondailygame

    @SuppressLint("ResourceAsColor", "UseCompatLoadingForDrawables")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Started for each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)

        // The SDK is initialised ahead of the first rewarded-ad request; only the load callbacks
        // change whether the button is enabled.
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

        // The position is chosen before onStart installs the selection listener.
        spinner.setSelection(defaultSelection)
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Without a stored value the balance starts at 0.
        tokens = sharedPreferences.getInt("INT_KEY", ZERO)
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // A draw happens only with a positive balance; at 0 or below a toast is shown and nothing
        // is spent.
        if (tokens > 0) {
            mediaPlayer.start()
            // All ten sets reuse the three views and differ only in time, from 50 to 1600, and are
            // split into two groups of five for the two animate calls.
            val basicSet = BallSet3Sep(ball01, ball02, ball03, 50)
            val set100 = basicSet.copy(time = 100)
            val set150 = basicSet.copy(time = 150)
            val set200 = basicSet.copy(time = 200)
            val set300 = basicSet.copy(time = 300)
            val set400 = basicSet.copy(time = 400)
            val set500 = basicSet.copy(time = 500)
            val set800 = basicSet.copy(time = 800)
            val set1100 = basicSet.copy(time = 1100)
            val set1600 = basicSet.copy(time = 1600)

            AnimatorComposerPick3.animate(basicSet, set100, set150, set200, set300)
            AnimatorComposerPick3.animate(set400, set500, set800, set1100, set1600)

            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Example: a balance of 5 becomes 4, shown at once and saved under INT_KEY; apply
            // saves asynchronously.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else
            Toast.makeText(
                this,
                getString(R.string.toast_string), Toast.LENGTH_LONG
            ).show()
        // This happens on every press, including those blocked for lack of tokens. From the
        // default 11, the twelfth press saves -1.
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        adReviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // If no ad is loaded, the press just starts a load, and the button is enabled again when
        // onAdLoaded runs.
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                TokenCreditHandlerC(this, 4)
            )
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // The button is disabled and the next start of the screen loads again, for as
                // long as loads fail.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Dropping the reference means a later press requests a load instead of
                    // showing a failed ad.
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Each loaded ad gets this listener, so every show from this screen leads into
                    // the reload handling in WashingtonDailyGameListener.
                    rewardedAd?.fullScreenContentCallback = WashingtonDailyGameListener(activity)
                }
            })
    }

    private fun purchaseTokens(productIndex: Int) {
        // Holds the product id chosen by the offerings callback
        val nameWithProductId = Ref.ObjectRef<String?>()
        nameWithProductId.element = ""
        // The callback receives the ref and the index; the purchase call below reads ref.element
        // once this call returns.
        Qonversion.offerings(
            WashingtonDailyGameProductIdCallback(
                nameWithProductId,
                productIndex,
                this
            )
        )
        // The index passed here also selects the credit in PurchaseCallback: 0 adds 10 tokens, 1
        // adds 25.
        Qonversion.purchase(
            this,
            nameWithProductId.element!!,
            PurchaseCallback(productIndex, this, this)
        )
    }

    fun btnBuyClicked10(view: View) = purchaseTokens(0)

    fun btnBuyClicked25(view: View) = purchaseTokens(1)

    /**
     * Converts a purchase outcome into a toast: the error description on failure, or a bought
     * message and a credit on success.
     */
    private class PurchaseCallback(
        val productIndex: Int,
        val activity: Context,
        val owner: WashingtonDailyGame
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // The permissions map is ignored; an index other than 0 or 1 gives no toast and no
            // credit.
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    owner.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                owner.addTokens(10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    owner.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                owner.addTokens(25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the saved balance and falls back to the in-memory value if the key is missing,
        // so a count changed by another screen shows up after returning.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // Resetting the flag first limits each start to one retry; another failure sets it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Compares the in-memory counter, which is read from preferences only in onCreate, so
        // while it stays negative the prompt appears on every start.
        if (adReviewCounter < ZERO) {
            val manager = ReviewPrompt(this)
            manager.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // A new listener is set on every start; each selection goes to LotteryHelper with this
        // screen's defaultSelection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }

    }

    override fun onDestroy() {
        // Releases the player made in onCreate before the activity finishes tearing down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun addTokens(input: Int){
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Example: 4 tokens plus a 10-token purchase makes 14, displayed and saved just as a play
        // press saves its count.
        tokens += input
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        editor.putInt("INT_KEY", tokens)
        editor.apply()
    }

    fun shareAppLink(view: View) {
        // App link to share
        val appName = getString(R.string.app_name)
        val playStoreLink = "https://play.google.com/store/apps/details?id=$packageName"

        // Create an intent to share the app link
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
        // trimIndent strips the leading blank line, so the shared text is the message, a blank
        // line, then the store link.
        val shareMessage = "\n${getString(R.string.share_message)}\n\n$playStoreLink"
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        // Package names given to ShareChooserFactory.createChooser along with the intent and
        // chooser title.
        val packages = listOf(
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
            "com.google.android.gm",
        )

        val title = getString(R.string.share_app_button_string)
        startActivity(ShareChooserFactory.createChooser(packageManager, shareIntent, title, packages))
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WashingtonDailyGameListener(private val activity: WashingtonDailyGame) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays disabled until onAdLoaded for the new request enables it.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Once cleared, a press before the next load completes starts a load rather than
            // showing this ad again.
            activity.rewardedAd = null
        }
    }
}
