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
import androidx.appcompat.app.AppCompatActivity
import app.ball.LuckyForLifeBalls
import com.google.android.gms.ads.AdRequest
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
import app.tokens.MontanaLuckyForLifeOfferingsCallback
import app.tokens.TokenBonusAction4
import app.tokens.DisposeUtil
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MontanaLuckyForLife : AppCompatActivity() {

    /**
     * Holds the tokens left for playing. It is a plain JVM field, so code outside Kotlin can reach
     * it directly, and it is saved under INT_KEY after each change in this class.
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down by one on every play press, starting from a saved default of 11. On a fresh
     * install the twelfth press brings it to -1, and the next onStart shows the review prompt.
     */
    private var adReviewCounter = 0
    /**
     * Holds the single loaded ad, or null before a load succeeds and again once the ad has been
     * shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and cleared by onStart, which uses it to try loading again.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets the anonymous listeners below refer to the activity, because inside them this means the
     * listener object.
     */
    private val self = this
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Holds this screen's index in the lotto_choices array. It is preselected in the spinner and
     * passed to LotteryHelper alongside every selected position.
     */
    private val spinnerPosition = 120
    private val layoutId = R.layout.montanaluckyforlife
    private lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    companion object {
        const val defaultIndex = 0
        /**
         * Credits a purchase by adding to the in-memory count, updating the label and queuing the
         * save with apply(). For example, 7 tokens plus the 10-token product shows and stores 17.
         */
        private fun addTokens(context: MontanaLuckyForLife, numberOfTokens: Int) {
            val sharedPreferences = context.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            context.tokenCount += numberOfTokens
            context.tokenText.text = String.format(context.getString(R.string.token_string), context.tokenCount)
            editor.putInt("INT_KEY", (context.tokenCount))
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be set before any findViewById call below, or every lookup fails.
        setContentView(layoutId)

        // set rotation setting to portrait
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // reward button and sound effect
        rewardButton = findViewById(R.id.rewardButton)
        // One player is kept for the activity's life, replayed on each paid press and released in
        // onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // ball views
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // ad initialization
        MobileAds.initialize(this)
        // The first ad load comes after rewardButton is bound, because both load callbacks change
        // the button and would throw on the unset lateinit field.
        loadRewardedAd()

        // spinner initialization
        val lotteryPicker = findViewById<Spinner>(R.id.spinner)
        val Arrayadapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices,
            R.layout.spinner_list
        )
        Arrayadapter.setDropDownViewResource(R.layout.spinner_list)
        lotteryPicker.adapter = Arrayadapter
        // Selects this lottery's own entry. The selection listener is only attached later in
        // onStart.
        lotteryPicker.setSelection(spinnerPosition)

        // token initialization
        val tokenSharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = tokenSharedPreferences.getInt("INT_KEY",0)
        // A missing AD_REVIEW_KEY means nothing has been played yet, so the countdown begins at
        // 11.
        adReviewCounter = tokenSharedPreferences.getInt("AD_REVIEW_KEY",11)
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)

    }

    fun playButtonPressed(view: View) {
        // Plays only with at least one token, so the decrement below never drives the count below
        // zero.
        if (tokenCount > 0) {
            mediaPlayer.start()

            // the same balls with increasing delays
            val balls1 = LuckyForLifeBalls(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                50)
            // The ten ball sets share the same six views and differ only in delay: 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600.
            val balls2 = balls1.copy(delay = 100L)
            val balls3 = balls1.copy(delay = 150L)
            val balls4 = balls1.copy(delay = 200L)
            val balls5 = balls1.copy(delay = 300L)
            val balls6 = balls1.copy(delay = 400L)
            val balls7 = balls1.copy(delay = 500L)
            val balls8 = balls1.copy(delay = 800L)
            val balls9 = balls1.copy(delay = 1100L)
            val balls10 = balls1.copy(delay = 1600L)
            // The ten sets go to DisposeUtil.releaseAll in two calls of five.
            DisposeUtil.releaseAll(balls1, balls2, balls3, balls4, balls5)
            DisposeUtil.releaseAll(balls6, balls7, balls8, balls9, balls10)

            val tokenSharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokenSharedPreferences.edit()

            // Spending a token updates the label and queues the save together. For example, 2
            // tokens becomes 1 on screen and in INT_KEY.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            // With no tokens the press only shows the toast, but it still counts toward the review
            // countdown below.
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val tokenSharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = tokenSharedPreferences.edit()
        // Runs whether or not a token was spent, so pressing with an empty balance still moves the
        // review prompt closer.
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", (adReviewCounter))
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // The ad is copied to a local so the null check holds even though rewardedAd is a mutable
        // property.
        val ad = rewardedAd
        if (ad != null) {
            // Passes TokenBonusAction4 with this activity and 2 as the ad's reward listener.
            ad.show(this, TokenBonusAction4(this,2))
        } else {
            // With no ad in hand, the press starts another load instead of showing anything.
            loadRewardedAd()
        }
    }

    /**
     * Each call sends a new request, and the result reaches the activity only later through one of
     * the two callbacks.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                // Reloads on the next start after a failure and keeps the button disabled meanwhile.
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                // The button is enabled only here, so it can be used only while an ad is held.
                rewardButton.isEnabled = true

                // Attaching the full-screen callback is what makes closing or failing to show the
                // ad start the next load.
                rewardedAd?.setFullScreenContentCallback(LuckyForLifeRewardCallback(self as MontanaLuckyForLife))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class LuckyForLifeRewardCallback(private val activity: MontanaLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the reference as soon as the ad appears means the same ad cannot be shown a
            // second time.
            activity.rewardedAd = null
        }
    }

    /**
     * Index 0 asks for the 10-token product and 1 for the 25-token product. The Ref holder starts
     * as an empty string and is shared with MontanaLuckyForLifeOfferingsCallback, and purchase
     * reads whatever the holder contains when it is called.
     */
    private fun startPurchase(index: Int) {

        val productId = Ref.ObjectRef<String>().apply { element = "" }
            Qonversion.offerings(MontanaLuckyForLifeOfferingsCallback(productId, index, this))
            Qonversion.purchase(
                this,
                productId.element!!,
                LuckyForLifePurchaseCallback(
                    index,
                    self as MontanaLuckyForLife, self as MontanaLuckyForLife
                )
            )
    }

    /**
     * Both constructor arguments receive the same activity from startPurchase. One is used to show
     * toasts, the other to load strings and add tokens.
     */
    private class LuckyForLifePurchaseCallback(
        private val index: Int,
        private val context: MontanaLuckyForLife,
        private val activity: MontanaLuckyForLife
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * A successful purchase credits 10 tokens for index 0 and 25 for index 1. Any other index
         * gets no toast and no tokens.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == defaultIndex) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 25)
            }
        }
    }

    /**
     * Starts the purchase of the 10-token product.
     */
    fun btnBuyClicked10(view: View) {
        startPurchase(0)
    }

    /**
     * Starts the purchase of the 25-token product.
     */
    fun btnBuyClicked25(view: View) {
        startPurchase(1)
    }

    override fun onStart() {
        super.onStart()
        // The saved count is read again with the current value as the default, so a change stored
        // while the screen was stopped shows up on return.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            // The flag is cleared before reloading, so one failure leads to at most one retry per
            // start.
            loadRewardedAd()
        }

        // Nothing resets the counter here, so once it is negative the prompt appears on every
        // later start.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val lotteryPicker = findViewById<Spinner>(R.id.spinner)
        // The listener is replaced on each start. Every selection, including this screen's own
        // entry, is passed to LotteryHelper.
        lotteryPicker!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerPosition, self as MontanaLuckyForLife)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // The media player is released before super.onDestroy, since the activity is going away
        // and nothing plays sounds after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // trimIndent drops the blank first line, so the shared text is the share message, an empty
        // line, then the store link built from this app's package name.
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT,
                ("\n" +
                    getString(R.string.share_message) +
                    "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
            )
        }
        // These package names are passed as a list to ShareChooserFactory, together with the send
        // intent and the chooser title.
        val packageNames = arrayOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite",
            "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        val packageList = packageNames.asList()
        this.startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string),
            packageList))
    }
}
