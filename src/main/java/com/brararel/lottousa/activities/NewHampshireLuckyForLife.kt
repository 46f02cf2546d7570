/*
 * Runs a lottery screen where each play costs one token and animates six ball views. The count is
 * kept in the "tokenCount" shared preferences and can be raised by watching a rewarded ad or by
 * buying 10 or 25 tokens. onCreate binds the views, requests the first ad and loads both stored
 * counters; onStart refreshes the token count, retries an ad load that failed, may show a review
 * prompt and sets the spinner listener that switches lotteries. Any change to tokens made here
 * writes the field, the label and the preference in one step, and the reward button stays on only
 * while an ad is held.
 */
package com.brararel.lottousa.activities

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
import app.ball.LuckyForLifeBalls
import app.tokens.NewHampshireProductIdCallback
import app.tokens.DisposeUtil
import app.tokens.TokenCreditHandlerC
import app.lottery.util.LotteryHelper
import app.share.ShareChooserFactory
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import app.review.ReviewPrompt
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewHampshireLuckyForLife : AppCompatActivity() {
    

    companion object {
        /**
         * Serves as the shared-preferences mode (0 equals Context.MODE_PRIVATE) and as the default
         * and floor for the counters.
         */
        const val ZERO = 0
    }

    lateinit var rewardButton: Button
    /**
     * Holds the ready ad or null. It is set on load and cleared on a load failure or once the ad
     * is shown, so the same ad cannot be shown twice.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised by a failed load and cleared by onStart just before it retries, so each failure
     * triggers at most one retry on the next start.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Gives the anonymous callbacks a reference to the activity, since this inside an object
     * expression refers to that object.
     */
    private val self = this
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    lateinit var tokenText: TextView
    /**
     * Kept public, with tokens as a plain JVM field, so code outside the class can adjust the
     * count and the tokenText label.
     */
    @JvmField var tokens = 0
    /**
     * Decreases on each play press; a value below zero makes onStart show the review prompt.
     */
    var adReviewCount = 0
    /**
     * The index of this screen in R.array.lotto_choices, used for the initial selection and passed
     * along whenever the spinner fires.
     */
    private val spinnerSelection = 127

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newhampshireluckyforlife)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Built once here for all play presses and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)

        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // Selected before onStart installs the listener, so this selection happens with no
        // listener attached.
        spinner.setSelection(spinnerSelection)

        val tokenCount = getSharedPreferences("tokenCount", ZERO)
        tokens = tokenCount.getInt("INT_KEY", ZERO)
        // Without a stored value the counter starts at 11; twelve play presses bring it to -1, and
        // the next start shows the prompt.
        adReviewCount = tokenCount.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }


    fun playButtonPressed(v: View) {
        // Playing requires a token, so the count cannot drop below zero here. At 1 token the play
        // goes ahead and leaves 0, and the following press only shows the toast.
        if (tokens > ZERO) {
            // play sound
            mediaPlayer.start()


            // Ten instances over the same six ball views are created, differing only in the Long
            // argument from 50 to 1600, and all ten are passed to DisposeUtil.releaseAll five at a
            // time.
            val balls = LuckyForLifeBalls(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50L)
            val balls100 = balls.copy(100L)
            val balls150 = balls.copy(150L)
            val balls200 = balls.copy(200L)
            val balls300 = balls.copy(300L)
            val balls400 = balls.copy(400L)
            val balls500 = balls.copy(500L)
            val balls800 = balls.copy(800L)
            val balls1100 = balls.copy(1100L)
            val balls1600 = balls.copy(1600L)
            DisposeUtil.releaseAll(balls, balls100, balls150, balls200, balls300)
            DisposeUtil.releaseAll(balls400, balls500, balls800, balls1100, balls1600)

            val tokenCount = getSharedPreferences("tokenCount", ZERO)
            val counterEditor = tokenCount.edit()
            // Field, label and preference are kept in step; apply() saves the edit in the
            // background.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            counterEditor.putInt("INT_KEY", tokens)
            counterEditor.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This happens on every press, even one refused for lack of tokens, so the review counter
        // still falls.
        val tokenCount = getSharedPreferences("tokenCount", ZERO)
        val counterEditor = tokenCount.edit()
        adReviewCount--
        counterEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        counterEditor.apply()
    }

    fun rewardButtonPressed(v: View) {
        // When nothing is loaded, the press just starts a load; showing an ad takes a second press
        // after it arrives.
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                TokenCreditHandlerC(
                    this,
                    2
                )
            )
        } else {
            loadRewardedAd()
        }
    }

    // Loads the Ad
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                // Any load failure triggers another request on the next start, and the button stays disabled
                // until one succeeds.
                adLoadFailed = true
            }
            override fun onAdLoaded(_rewardedAd: RewardedAd) {
                rewardedAd = _rewardedAd
                rewardButton.isEnabled = true

                // Every successful load returns a new ad object, so the listener has to be set on
                // each one.
                rewardedAd?.setFullScreenContentCallback(
                    NewHampshireLuckyForLifeListener(this@NewHampshireLuckyForLife)
                )
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewHampshireLuckyForLifeListener(private val activity: NewHampshireLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the ad once it is shown makes a quick second press load a new ad rather
            // than reuse this one.
            activity.rewardedAd = null
        }
    }

    /**
     * A product number of 0 credits 10 tokens and 1 credits 25; any other number gets no toast and
     * no tokens even when the purchase succeeds.
     */
    fun purchaseTokens(product: Int) {
        // shared with the offerings callback, which sets the product id
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(NewHampshireProductIdCallback(productId, product, this))

        Qonversion.purchase(this, productId.element!!, object: QonversionPermissionsCallback {
            override fun onError(error: QonversionError) {
                // self is required here because inside this callback object this does not refer to
                // a Context.
                Toast.makeText(self, error.description, Toast.LENGTH_LONG).show()
            }

            override fun onSuccess(permissions: Map<String, QPermission>) {
                if (product == 0) {
                    Toast.makeText(self, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                    addTokens(10)
                }

                if (product == 1) {
                    Toast.makeText(self, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                    addTokens(25)
                }
            }
        })
    }


    fun btnBuyClicked10(v: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(v: View) {
        purchaseTokens(1)
    }

    /**
     * Example: holding 7 tokens, addTokens(10) gives 17 in the field and on the label, and stores
     * 17 under INT_KEY.
     */
    private fun addTokens(quantity: Int) {
        val tokenCount = getSharedPreferences("tokenCount", ZERO)
        val counterEditor = tokenCount.edit()
        tokens += quantity
        tokenText.text = getString(R.string.token_string).format(tokens)
        counterEditor.putInt("INT_KEY", tokens)
        counterEditor.apply()
    }

    override fun onStart() {
        super.onStart()
        // Reading the preference again on every start shows a count stored while this screen was
        // stopped; if the key is missing, the current field value is kept.
        tokens = getSharedPreferences("tokenCount", ZERO).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Evaluated on each start, so a counter that remains negative brings the prompt back every
        // time.
        if (adReviewCount < ZERO) {
            ReviewPrompt(this).show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // Assigning the listener on each start replaces the old one, so only one handler is ever
        // installed.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) = LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Frees the player from onCreate before calling through to the superclass.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(v: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.app_name)
        )
        // trimIndent removes the empty first line, leaving the share message, a blank line and the
        // store link for this package.
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            (
                "\n" +
                        getString(R.string.share_message) +
                        "\n\n" +
                        "https://play.google.com/store/apps/details?id=" +
                        packageName
            ).trimIndent()
        )
        // Fifteen package names handed to ShareChooserFactory along with the intent and the
        // chooser title.
        val championsList = arrayOf(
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
        ).toList()
        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            championsList
        )
        startActivity( chooserIntent )
    }

}
