/*
 * Runs the Pick 3 screen, where each play spends one token, animates three ball views and plays a
 * sound. The balance sits in the tokens field and in the tokenCount preferences under INT_KEY.
 * SouthCarolinaLuckyForLife reads and writes that same key, so the two screens share a balance.
 * Rewarded ads load through loadRewardedAd and reload via SouthCarolinaPick3Callback after each
 * show. Bought tokens arrive through Pick3PurchaseListener and addTokens. A countdown stored under
 * AD_REVIEW_KEY decides when onStart shows a review prompt.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.SouthCarolinaPick3ProductIdCallback
import app.tokens.TokenBonusListener3
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class SouthCarolinaPick3 : AppCompatActivity() {
    /**
     * Exposed as a plain field for addTokens; each change is saved under INT_KEY right after.
     */
    @JvmField var tokens = 0
    /**
     * Decremented on every play press, spent or not. Starting from 11, it reaches -1 after twelve
     * presses, and the review prompt then shows on start.
     */
    private var adReviewCount = 0
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    /**
     * Holds an ad only between a successful load and its showing; otherwise null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that onStart tries again; reset before that attempt.
     */
    private var adLoadFailed = false
    private val adUnitId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Gives the spinner listener object a reference to the activity, which this would not give
     * inside it.
     */
    private val self: SouthCarolinaPick3 = this
    /**
     * Position selected in the spinner at creation and handed with each selection to
     * LotteryHelper.launchLotteryActivity.
     */
    private val defaultSpinnerIndex: Int = 187
    private val layoutId: Int = R.layout.southcarolinapick3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        // Assigned before loadRewardedAd, since its callbacks change this button's enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)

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
            spinner.setSelection(defaultSpinnerIndex)
        }

        // zero matches MODE_PRIVATE used in onStart, so the same file is read. An absent key gives
        // 0 tokens and a countdown of 11.
        val mPrefs: SharedPreferences = getSharedPreferences("tokenCount", zero)
        tokens = mPrefs.getInt("INT_KEY", zero)
        adReviewCount = mPrefs.getInt("AD_REVIEW_KEY", 11)
        // addTokens uses this lateinit label, so it needs onCreate to have run this far.
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * When tokens remain, it plays the sound and gives AnimatorComposerPick3.animate ten copies of
     * the ball set, times 50 to 1600, in two calls of five. It then stores the reduced balance.
     * Otherwise it shows a toast. The review countdown is decremented and saved in both cases.
     */
    fun playButtonPressed(view: View) {
        if (tokens > zero) {
            mediaPlayer.start()
            val lottoNumbers = BallSet3Sep(ball01, ball02, ball03, 50)

            AnimatorComposerPick3.animate(
                lottoNumbers,
                lottoNumbers.copy(time = 100),
                lottoNumbers.copy(time = 150),
                lottoNumbers.copy(time = 200),
                lottoNumbers.copy(time = 300),
            )
            AnimatorComposerPick3.animate(
                lottoNumbers.copy(time = 400),
                lottoNumbers.copy(time = 500),
                lottoNumbers.copy(time = 800),
                lottoNumbers.copy(time = 1100),
                lottoNumbers.copy(time = 1600),
            )

            val mPrefs: SharedPreferences = getSharedPreferences("tokenCount", zero)
            val mEditor: SharedPreferences.Editor = mPrefs.edit()
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            mEditor.putInt("INT_KEY", tokens)
            mEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        
        val mPrefs: SharedPreferences = getSharedPreferences("tokenCount", zero)
        val mEditor: SharedPreferences.Editor = mPrefs.edit()
        adReviewCount--
        mEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        mEditor.apply()
    }

    /**
     * Shows the ready ad with a TokenBonusListener3 given this activity and 4; with none loaded,
     * it starts a load instead.
     */
    fun rewardButtonPressed(view: View) {
        this@SouthCarolinaPick3.rewardedAd?.let { ad ->
            ad.show(this@SouthCarolinaPick3, TokenBonusListener3(this@SouthCarolinaPick3, 4))
        } ?: run {
            this@SouthCarolinaPick3.loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // On failure the button is disabled and the next start loads again. It is
                // re-enabled only from a successful load.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                // Turns the button on and attaches the callback that clears the ad when shown and
                // loads the next when it closes.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.setEnabled(true)
                    rewardedAd?.setFullScreenContentCallback(SouthCarolinaPick3Callback(this@SouthCarolinaPick3))
                }
            }
        )
    }

    /**
     * The index, 0 or 1, is given to the offerings callback and to Pick3PurchaseListener, which
     * adds 10 or 25 tokens on success.
     */
    fun purchaseTokens(productIndex: Int) {
        // Filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(SouthCarolinaPick3ProductIdCallback(productId, productIndex, this))

        Qonversion.purchase(this, productId.element, Pick3PurchaseListener(productIndex, this, this@SouthCarolinaPick3))
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current balance is the default, and stored changes made on the other screen are
        // picked up here.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown field is loaded only in onCreate, so below zero the prompt repeats on
        // every start of this instance.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        // Set on every start, replacing the earlier listener; selections forward their position
        // and defaultSpinnerIndex.
        val spinner: Spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        // Add data to the intent, the receiving app will decide
        // what to do
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // trimIndent removes the leading empty line, so the text is the share message, a blank
        // line and the store link for this package.
        val sharedTxt = (
            "\n" + getString(R.string.share_message) + "\n\n" +
            "https://play.google.com/store/apps/details?id=" + packageName
        ).trimIndent()
        intent.putExtra(Intent.EXTRA_TEXT, sharedTxt)

        val list = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm",
        )
        // The chooser is made from the package manager, the intent, the title and these package
        // names.
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), list))
    }

    companion object {
        private const val zero: Int = 0

        /**
         * Increments the balance by value, updates the label and stores the result under INT_KEY.
         * Pick3PurchaseListener passes 10 or 25. apply changes the in-memory preferences at once
         * and saves to disk asynchronously.
         */
        @JvmStatic fun addTokens(activity: SouthCarolinaPick3, value: Int) {
            val mPrefs: SharedPreferences = activity.getSharedPreferences("tokenCount", zero)
            val mEditor: SharedPreferences.Editor = mPrefs.edit()
            activity.tokens += value
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            mEditor.putInt("INT_KEY", activity.tokens)
            mEditor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class SouthCarolinaPick3Callback(private val activity: SouthCarolinaPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * A press after this, before a new ad loads, finds null and triggers a load.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
