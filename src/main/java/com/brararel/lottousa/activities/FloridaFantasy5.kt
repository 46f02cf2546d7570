/*
 * Runs a five-ball lottery screen in which a play press spends one stored token to schedule ball
 * reveals, rewarded ads and purchases add tokens, and presses count toward a review prompt. Both
 * counters are kept in the "tokenCount" preferences, and each change rewrites the field, the label
 * and the stored value together. A rewarded ad is requested in onCreate, and each later one comes
 * either from the full-screen callback after a showing or from onStart after a failed load.
 * Purchases resolve a product from the tapped button's index and credit 10 or 25 tokens when the
 * purchase succeeds.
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallReveal5B
import app.tokens.FiveGameTokenAward
import app.tokens.FloridaFantasy5ProductCallback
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
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class FloridaFantasy5 : AppCompatActivity() {
    /**
     * Kept as a JVM field; the label and the "INT_KEY" preference are updated every time this
     * value changes.
     */
    @JvmField var tokens = 0
    /**
     * Starts from the stored value (11 when absent); play presses lower it, and below zero it
     * makes onStart show the review prompt.
     */
    private var adReviewCounter = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed ad load so that the next onStart clears it and requests again.
     */
    private var adLoadFailed = false
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val layoutId = R.layout.floridafantasy5
    /**
     * Lets the spinner listener created in onStart pass this activity, since this inside that
     * object is the listener itself.
     */
    private val self = this
    /**
     * This screen's position in the spinner list; it is selected on creation and handed to
     * LotteryHelper with each selection.
     */
    private val defaultSpinnerIndex = 36
    companion object {
        private const val DEFAULT_VALUE = 0
        /**
         * Adds purchased tokens, refreshes the label and saves the total asynchronously with
         * apply. Private in the companion, so only this class and its nested
         * FantasyPurchaseCallback call it.
         */
        private fun FloridaFantasy5.addTokens(amount: Int) {
            // The 0 passed here is the preferences mode, Context.MODE_PRIVATE, not a default
            // value.
            val settings = getSharedPreferences("tokenCount", DEFAULT_VALUE)
            val editor = settings.edit()
            tokens += amount
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
    }
    /**
     * rewardButton must be bound before loadRewardedAd, whose callbacks toggle it.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy; every play press starts this same player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        MobileAds.initialize(this)
        loadRewardedAd()
        val myLottoChoices = findViewById<Spinner>(R.id.spinner)
        val myAdapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        myAdapter.setDropDownViewResource(R.layout.spinner_list)
        myLottoChoices.adapter = myAdapter
        // No selection listener is attached yet at this point; onStart installs it.
        myLottoChoices.setSelection(defaultSpinnerIndex)
        val settings = getSharedPreferences("tokenCount", DEFAULT_VALUE)
        tokens = settings.getInt("INT_KEY", DEFAULT_VALUE)
        // From a fresh default of 11, presses go 11, 10, ... 0, -1, so the twelfth press meets the
        // prompt condition.
        adReviewCounter = settings.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }
    fun playButtonPressed(view: View) {
        // Only a positive count is spent, so the count stops at zero: 2 tokens allow two plays,
        // and the third press gets the toast.
        if (tokens > 0) {
            mediaPlayer.start()
            // One ball set per delay, all derived from the first one
            val sequenceWinningNumbers = BallReveal5B(Ball01, Ball02, Ball03, Ball04, Ball05, 50L)
            // copy reuses the five views and swaps only timeMillis, so ten reveals are scheduled
            // at delays from 50 to 1600 ms.
            val sequence100 = sequenceWinningNumbers.copy(timeMillis = 100)
            val sequence150 = sequenceWinningNumbers.copy(timeMillis = 150)
            val sequence200 = sequenceWinningNumbers.copy(timeMillis = 200)
            val sequence300 = sequenceWinningNumbers.copy(timeMillis = 300)
            val sequence400 = sequenceWinningNumbers.copy(timeMillis = 400)
            val sequence500 = sequenceWinningNumbers.copy(timeMillis = 500)
            val sequence800 = sequenceWinningNumbers.copy(timeMillis = 800)
            val sequence1100 = sequenceWinningNumbers.copy(timeMillis = 1100)
            val sequence1600 = sequenceWinningNumbers.copy(timeMillis = 1600)
            // The reveal contents are decided inside BallReveal5B; here all ten are scheduled
            // before the token is deducted.
            sequenceWinningNumbers.scheduleReveal()
            sequence100.scheduleReveal()
            sequence150.scheduleReveal()
            sequence200.scheduleReveal()
            sequence300.scheduleReveal()
            sequence400.scheduleReveal()
            sequence500.scheduleReveal()
            sequence800.scheduleReveal()
            sequence1100.scheduleReveal()
            sequence1600.scheduleReveal()
            val settings = getSharedPreferences("tokenCount", DEFAULT_VALUE)
            val editor = settings.edit()
            // The field, the label and the stored count change in one step to stay in agreement.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }
        // Every press counts down toward the review prompt shown in onStart
        val settings = getSharedPreferences("tokenCount", DEFAULT_VALUE)
        val editor = settings.edit()
        // Counts every press, including the ones that only showed the no-token toast.
        adReviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }
    /**
     * Shows a loaded ad with FiveGameTokenAward handling the reward; with no ad it just starts a
     * load and shows nothing on this tap.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this@FloridaFantasy5,
                FiveGameTokenAward(
                    this@FloridaFantasy5,
                    0
                )
            )
        } else {
            loadRewardedAd()
        }
    }
    /**
     * Issues one load request; only onAdLoaded stores an ad and enables the button.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Clearing the ad and disabling the button block showing a missing ad, and
            // adLoadFailed hands the retry to onStart.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            // Every loaded ad gets its own full-screen callback, which triggers the following load
            // once it closes or fails.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@FloridaFantasy5.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@FloridaFantasy5.rewardedAd?.setFullScreenContentCallback(
                    FloridaFantasy5Callback(
                        this@FloridaFantasy5
                    )
                )
            }
        })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class FloridaFantasy5Callback(private val activity: FloridaFantasy5) : FullScreenContentCallback() {
        /**
         * Disabled until the new load succeeds and onAdLoaded enables it.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Dropping the shown ad makes a second tap request a new ad instead of reusing this one.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
    /**
     * coinValue is 0 for the 10-token button and 1 for the 25-token button.
     * FloridaFantasy5ProductCallback receives the productId holder, and the purchase call uses
     * whatever element it holds when that line runs.
     */
    private fun purchaseTokens(coinValue: Int) {
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(FloridaFantasy5ProductCallback(productId, coinValue, this))
        // FantasyPurchaseCallback gets the same coinValue, which it uses to choose how many tokens
        // to credit.
        Qonversion.purchase(this, productId.element, FantasyPurchaseCallback(coinValue, this, this))
    }
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    /**
     * Called on each return to the screen, after onCreate on first launch.
     */
    override fun onStart() {
        super.onStart()
        // Reloads the stored count so changes made through the shared preferences show here; the
        // in-memory count is used if the key is missing.
        tokens = getSharedPreferences("tokenCount", DEFAULT_VALUE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Uses the counter kept in memory since onCreate, and does not reset it.
        if(adReviewCounter < 0) {
            val nativePrompt = ReviewPrompt(this)
            nativePrompt.show()
        }
        // Installed again on every start; each reported selection is forwarded with this screen's
        // index and the activity.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, self)
            }
        }
    }

    /**
     * Releases the player from onCreate while the activity is still valid.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }
    /**
     * Handles the purchase result for the coinValue passed as index; purchaseTokens gives the same
     * activity for context and activity.
     */
    class FantasyPurchaseCallback(private val index: Int, private val context: FloridaFantasy5, private val activity: FloridaFantasy5) :
        QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(
                context,
                error.description,
                Toast.LENGTH_LONG
            ).show()
        }
        /**
         * 0 credits 10 tokens and 1 credits 25, each with its own toast; other values change
         * nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {

            if (index == 0) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                activity.addTokens(10)
            }
            if (index == 1) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                activity.addTokens(25)
            }
        }
    }

    /**
     * Shares a plain-text message with the app name as subject, followed by a store link built
     * from this package name.
     */
    fun shareAppLink(view: View) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent removes the blank first line that the leading newline creates.
            putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) +
                    "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        }
        // Handed unchanged to ShareChooserFactory together with the send intent and the chooser
        // title.
        val whatsAppPackageName = listOf("com.whatsapp","com.instagram.android","com.twitter.android",
            "com.facebook.orca","com.twitter.android.lite","com.snapchat.android","com.facebook.lite",
            "com.facebook.katana","com.facebook.mlite","com.viber.voip","com.tumblr","com.skype.raider",
            "jp.naver.line.android","org.telegram.messenger","com.google.android.gm")
        val chooserIntent = ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), whatsAppPackageName)
        startActivity(chooserIntent)
    }
}
