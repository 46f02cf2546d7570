/*
 * Runs one lottery screen whose play button, while tokens remain, plays a sound, starts ten
 * staggered ball draws on two views and spends one token. The token count and a review countdown
 * live in the private preferences file tokenCount under INT_KEY and AD_REVIEW_KEY. onCreate loads
 * both values, each press and addTokens write them back, and onStart re-reads the token count. A
 * rewarded ad is requested at creation: the load callback and the nested full-screen listener turn
 * the reward button on and off and request the next ad, and a failed load waits for the next
 * onStart. Token packs are bought through Qonversion, and PurchaseCallback credits them through
 * addTokens.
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
import app.ball.TwoBallSet
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NorthDakotaProductIdCallback
import app.tokens.TokenBonusAction3
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NorthDakota2By2 : AppCompatActivity() {
    /**
     * Refers to the activity inside anonymous objects, where this would mean the callback object;
     * it is handed to the full-screen listener and to LotteryHelper.
     */
    private val self = this
    /**
     * Presses left before the review prompt; onCreate replaces this 11 with the stored value,
     * whose default is also 11.
     */
    var adReviewCount = 11
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    var rewardedAd: RewardedAd? = null
    /**
     * Set only when a load fails and cleared by onStart, which then requests the ad again.
     */
    private var adLoadFailed = false
    lateinit var tokenText: TextView
    /**
     * Exposed as a plain JVM field; it mirrors the INT_KEY preference, and each change made in
     * this class is written back there.
     */
    @JvmField var tokens = 0
    /**
     * Index in lotto_choices that the spinner opens on; the same value goes to LotteryHelper with
     * every selection.
     */
    private val defaultSpinnerPosition = 150

    // User interface elements
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    lateinit var rewardButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById. bindViews must run before loadRewardedAd
        // because the load callbacks use the lateinit rewardButton.
        applyContentView()
        lockPortraitOrientation()
        bindViews()
        // The ads SDK is initialized before the first rewarded-ad request.
        MobileAds.initialize(this)
        loadRewardedAd()
        // Attaches an item/choice data to the spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        val spinnerItems = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        spinnerItems.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = spinnerItems
        spinner.setSelection(defaultSpinnerPosition) // Default position in Spinner UI component

        // Loads token data
        val mPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing key gives zero tokens, so the first launch starts with none until tokens are
        // bought or earned.
        tokens = mPrefs.getInt("INT_KEY", zeroValue)
        adReviewCount = mPrefs.getInt("AD_REVIEW_KEY", 11)
        val format = getString(R.string.token_string)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(format, tokens)
    }

    // If the player owns a token
    fun playButtonPressed(view: View) {
        if (tokens > zeroValue) {
            mediaPlayer.start()
            // Triggers balls
            val spinningJob1 = TwoBallSet(ball01View, ball02View, 50)
            val spinningJob2 = spinningJob1.copy(delayMillis = 100)
            val spinningJob3 = spinningJob1.copy(delayMillis = 150)
            val spinningJob4 = spinningJob1.copy(delayMillis = 200)
            val spinningJob5 = spinningJob1.copy(delayMillis = 300)
            val spinningJob6 = spinningJob1.copy(delayMillis = 400)
            val spinningJob7 = spinningJob1.copy(delayMillis = 500)
            val spinningJob8 = spinningJob1.copy(delayMillis = 800)
            val spinningJob9 = spinningJob1.copy(delayMillis = 1100)
            val spinningJob10 = spinningJob1.copy(delayMillis = 1600)

            spinningJob1.scheduleDraws()
            spinningJob2.scheduleDraws()
            spinningJob3.scheduleDraws()
            spinningJob4.scheduleDraws()
            spinningJob5.scheduleDraws()
            spinningJob6.scheduleDraws()
            spinningJob7.scheduleDraws()
            spinningJob8.scheduleDraws()
            spinningJob9.scheduleDraws()
            spinningJob10.scheduleDraws()
            val mPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = mPrefs.edit()
            // One token is spent only on this branch, after the draws are scheduled. The new count
            // is shown and then saved with apply, which writes in the background; for example, 3
            // tokens become 2 both on screen and under INT_KEY.
            tokens--
            val format = getString(R.string.token_string)
            tokenText.text = String.format(format, tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            val toastMessage_fail = R.string.toast_string
            Toast.makeText(this, toastMessage_fail, Toast.LENGTH_LONG).show()
        }
        // Runs on every press, with or without a token, so the countdown also falls when play is
        // refused. From 11, the twelfth press stores -1, and the next onStart shows the prompt.
        val mPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE) // For review prompt
        val editor = mPrefs.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    // Runs when user clicks the reward button
    fun rewardButtonPressed(view: View) {
        // A non-null ad has loaded and has not been shown yet, because onAdShowedFullScreenContent
        // sets it back to null.
        if (rewardedAd != null) {
            val bonusAction = TokenBonusAction3(this, 3)
            rewardedAd!!.show(this, bonusAction)
        } else {
            // With no ad ready, the press only starts a new load; the button comes back on when
            // onAdLoaded runs.
            loadRewardedAd()
        }
    }
    // Loads ad to earn tokens
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        val newAdListener = object : RewardedAdLoadCallback()
        {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                // This is the only place in this class that turns the reward button on.
                rewardButton.isEnabled = true
                // Attaches a listener to the loaded ad
                rewardedAd?.setFullScreenContentCallback(NorthDakota2By2Listener(self))
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Clearing the ad and disabling the button keep rewardButtonPressed from using a
                // failed ad. A new load waits for the next start of the screen.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
        }
        // The request is asynchronous, so rewardedAd and the button keep their current state until
        // one of the callbacks above runs.
        RewardedAd.load(this, adUnitId, adRequest, newAdListener)
    }
    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NorthDakota2By2Listener(private val activity: NorthDakota2By2) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // After this, rewardButtonPressed sees null and starts a load instead of showing the
            // same ad again.
            activity.rewardedAd = null
        }
    }

    // Adds tokens after purchasing a pack
    class PurchaseCallback(private val productIndex: Int, private val activity: NorthDakota2By2, private val owner: NorthDakota2By2) :
        QonversionPermissionsCallback {
        /**
         * Shows the SDK's error text; the token count is left unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
        /**
         * Index 0 credits 10 tokens and index 1 credits 25. Any other index adds nothing and shows
         * no message, and the permissions map is not read.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Executed if token product ID was 0
            if (productIndex == 0) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 10) // Gives 10 tokens
            }
            // Executed if token product ID was 1
            if (productIndex == 1) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 25) // Gives 25 tokens
            }
        }
    }
    /**
     * btnBuyClicked10 passes 0 and btnBuyClicked25 passes 1, the two indices PurchaseCallback
     * handles. The holder starts as an empty string, is given to the offerings callback, and its
     * element is read for the purchase right after offerings returns.
     */
    fun buyTokens(productIndex: Int){
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(NorthDakotaProductIdCallback(productId, productIndex, this))
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(productIndex, this, this))
    }
    fun btnBuyClicked10(view: View) {
        buyTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        buyTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the stored count, with the in-memory value as fallback, so a count written to
        // preferences while the screen was hidden shows on return.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // The flag is cleared before retrying, so one failed load leads to at most one new request
        // per start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Triggers rating prompt
        if (adReviewCount < 0) { // Only once the review countdown has run out
            // adReviewCount is not re-read here, and presses only lower it. Once it is below zero,
            // the prompt appears at every later start.
            var reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        // Processes spinner item/choice data
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is attached here, after onCreate set the starting selection, and each start
        // replaces the previous one. Every reported position goes to LotteryHelper together with
        // this screen's own index.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View?, i: Int, l: Long) {
                LotteryHelper.launchLotteryActivity(i, defaultSpinnerPosition, self)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
                // Not needed
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in bindViews before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val plainTextMessage = getString(R.string.share_message)
        val linkMessage = "https://play.google.com/store/apps/details?id=$packageName"
        // trimIndent drops the blank first line made by the leading newline. What is left is the
        // message, a blank line, then the store link for this package.
        val shareMessage = ("\n$plainTextMessage\n\n$linkMessage").trimIndent()

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // Package names passed to ShareChooserFactory along with the send intent and the chooser
        // title.
        val whitelist = arrayListOf(
            "com.whatsapp",
            "com.instagram.android",
            "com.twitter.android",
            "com.facebook.orca",                  // Messenger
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
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                whitelist
            )
        )
    }

    companion object {
        /**
         * Kept in the companion so the nested PurchaseCallback, which has no outer instance, can
         * credit tokens through the activity it holds. It adds to the field, refreshes the label
         * and saves under INT_KEY; for example, 4 tokens plus a 25 pack gives 29.
         */
        fun addTokens(activity: NorthDakota2By2, tokenNumber: Int) {
            val mPrefs =
                activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = mPrefs.edit()
            activity.tokens += tokenNumber
            val format = activity.getString(R.string.token_string)
            activity.tokenText.text = String.format(format, activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }

        /**
         * Used both as the threshold for playing and as the default when INT_KEY is missing.
         */
        private const val zeroValue = 0
    }

    private fun applyContentView() {
        setContentView(R.layout.northdakota2by2)
    }

    private fun lockPortraitOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun bindViews() {
        rewardButton = findViewById(R.id.rewardButton)
        // The sound played on each press that has a token; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
    }

}
