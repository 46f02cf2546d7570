/*
 * Runs one lottery screen with five ball views that a timed ball set redraws each time the user
 * spends a token. The token balance and a review countdown sit in the same private preferences
 * file and keys that MinnesotaLuckyForLife uses, so both screens share one balance. A rewarded ad
 * is preloaded and shown from the reward button, and the nested listener reloads it after it
 * closes or fails. Purchases go through Qonversion and NorthstarCashPurchaseCallback, which calls
 * addTokens back on this activity. The spinner sends lottery picks to LotteryHelper, and the share
 * button opens a chooser with a text intent.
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
import app.ball.FiveBallSet31
import app.lottery.util.LotteryHelper
import app.tokens.TokenBonusListener4
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MinnesotaNorthstarCash : AppCompatActivity() {

    private val layoutId = R.layout.minnesotanorthstarcash
    /**
     * Position of this screen's own entry in R.array.lotto_choices, used for the initial selection
     * and passed to LotteryHelper on each pick.
     */
    private val spinnerSelection = 106
    /**
     * Name of the preferences file; KEY_DATA and AD_REVIEW_KEY are the int keys inside it.
     */
    private val KEY_NAME = "tokenCount"
    private val defaultValue = 0
    private val KEY_DATA = "INT_KEY"
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val AD_REVIEW_KEY = "AD_REVIEW_KEY"

    /**
     * Working copy of the balance; onStart refreshes it from preferences, and each change is saved
     * immediately.
     */
    @JvmField var tokenCount: Int = 0
    /**
     * Decremented on every play press, including those with no tokens; onStart shows the review
     * prompt once it is negative.
     */
    var adReviewCount: Int = 0
    lateinit var rewardButton: Button
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that onStart, not the failure callback, makes the next attempt.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    lateinit var tokenText: TextView

    /**
     * Lets the anonymous callbacks pass the activity, since this inside them refers to the
     * callback object.
     */
    private val self = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // Set screen orientation to only portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // UI setup: reward button, media and five ball views
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)

        //ad 1: initialize the mobile ads SDK
        MobileAds.initialize(this)
        //ad 2: preload the rewarded ad
        loadRewardedAd()
        // Spinner setup to select lottery type
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears.
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner.
            spinner.adapter = adapter
        }
        // Shows this screen's own lottery in the spinner; onStart attaches the listener that
        // reacts to later picks.
        spinner.setSelection(spinnerSelection)

        val sharedNorthstar = getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE)
        // The balance is 0 until a stored value exists.
        tokenCount = sharedNorthstar.getInt(KEY_DATA, defaultValue)
        // Countdown starts at 11; after twelve play presses it reaches -1 and the next onStart
        // shows the review prompt.
        adReviewCount = sharedNorthstar.getInt(AD_REVIEW_KEY, 11 )

        // get the text view and update with token count
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    // click play button
    fun playButtonPressed(view: View) {

        // Requires at least one token, so the decrement below never takes the balance negative.
        if (tokenCount > 0) {
            mediaPlayer.start() // play success sound
            // The base set draws with a 50 ms delay, and nine copies differ only in delayMillis,
            // from 100 to 1600 ms. Inside apply the bare scheduleDraws() runs on the base set,
            // giving ten calls in all.
            FiveBallSet31(ball01, ball02, ball03, ball04, ball05, 50L).apply {
                // copies of the ball set with increasing delays
                val balls100 = copy(delayMillis = 100L)
                val balls150 = copy(delayMillis = 150L)
                val balls200 = copy(delayMillis = 200L)
                val balls300 = copy(delayMillis = 300L)
                val balls400 = copy(delayMillis = 400L)
                val balls500 = copy(delayMillis = 500L)
                val balls800 = copy(delayMillis = 800L)
                val balls1100 = copy(delayMillis = 1100L)
                val balls1600 = copy(delayMillis = 1600L)
                scheduleDraws()
                balls100.scheduleDraws()
                balls150.scheduleDraws()
                balls200.scheduleDraws()
                balls300.scheduleDraws()
                balls400.scheduleDraws()
                balls500.scheduleDraws()
                balls800.scheduleDraws()
                balls1100.scheduleDraws()
                balls1600.scheduleDraws()
            }
            // update token count and persist it
            val sharedPreferencesEdit = getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE).edit()
            // Field, label and stored value change together; apply queues the write without
            // blocking.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)

            sharedPreferencesEdit.putInt(KEY_DATA, tokenCount)
            sharedPreferencesEdit.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // update adReviewCount in shared prefs
        val sharedPreferencesReviewEdit = getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE).edit()
        // Outside the if, so the countdown moves on every press whether or not a token was spent.
        adReviewCount -= 1
        sharedPreferencesReviewEdit.putInt(AD_REVIEW_KEY, adReviewCount)
        sharedPreferencesReviewEdit.apply()
    }

    /**
     * With an ad held, shows it with a TokenBonusListener4 built from this activity and 2;
     * otherwise starts a fresh load, and that press shows nothing.
     */
    fun rewardButtonPressed(view: View) {
        var activityContext = this
        rewardedAd?.let { ad ->
            ad.show(activityContext, TokenBonusListener4(activityContext, 2))
        } ?: run {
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
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load leaves no ad and a disabled button, so rewardButtonPressed
                    // falls through to another load.
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    // Enabling happens only when an ad arrives, so the button tracks whether one
                    // is held.
                    rewardedAd = ad
                    rewardButton.isEnabled = true

                    // Attached before any show, so the listener can reload after dismissal or a
                    // show failure.
                    rewardedAd?.setFullScreenContentCallback(
                        MinnesotaNorthstarCashListener(self)
                    )
                }
            }
        )
    }

    /**
     * Initiates a Qonversion purchase flow for a given product index.
     * Fetches the product's ID via offerings and triggers purchase with a callback
     * that grants tokens based on the selected package.
     */
    private fun purchaseTokens(productIndex: Int) {
        var productID2 = ""
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                val products = offerings.main?.products
                // A missing main offering or an index beyond the product list leaves productID2
                // unchanged.
                if (products != null && productIndex < products.size) {
                    productID2 = products[productIndex].qonversionID
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@MinnesotaNorthstarCash, error.description, Toast.LENGTH_LONG).show()
            }
        })
        // The callback gets productIndex to choose between 10 and 25 tokens, and this activity as
        // both its activity and owner.
        Qonversion.purchase(this, productID2, NorthstarCashPurchaseCallback(productIndex, this, this))
    }

    /**
     * The two buy buttons map to product indexes 0 and 1, which NorthstarCashPurchaseCallback
     * grants as 10 and 25 tokens.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Adds to the balance, refreshes the label and saves, so the purchase callback needs only this
     * one call.
     */
    fun addTokens(tokens: Int) {
        val sharedPreferencesEdit = getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE).edit()
        tokenCount += tokens
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        sharedPreferencesEdit.putInt(KEY_DATA, tokenCount)
        sharedPreferencesEdit.apply()
    }

    override fun onStart() {
        super.onStart()
        // Picks up a balance saved by the other screen that shares the file; the current field is
        // the fallback when the key is absent.
        tokenCount = getSharedPreferences(KEY_NAME, Context.MODE_PRIVATE).getInt(KEY_DATA, tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // Clears the flag before retrying, so a fresh failure sets it again for the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is not reloaded here; the test uses the value from onCreate minus this
        // instance's play presses.
        if( adReviewCount < 0){

            //app review
            var reviewPrompt: ReviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        // launch lottery activity onItemSelected
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, p: Int, i: Long) {
                LotteryHelper.launchLotteryActivity(p, spinnerSelection,   self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    // share app button
    fun shareAppLink(view: View) {
        // trimIndent removes the leading blank line, so a message "Try it" gives "Try it", a blank
        // line, then the store address followed by packageName.
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            val appUrl = "https://play.google.com/store/apps/details?id="
            var shareMessage = "\n" + getString(R.string.share_message) + "\n\n"
            putExtra(Intent.EXTRA_TEXT, (shareMessage + appUrl + packageName).trimIndent())
        }
        val packages = listOf("com.whatsapp",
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
        val chooser = ShareChooserFactory.createChooser(packageManager, share, getString(R.string.share_app_button_string), packages)
        startActivity(chooser)
    }

    /**
     * Holds the activity so it can reach the activity's private ad field and loader; a new one is
     * attached to each loaded ad.
     */
    class MinnesotaNorthstarCashListener(private val activity: MinnesotaNorthstarCash) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Keeps the button off until the next ad loads, since a shown rewarded ad is
            // single-use.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clears the held ad as soon as it is on screen, so another press starts a load
            // instead of showing it twice.
            activity.rewardedAd = null
        }
    }
}
