/*
 * Runs one lottery game screen that spends a token per play to animate five ball views, and lets
 * the user earn tokens from rewarded ads or buy them through Qonversion. The balance and a review
 * countdown are kept in the "tokenCount" preferences under INT_KEY and AD_REVIEW_KEY, which the
 * GeorgiaCash4Life screen also uses. Both values are loaded in onCreate, and the balance is loaded
 * again in onStart. Each change updates the field, the label and storage at once. The ad load
 * callbacks hold the current RewardedAd and toggle the reward button. The full-screen callback
 * drops a shown ad and loads the next one. A spinner selection is passed to LotteryHelper with
 * this screen's position 43.
 */
package com.brararel.lottousa.activities

import android.content.Context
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallSet5Sep
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class GeorgiaFIVE : AppCompatActivity() {

    companion object {
        const val DEFAULT_COUNT = 0

        /**
         * Adds value to the activity's balance, refreshes the label and stores the new total under
         * INT_KEY, keeping the three equal. For example, 0 tokens plus a 25-token reward gives 25
         * everywhere. It touches tokenText, so it needs onCreate to have run.
         */
        fun addTokens(activity: GeorgiaFIVE, value: Int) {
            val tokenCountSt : SharedPreferences.Editor = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokens += value
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            tokenCountSt.putInt("INT_KEY", activity.tokens)
            tokenCountSt.apply()
        }
    }
    lateinit var tokenText: TextView
    @JvmField var tokens = 0
    /**
     * Counts play presses down from a default of 11. It is decremented on every press, so after
     * twelve presses it reads -1 and the review prompt appears on the next start.
     */
    private var adReviewCount = 0

    private lateinit var ball01 : TextView
    private lateinit var ball02 : TextView
    private lateinit var ball03 : TextView
    private lateinit var ball04 : TextView
    private lateinit var ball05 : TextView

    private lateinit var mediaPlayer: MediaPlayer
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so the next onStart issues one retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private lateinit var rewardButton: Button

    /**
     * The spinner listener uses this to pass the activity, because `this` there is the listener
     * object.
     */
    private val activity = this@GeorgiaFIVE
    /**
     * Entry preselected in the spinner for this screen and passed to LotteryHelper alongside the
     * chosen position.
     */
    private val spinnerPosition = 43
    private val layoutResId = R.layout.georgiafive

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must be bound before loadRewardedAd, whose callbacks set its enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)


        MobileAds.initialize(this)
        loadRewardedAd()


        // Set up spinner for Lotto gameLauncher selection.
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
            .also { adapter ->
                adapter.setDropDownViewResource(R.layout.spinner_list)
                spinner.adapter = adapter
            }
        // The spinner has no listener yet at this point; onStart adds it.
        spinner.setSelection(spinnerPosition)

        // Load the saved values of tokens and adReviewCount from SharedPreferences.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", DEFAULT_COUNT)
        // The countdown defaults to 11 on a first run.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /** Called when the play button is pressed. */
    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {

        // Check if there are enough tokens and play the correct animation.
        if (tokens > 0) {

            // Play sound and animation.
            mediaPlayer.start()
            // The base set uses time 50L; nine copies with times from 100L to 1600L follow. All
            // ten schedule updates on the same five views, one call each.
            BallSet5Sep(
                ball01, ball02, ball03, ball04, ball05,
                50L).also {
                it.scheduleUpdates()
                it.copy(time = 100L).scheduleUpdates()
                it.copy(time = 150L).scheduleUpdates()
                it.copy(time = 200L).scheduleUpdates()
                it.copy(time = 300L).scheduleUpdates()
                it.copy(time = 400L).scheduleUpdates()
                it.copy(time = 500L).scheduleUpdates()
                it.copy(time = 800L).scheduleUpdates()
                it.copy(time = 1100L).scheduleUpdates()
                it.copy(time = 1600L).scheduleUpdates()
            }

            // Update the value of tokens and tokenText.
            getSharedPreferences("tokenCount", MODE_PRIVATE).edit().also{
                // Decrementing, relabelling and writing INT_KEY happen together, so 2 tokens
                // becomes 1 in field, label and storage.
                tokens--
                tokenText.text = String.format(getString(R.string.token_string), tokens)
                it.putInt("INT_KEY", tokens)
                it.apply()
            }
        }
        else {
            // With no tokens the animation and sound are skipped and the balance is unchanged.
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Save adReviewCount.
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit().also {
            // Done on every press, even without tokens. The stored value is the
            // already-decremented one, so 1 becomes 0, and one more press makes it -1.
            it.putInt("AD_REVIEW_KEY", --adReviewCount)
            it.apply()
        }

    }

    /**
     * With an ad held, shows it and credits rewardItem.amount via addTokens once the reward is
     * earned. Otherwise it requests a new ad, which a later press can show after it loads.
     */
    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this) { rewardItem -> addTokens(this, rewardItem.amount) }
        }
        else {
            loadRewardedAd()
        }
    }

    /**
     * The button stays disabled until an ad loads. Each failed load sets it disabled again and
     * has a new ad requested on the next start.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // A fresh callback is attached to every loaded ad, so each one clears rewardedAd
                // when shown and triggers a reload when closed.
                rewardedAd?.fullScreenContentCallback = GeorgiaFiveFullScreenCallback(this@GeorgiaFIVE)
            }
        })
    }

    /**
     * On success, index 0 adds 10 tokens and index 1 adds 25, each with its own toast; other
     * indices change nothing. Errors show the Qonversion description. owner is the toast context
     * and activity gets the tokens, and both are the same screen here.
     */
    class PurchaseCallback(val productIndex: Int, val owner: GeorgiaFIVE, val activity: GeorgiaFIVE) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(owner, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(owner, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        override fun onError(error: QonversionError) {
            Toast.makeText(owner, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Looks up the Qonversion id of the product at index in the main offering and starts a
     * purchase for it. PurchaseCallback gets the same index, so the credited amount matches the
     * button.
     */
    private fun purchaseTokens(index: Int) {
        // Set by the offerings callback to the id of the chosen product.
        var productId: String? = ""

        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                // Becomes null if the main offering or its products are absent, or if index is
                // past the end of the list.
                productId = offerings.main?.products?.getOrNull(index)?.qonversionID
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@GeorgiaFIVE, error.description, Toast.LENGTH_LONG).show()
            }
        })

        Qonversion.purchase(this, productId!!, PurchaseCallback(index, this, this))
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        // Index 0 maps to the 10-token credit in PurchaseCallback.
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        // Index 1 maps to the 25-token credit in PurchaseCallback.
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Loads the balance again because GeorgiaCash4Life writes the same key; the current field
        // is used only when nothing is stored.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // Clearing the flag before loading allows one retry per start; a new failure sets it
        // again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Check if it is an ad for app review.
        if (adReviewCount < 0) {
            // Shows on every start while adReviewCount is negative.
            ReviewPrompt(this).show()
        }

        // Set up listener for Lotto gameLauncher selection.
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is replaced on each start and hands LotteryHelper the selected position,
        // spinnerPosition and the activity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    override fun onDestroy() {
        // Frees the player created in onCreate; later starts on it are not allowed.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        // Send an intent with a link to Google Play.
        Intent(Intent.ACTION_SEND).also {
            it.type = "text/plain"
            it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // Builds a blank line, the share message, another blank line and the store link for
            // packageName; trimIndent removes the first, blank line.
            val message = "\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName
            it.putExtra(Intent.EXTRA_TEXT, message.trimIndent())
            // Package names handed to ShareChooserFactory as they stand.
            val packagesToRemove = listOf(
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
            // The send intent, the chooser title and the package list all go into
            // createChooser.
            startActivity(ShareChooserFactory.createChooser(packageManager, it, getString(R.string.share_app_button_string), packagesToRemove))
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class GeorgiaFiveFullScreenCallback(private val activity: GeorgiaFIVE) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Kept disabled until onAdLoaded enables it again for the next ad.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // A failed show is treated like a dismissal: the button is turned off and another ad
            // is requested.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
