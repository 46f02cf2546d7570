/*
 * Drives a lottery screen where each draw costs one stored token, with tokens refilled by rewarded
 * ads and by in-app purchases. The token count and a review countdown are kept in the "tokenCount"
 * preferences under "INT_KEY" and "AD_REVIEW_KEY". onCreate loads both, onStart reloads the count,
 * and each change is written back immediately. rewardedAd holds one loaded ad until it is shown.
 * IowaLuckyForLifeCallback loads a replacement after a dismissal or a failed show, and onStart
 * retries after a failed load. Qonversion handles purchases, and PurchaseCallback adds the bought
 * tokens through the companion's addTokens.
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DisposeUtil
import app.tokens.IowaLuckyForLifeProductIdCallback
import app.tokens.TokenBonusListener4
import app.ball.LuckyForLifeBalls
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import kotlin.jvm.internal.Ref

class IowaLuckyForLife : AppCompatActivity() {
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    /**
     * Current token count. DEFAULT_COUNT lasts only until onCreate reads "INT_KEY", and each
     * method here that changes the count also stores it.
     */
    @JvmField var tokens = DEFAULT_COUNT
    /**
     * Review countdown, read from "AD_REVIEW_KEY" with 11 as the default and lowered by one per
     * play press. Starting at 11, twelve presses bring it to -1, and the next onStart shows
     * ReviewPrompt.
     */
    var adReviewCount = 0

    /**
     * Ad waiting to be shown. It is null until a load succeeds, after a load fails and as soon as
     * the ad has been shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Only a failed load sets this flag. onStart clears it and starts a new load.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Reference to the screen for use inside the anonymous callbacks, where this names the
     * callback object instead.
     */
    private val activity: IowaLuckyForLife = this@IowaLuckyForLife
    lateinit var rewardButton: Button

    /**
     * Plays a draw only when tokens remain and shows a toast otherwise. The review countdown is
     * lowered on every press regardless.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // The ten ball sets use the same six views and vary only the delay, from 50 up to
            // 1600.
            val ballSet1 = LuckyForLifeBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            val ballSet2 = ballSet1.copy(delay = 100.toLong())
            val ballSet3 = ballSet1.copy(delay = 150.toLong())
            val ballSet4 = ballSet1.copy(delay = 200.toLong())
            val ballSet5 = ballSet1.copy(delay = 300.toLong())
            val ballSet6 = ballSet1.copy(delay = 400.toLong())
            val ballSet7 = ballSet1.copy(delay = 500.toLong())
            val ballSet8 = ballSet1.copy(delay = 800.toLong())
            val ballSet9 = ballSet1.copy(delay = 1100.toLong())
            val ballSet10 = ballSet1.copy(delay = 1600.toLong())

            DisposeUtil.releaseAll(ballSet1, ballSet2, ballSet3, ballSet4, ballSet5)
            DisposeUtil.releaseAll(ballSet6, ballSet7, ballSet8, ballSet9, ballSet10)
            val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // --tokens decrements before format runs, so 3 tokens become 2 in both the label and
            // the stored value.
            tokenText.text = getString(R.string.token_string).format(--tokens)

            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // This sits outside the if, so a press with an empty balance still moves the review
        // countdown.
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // A local copy lets the null check cover the show call, even if a callback sets the field
        // to null.
        val rewardedAd = rewardedAd
        if (rewardedAd != null) {
            // You have to have an activity to start the ad
            rewardedAd.show(this, TokenBonusListener4(this, 1))
        } else {
            // With no ad held, the press only starts a load. onAdLoaded enables the button once
            // the ad arrives.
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
                // On failure the ad is dropped and the button disabled, then a new load starts
                // when the screen next starts, once per failure.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false

                    adLoadFailed = true
                }

                override fun onAdLoaded(loadedAd: RewardedAd) {
                    // RewardedAd instance
                    rewardedAd = loadedAd
                    rewardButton.isEnabled = true

                    // Every loaded ad gets this callback, so dismissing it or failing to show it
                    // starts the next load.
                    rewardedAd?.setFullScreenContentCallback(IowaLuckyForLifeCallback(activity))
                }
            },
        )
    }

    /**
     * Index 0 buys the 10-token product and index 1 the 25-token product, matching
     * PurchaseCallback. The index and the shared holder both go to
     * IowaLuckyForLifeProductIdCallback.
     */
    private fun purchaseTokens(productIndex: Int) {
        val productIDRef: String = ""
        // The holder is shared with the offerings callback. Purchase reads holder.element right
        // after offerings returns, and `!!` throws if it is null at that point.
        val productIdHolder = Ref.ObjectRef<String>().apply { element = productIDRef }
        Qonversion.offerings(
            IowaLuckyForLifeProductIdCallback(productIdHolder, productIndex, activity),
        )
        // The same instance fills both activity parameters of PurchaseCallback.
        Qonversion.purchase(
            this,
            (productIdHolder.element)!!,
            PurchaseCallback(productIndex, activity, activity),
        )
    }

    fun btnBuyClicked10(view: View) { // try to purchase 10 tokens
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) { // try to purchase 25 tokens
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The in-memory count is the fallback, so an absent key keeps tokens unchanged. This read
        // picks up totals saved while the screen was stopped.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Tested on each start, so the prompt shows on every start while the countdown held in
        // this object remains negative.
        if (adReviewCount < 0) {
            ReviewPrompt(activity).show()
        }

        // Set after onCreate's setSelection and replaced on every start. It passes the picked
        // position and this screen's spinnerPosition to LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    LotteryHelper.launchLotteryActivity(
                        position,
                        spinnerPosition,
                        activity,
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    override fun onDestroy() {
        // Releases the player made in onCreate, after which a draw must not start it.
        mediaPlayer.release()
        super.onDestroy()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // layoutResId is set when the object is constructed, so it is ready here even though it is
        // declared lower in the class.
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Bound before loadRewardedAd below, since both load callbacks set rewardButton.isEnabled.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // configure ads
        MobileAds.initialize(this)
        loadRewardedAd()

        // code to set up the spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list,
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.setAdapter(adapter)
        // Selects entry spinnerPosition of lotto_choices while no selection listener is attached
        // yet.
        spinner.setSelection(spinnerPosition)

        // code for initial display of tokens
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", DEFAULT_COUNT)
        // 11 is the initial countdown when no value has been stored.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        // Must be bound here because onStart and addTokens write to it, and onStart always follows
        // onCreate.
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Adds purchased tokens when Qonversion reports success, without reading the permissions map.
     * activity and luckyForLife are the same screen in the one call shown. Index 0 gives 10 tokens
     * and index 1 gives 25; other indexes do nothing.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: IowaLuckyForLife,
        private val luckyForLife: IowaLuckyForLife,
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, luckyForLife.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(luckyForLife, 10)
            }

            if (productIndex == 1) {
                Toast.makeText(activity, luckyForLife.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(luckyForLife, 25)
            }
        }
    }

    fun shareAppLink(view: View) {
        // Prepares a plain-text share with the app name as the subject and a store link that ends
        // in packageName.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT,
            (
                buildString {
                    append("\n")
                    append(getString(R.string.share_message))
                    append("\n\n")
                    append("https://play.google.com/store/apps/details?id=")
                    append(packageName)
                }
            ).trimIndent(),
        )

        // List of package names passed with the intent and chooser title to ShareChooserFactory.
        val targetPackages = listOf(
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
        val chooser = ShareChooserFactory.createChooser(
            packageManager,
            intent,
            this.getString(R.string.share_app_button_string),
            targetPackages,
        )

        startActivity(chooser)
    }

    /**
     * Position of this screen in the spinner. It is used for setSelection and handed to
     * LotteryHelper.
     */
    private val spinnerPosition = 66
    private val layoutResId = R.layout.iowaluckyforlife

    companion object {
        private const val DEFAULT_COUNT = 0

        /**
         * Raises hso.tokens by i, updates the label and persists the sum. A balance of 4 plus a
         * 25-token purchase shows and stores 29. It needs tokenText, which onCreate binds.
         */
        @JvmStatic
        fun addTokens(hso: IowaLuckyForLife, i: Int) { // Increments the number of tokens by the amount given
            val editor = hso.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            hso.tokens += i
            hso.tokenText.text = hso.getString(R.string.token_string).format(hso.tokens)
            editor.putInt("INT_KEY", hso.tokens)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IowaLuckyForLifeCallback(private val activity: IowaLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // This nested class can call the outer class's private loadRewardedAd and set its
            // private rewardedAd.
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
