/*
 * Runs one lottery screen: each play spends a token, animates six ball views and plays a sound.
 * Tokens are earned from rewarded ads or bought through Qonversion. The balance lives in the
 * tokens field and in the preferences file tokenCount under INT_KEY. Play, addTokens and onStart
 * keep these two in step, and SouthCarolinaPick3 uses the same file and key, so both screens share
 * one balance. Rewarded ads cycle through loadRewardedAd, its callback and
 * SouthCarolinaLuckyForLifeListener, which loads the next ad after each one closes. A play counter
 * under AD_REVIEW_KEY counts down toward a review prompt in onStart.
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
import app.ball.LuckyForLifeBalls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DisposeUtil
import app.tokens.SouthCarolinaLuckyForLifeProductIdCallback
import app.tokens.TokenBonusListener2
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

class SouthCarolinaLuckyForLife : AppCompatActivity() {
    @JvmField var tokens = 0
    /**
     * Drops by one on every play press, whether or not a token was spent. From the default 11, the
     * twelfth press makes it -1, and later starts then show the review prompt.
     */
    private var adReviewCount = 0
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    /**
     * Null until a load succeeds and again once the ad has shown; rewardButtonPressed branches on
     * it.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart retries; it is cleared just before that retry.
     */
    private var adLoadFailed = false
    private val adUnitId: String = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets the spinner's anonymous listener pass the activity, since this inside that object is
     * the listener.
     */
    private val self: SouthCarolinaLuckyForLife = this
    /**
     * Spinner position selected in onCreate, also passed with every later selection to
     * LotteryHelper.launchLotteryActivity.
     */
    private val defaultSpinnerIndex: Int = 185
    private val layoutId: Int = R.layout.southcarolinaluckyforlife

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        // Must be found before loadRewardedAd runs, because its callbacks enable or disable this
        // button.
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

        // zero is 0, the value of MODE_PRIVATE that onStart passes, so both open the same file. A
        // missing key yields 0 tokens and a review count of 11.
        val mPrefs: SharedPreferences = getSharedPreferences("tokenCount", zero)
        tokens = mPrefs.getInt("INT_KEY", zero)
        adReviewCount = mPrefs.getInt("AD_REVIEW_KEY", 11)
        // addTokens writes to this lateinit view, so crediting a purchase needs onCreate to have
        // reached this line.
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * With a positive balance it starts the sound and passes ten copies of the ball set, delays 50
     * through 1600, to DisposeUtil.releaseAll in two groups of five. It then saves the balance
     * less one. With no tokens it only shows a toast. Either way the review countdown drops by one
     * and is saved.
     */
    fun playButtonPressed(view: View) {
        if (tokens > zero) {
            mediaPlayer.start()
            val lottoNumbers = LuckyForLifeBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50)

            DisposeUtil.releaseAll(
                lottoNumbers,
                lottoNumbers.copy(delay = 100),
                lottoNumbers.copy(delay = 150),
                lottoNumbers.copy(delay = 200),
                lottoNumbers.copy(delay = 300),
            )
            DisposeUtil.releaseAll(
                lottoNumbers.copy(delay = 400),
                lottoNumbers.copy(delay = 500),
                lottoNumbers.copy(delay = 800),
                lottoNumbers.copy(delay = 1100),
                lottoNumbers.copy(delay = 1600),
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
     * Shows the loaded ad with a TokenBonusListener2 given this activity and 4. With no ad loaded,
     * the press starts a new load instead.
     */
    fun rewardButtonPressed(view: View) {
        this@SouthCarolinaLuckyForLife.rewardedAd?.let { ad ->
            ad.show(this@SouthCarolinaLuckyForLife, TokenBonusListener2(this@SouthCarolinaLuckyForLife, 4))
        } ?: run {
            this@SouthCarolinaLuckyForLife.loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load clears the ad, disables the button and starts another load on
                // the next start. The button stays disabled until a load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                // Enables the button and attaches the full-screen callback, which clears this ad
                // once shown and loads the next when it closes.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.setEnabled(true)
                    rewardedAd?.setFullScreenContentCallback(SouthCarolinaLuckyForLifeListener(this@SouthCarolinaLuckyForLife))
                }
            }
        )
    }

    /**
     * productIndex 0 or 1 goes both to the offerings callback and to the purchase listener, which
     * credits 10 or 25 tokens on success.
     */
    fun purchaseTokens(productIndex: Int) {
        // Filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(SouthCarolinaLuckyForLifeProductIdCallback(productId, productIndex, this))

        Qonversion.purchase(this, productId.element, LuckyForLifePurchaseListener(productIndex, this, this@SouthCarolinaLuckyForLife))
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Reloads the balance, using the current value as default, so tokens spent or credited while
     * another screen was in front show here.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is reloaded only in onCreate, so once it is below zero the prompt appears
        // on each start of this instance.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        
        // Attached on every start, replacing the previous listener. Each selection passes its
        // position and defaultSpinnerIndex to the helper.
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
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // trimIndent drops the leading blank line. That leaves the share message, a blank line,
        // then the store link built from this app's package name.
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
        // The chooser is built from the package manager, the intent, its title and this list of
        // package names.
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), list))
    }

    companion object {
        private const val zero: Int = 0
        
        /**
         * Adds value to the field, refreshes the label and saves the sum under INT_KEY.
         * LuckyForLifePurchaseListener calls it with 10 or 25. apply updates the in-memory
         * preferences at once and writes to disk in the background.
         */
        @JvmStatic
        fun addTokens(activity: SouthCarolinaLuckyForLife, value: Int) {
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
    class SouthCarolinaLuckyForLifeListener(private val activity: SouthCarolinaLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * After this, a press before the next load finishes finds no ad and starts a load rather
         * than reusing this one.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
