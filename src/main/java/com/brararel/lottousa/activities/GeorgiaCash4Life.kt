/*
 * Runs one lottery game screen that spends a token per play to animate six ball views, and lets
 * the user earn tokens from rewarded ads or buy them through Qonversion. The token balance and a
 * review countdown live in the "tokenCount" preferences under INT_KEY and AD_REVIEW_KEY. They are
 * read in onCreate, and the balance is read again in onStart. Each balance change updates the
 * field, the token label and the stored value together. Ad loading sets rewardedAd and the reward
 * button's enabled state, and the full-screen callback clears a shown ad and requests the next
 * one. The spinner lists the other games, and a selection is handed to LotteryHelper by position.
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
import app.animation.AnimationSequencer
import app.ball.SixBallCashSet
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

class GeorgiaCash4Life : AppCompatActivity() {

    companion object {
        const val DEFAULT_COUNT = 0

        /**
         * Used by the reward and purchase callbacks to add value to the balance, refresh the label
         * and write the new total to INT_KEY, so all three stay equal. For example, 3 tokens plus
         * a 10-token purchase gives 13 in the field, the label and storage. tokenText must already
         * be bound, so this can only run after onCreate.
         */
        fun addTokens(activity: GeorgiaCash4Life, value: Int) {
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
     * Countdown of play presses before the review prompt. It starts at 11 when nothing is stored
     * and drops by one on every press, so twelve presses take it to -1 and the next onStart shows
     * the prompt.
     */
    private var adReviewCount = 0

    private lateinit var ball01 : TextView
    private lateinit var ball02 : TextView
    private lateinit var ball03 : TextView
    private lateinit var ball04 : TextView
    private lateinit var ball05 : TextView
    private lateinit var ball06 : TextView

    private lateinit var mediaPlayer: MediaPlayer
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart clears it and makes one new load request.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private lateinit var rewardButton: Button

    /**
     * Captured so the spinner listener can pass the activity, since `this` inside that object
     * means the listener.
     */
    private val activity = this@GeorgiaCash4Life
    /**
     * Spinner entry preselected for this screen; it is also passed to LotteryHelper with every
     * selection.
     */
    private val spinnerPosition = 44
    private val layoutResId = R.layout.georgiacash4life

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Bound before the first load because the load callbacks write the button's enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)


        MobileAds.initialize(this)
        loadRewardedAd()


        // Set up spinner for Lotto gameLauncher selection.
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
            .also { adapter ->
                adapter.setDropDownViewResource(R.layout.spinner_list)
                spinner.adapter = adapter
            }
        // The preselection is made before any listener exists; onStart attaches the listener
        // later.
        spinner.setSelection(spinnerPosition)

        // Load the saved values of tokens and adReviewCount from SharedPreferences.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", DEFAULT_COUNT)
        // With no stored value the countdown starts at 11.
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
            // Ten sets share these six views and differ only in time: the base set at 50 and
            // copies at 100 to 1600 go to AnimationSequencer in two calls of five.
            SixBallCashSet(
                ball01, ball02, ball03, ball04, ball05, ball06,
                50).also {
                AnimationSequencer.animate(it, it.copy(time = 100), it.copy(time = 150), it.copy(time = 200), it.copy(time = 300))
                AnimationSequencer.animate(it.copy(time = 400), it.copy(time = 500), it.copy(time = 800), it.copy(time = 1100), it.copy(time = 1600))
            }

            // Update the value of tokens and tokenText.
            getSharedPreferences("tokenCount", MODE_PRIVATE).edit().also{
                // Field, label and INT_KEY change together, so 5 tokens becomes 4 in all three.
                tokens--
                tokenText.text = String.format(getString(R.string.token_string), tokens)
                it.putInt("INT_KEY", tokens)
                it.apply()
            }
        }
        else {
            // With zero or fewer tokens nothing plays and the balance is left as it is.
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Save adReviewCount.
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit().also {
            // Runs on every press, with or without tokens. The pre-decrement stores the new value,
            // so 11 becomes 10 in both the field and AD_REVIEW_KEY.
            it.putInt("AD_REVIEW_KEY", --adReviewCount)
            it.apply()
        }

    }

    /**
     * Shows the held ad and credits rewardItem.amount through addTokens when the reward is earned.
     * With no ad held, it requests one instead, and a later press can show it once onAdLoaded has
     * run.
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
     * The button is enabled only while a loaded ad is held. A failure clears the ad, disables the
     * button and leaves another load to the next start.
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
                // Each newly loaded ad gets its own callback, so every shown ad clears rewardedAd
                // and a closed ad triggers the next load.
                rewardedAd?.fullScreenContentCallback = GeorgiaCash4LifeFullScreenCallback(this@GeorgiaCash4Life)
            }
        })
    }

    /**
     * Credits 10 tokens for product index 0 and 25 for index 1, with a matching toast; any other
     * index adds nothing. owner supplies the toast context and activity receives the tokens, and
     * purchaseTokens passes the same activity for both.
     */
    class PurchaseCallback(val productIndex: Int, val owner: GeorgiaCash4Life, val activity: GeorgiaCash4Life) : QonversionPermissionsCallback {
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
     * Maps index to the product at that position in the main offering and starts a purchase with
     * its Qonversion id, so the result arrives in PurchaseCallback with the same index.
     */
    private fun purchaseTokens(index: Int) {
        // Set by the offerings callback to the id of the chosen product.
        var productId: String? = ""

        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                // getOrNull and the safe calls give null when the main offering, its products or
                // that index is missing.
                productId = offerings.main?.products?.getOrNull(index)?.qonversionID
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@GeorgiaCash4Life, error.description, Toast.LENGTH_LONG).show()
            }
        })

        Qonversion.purchase(this, productId!!, PurchaseCallback(index, this, this))
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        // Index 0 is the 10-token product in PurchaseCallback.
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        // Index 1 is the 25-token product in PurchaseCallback.
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The "tokenCount" file is also used by GeorgiaFIVE, so a balance changed on that screen
        // shows here on return. The in-memory value is only the fallback when no value is stored.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // A load that fails again sets the flag once more, so there is at most one retry per
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Check if it is an ad for app review.
        if (adReviewCount < 0) {
            // Shown on each start while the countdown is below zero.
            ReviewPrompt(this).show()
        }

        // Set up listener for Lotto gameLauncher selection.
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is set again on every start and gets the chosen position, this screen's
        // position and the activity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    override fun onDestroy() {
        // Releases the player made in onCreate; it must not be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        // Send an intent with a link to Google Play.
        Intent(Intent.ACTION_SEND).also {
            it.type = "text/plain"
            it.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The text is a blank line, the share message, a blank line and the store link built
            // from packageName. trimIndent then drops the leading blank line.
            val message = "\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName
            it.putExtra(Intent.EXTRA_TEXT, message.trimIndent())
            // These package names go to ShareChooserFactory with the intent and the chooser title.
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
            startActivity(ShareChooserFactory.createChooser(packageManager, it, getString(R.string.share_app_button_string), packagesToRemove))
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class GeorgiaCash4LifeFullScreenCallback(private val activity: GeorgiaCash4Life) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabled first so the button stays off until onAdLoaded enables it for the
            // replacement ad.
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
