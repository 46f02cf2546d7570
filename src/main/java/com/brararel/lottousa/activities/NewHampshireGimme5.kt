/*
 * Runs one lottery screen where each paid play spends a token and animates five ball views. The
 * token count lives in the "tokenCount" shared preferences, and tokens also arrive from a rewarded
 * ad or an in-app purchase. onCreate binds the views, starts the first ad load and reads the saved
 * counts. onStart re-reads tokens, retries a failed ad load, may show a review prompt and attaches
 * the spinner listener. Within this class, every change to tokens updates the field, the label and
 * the stored value together, and the reward button is enabled only while a loaded ad is held.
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
import app.ball.FiveBallDelayedPanel
import app.tokens.ResetHelper
import app.tokens.NewHampshireProductLookup
import app.tokens.TokenBonusListenerC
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

class NewHampshireGimme5 : AppCompatActivity() {

    companion object {
        /**
         * Used both as the shared-preferences mode (0 is Context.MODE_PRIVATE) and as the default
         * and lower bound for the counts.
         */
        const val ZERO = 0
    }

    lateinit var rewardButton: Button
    /**
     * Null whenever no ad is ready: onAdLoaded sets it, and a load failure or the ad being shown
     * clears it, so a held ad is shown at most once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Only a failed load sets this, and onStart clears it before retrying, so one failure leads to
     * one retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Lets the anonymous callbacks below refer to the activity, because inside an object
     * expression this means the object itself.
     */
    private val self = this
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    lateinit var tokenText: TextView
    /**
     * Both this and tokenText are public, and tokens is a plain JVM field, so code outside the
     * class can change the count and refresh the label.
     */
    @JvmField var tokens = 0
    /**
     * Lowered by one on every play press; once it is below zero, onStart shows the review prompt.
     */
    var adReviewCount = 0
    /**
     * This screen's own position in R.array.lotto_choices; it is selected at creation and passed
     * to the launcher on each spinner selection.
     */
    private val spinnerSelection = 126

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.newhampshiregimme5)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once and reused by every play press; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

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

        // The selection is set here, before onStart attaches the listener, so it is made while no
        // listener is installed.
        spinner.setSelection(spinnerSelection)

        val tokenCount = getSharedPreferences("tokenCount", ZERO)
        tokens = tokenCount.getInt("INT_KEY", ZERO)
        // A fresh install starts the review counter at 11, so after 12 play presses it is -1 and
        // the next onStart shows the prompt.
        adReviewCount = tokenCount.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }


    fun playButtonPressed(v: View) {
        // A play needs at least one token, so this path never takes tokens below zero. With 1 left
        // the play runs and drops the count to 0, and the next press shows the toast instead.
        if (tokens > ZERO) {
            // play sound
            mediaPlayer.start()


            // Ten panels are built over the same five ball views, differing only in the Long value
            // from 50 to 1600, and they are handed to ResetHelper.releaseAll in two groups of
            // five.
            val popup = FiveBallDelayedPanel(Ball01, Ball02, Ball03, Ball04, Ball05, 50L)
            val popup100 = popup.copy(100L)
            val popup150 = popup.copy(150L)
            val popup200 = popup.copy(200L)
            val popup300 = popup.copy(300L)
            val popup400 = popup.copy(400L)
            val popup500 = popup.copy(500L)
            val popup800 = popup.copy(800L)
            val popup1100 = popup.copy(1100L)
            val popup1600 = popup.copy(1600L)
            ResetHelper.releaseAll(popup, popup100, popup150, popup200, popup300)
            ResetHelper.releaseAll(popup400, popup500, popup800, popup1100, popup1600)

            val tokenCount = getSharedPreferences("tokenCount", ZERO)
            val counterEditor = tokenCount.edit()
            // The field, the label and the stored value change together; apply() writes the
            // preferences asynchronously.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            counterEditor.putInt("INT_KEY", tokens)
            counterEditor.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This runs whether or not a token was spent, so pressing with zero tokens still brings
        // the review prompt closer.
        val tokenCount = getSharedPreferences("tokenCount", ZERO)
        val counterEditor = tokenCount.edit()
        adReviewCount--
        counterEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        counterEditor.apply()
    }

    fun rewardButtonPressed(v: View) {
        // With no ad held, a press only requests one, and the user must press again once it has
        // loaded.
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                TokenBonusListenerC(this, 2)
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
                // Requests again on the next start after any load failure. The button stays disabled
                // until a load succeeds.
                adLoadFailed = true
            }
            override fun onAdLoaded(_rewardedAd: RewardedAd) {
                rewardedAd = _rewardedAd
                rewardButton.isEnabled = true

                // Each load yields a new RewardedAd, so the full-screen listener is attached again
                // for every ad.
                rewardedAd?.setFullScreenContentCallback(
                    NewHampshireGimme5Listener(this@NewHampshireGimme5)
                )
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewHampshireGimme5Listener(private val activity: NewHampshireGimme5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the ad here means a press before the reload finishes requests a new ad
            // instead of showing this one again.
            activity.rewardedAd = null
        }
    }

    /**
     * Product 0 gives 10 tokens and product 1 gives 25. A successful purchase with any other
     * number shows no toast and adds nothing.
     */
    fun purchaseTokens(product: Int) {
        // shared with the offerings callback, which sets the product id
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(NewHampshireProductLookup(productId, product, this))

        Qonversion.purchase(this, productId.element!!, object: QonversionPermissionsCallback {
            override fun onError(error: QonversionError) {
                // The toast uses self because this inside the callback object is not a Context.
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
     * Example: with 3 tokens, addTokens(25) sets the field and the label to 28 and stores 28 under
     * INT_KEY.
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
        // The count is re-read on every start so that a value stored while this screen was stopped
        // is shown; the field's current value is the fallback if the key is absent.
        tokens = getSharedPreferences("tokenCount", ZERO).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // This is checked on every start, so the prompt appears on each start while the counter
        // stays negative.
        if (adReviewCount < ZERO) {
            ReviewPrompt(this).show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is reassigned on every start, which replaces the previous one rather than
        // adding a second.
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
        // Releases the player created in onCreate before the activity is torn down.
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
        // trimIndent drops the leading blank line, so the text is the share message, then a blank
        // line, then the store link built from this package name.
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
        // Fifteen package names, passed to the chooser factory together with the send intent and
        // the chooser title.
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
