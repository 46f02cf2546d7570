/*
 * Runs a portrait lottery screen where each play spends one token to start a staggered four-ball
 * animation. Tokens come back from a rewarded ad or from Qonversion purchases of 10 or 25. The
 * token balance and a review countdown live in the private "tokenCount" preferences file under
 * INT_KEY and AD_REVIEW_KEY, and fields mirror them: onCreate loads both, onStart rereads the
 * balance, and playButtonPressed and addTokens write back. Rewarded ads pass through
 * loadRewardedAd, the rewardedAd field, the reward button's enabled state and
 * IndianaDaily4Callback, and a failed load is retried on the next onStart.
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
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref
import app.share.ShareChooserFactory
import app.tokens.IndianaProductIdCallback2
import app.tokens.TokenRewardCallback
import app.ball.BallSet4
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IndianaDaily4 : AppCompatActivity() {
    /**
     * The companion's addTokens reads and writes this field; each change in this class is also
     * written to INT_KEY, so the reread in onStart returns the same value.
     */
    @JvmField var tokenCount = 0

    /**
     * Countdown to the review prompt, loaded from AD_REVIEW_KEY with default 11; every play press
     * lowers it, and onStart shows ReviewPrompt once it is below zero, so a first install reaches
     * -1 after 12 presses.
     */
    private var adReviewCount = 0
    /**
     * Set in onCreate; onStart and addTokens write into it, so both depend on onCreate having run
     * first.
     */
    lateinit var tokenText: TextView
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    val activity = this
    /**
     * Holds a loaded ad from onAdLoaded until it is shown; null sends rewardButtonPressed to the
     * load branch instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and consumed by onStart, which clears it before retrying, so one
     * failure gives one retry per start.
     */
    private var adLoadFailed = false
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    /**
     * Index into R.array.lotto_choices that is selected when the screen opens and passed to
     * LotteryHelper with every selection.
     */
    private val defaultSpinnerPosition: Int = 63

    private val layoutId: Int = R.layout.indianadaily4

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // rewardButton is bound before loadRewardedAd starts, because both load callbacks write to
        // the button.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)

        MobileAds.initialize(this)
        loadRewardedAd()

        val dynamicSpinner = findViewById(R.id.spinner) as Spinner
        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)

        dynamicSpinner.adapter = adapter
        dynamicSpinner.setSelection(defaultSpinnerPosition)

        val mPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // A missing key gives 0, so a first launch has no tokens and the play button only shows
        // the toast until tokens are added.
        tokenCount = mPreferences.getInt("INT_KEY", 0)
        adReviewCount = mPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    /**
     * With a positive balance it plays the sound, schedules ten ball panels, then spends one token
     * and saves it; with zero or less it only shows the toast. In both cases adReviewCount drops
     * by one and is saved.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0){
            val timeDelay: Long = 50

            mediaPlayer.start()
            // Copies of the same balls that roll again after growing delays
            val ball1 = BallSet4(ball01, ball02, ball03, ball04, timeDelay)
            // With timeDelay 50 the ten panels carry time values 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600, so the gaps widen toward the end.
            val ball2 = ball1.copy(time = timeDelay * 2)
            val ball3 = ball1.copy(time = timeDelay * 3)
            val ball4 = ball1.copy(time = timeDelay * 4)
            val ball5 = ball1.copy(time = timeDelay * 6)
            val ball6 = ball1.copy(time = timeDelay * 8)
            val ball7 = ball1.copy(time = timeDelay * 10)
            val ball8 = ball1.copy(time = timeDelay * 16)
            val ball9 = ball1.copy(time = timeDelay * 22)
            val ball10 = ball1.copy(time = timeDelay * 32)

            ball1.scheduleUpdate()
            ball2.scheduleUpdate()
            ball3.scheduleUpdate()
            ball4.scheduleUpdate()
            ball5.scheduleUpdate()
            ball6.scheduleUpdate()
            ball7.scheduleUpdate()
            ball8.scheduleUpdate()
            ball9.scheduleUpdate()
            ball10.scheduleUpdate()

            // The field and the text change at once, while apply writes the new balance to disk
            // asynchronously.
            val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val mEditor = prefs.edit()
            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            mEditor.putInt("INT_KEY", tokenCount)
            mEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val mEditor = prefs.edit()
        adReviewCount--
        mEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        mEditor.apply()
    }

    /**
     * Shows the ad if one is loaded, passing TokenRewardCallback with this activity and 1.
     * Otherwise it only starts a load, and the user must press again after onAdLoaded enables the
     * button.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            var thisActivity = this
            rewardedAd!!.show(thisActivity, TokenRewardCallback(thisActivity, 1))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this@IndianaDaily4,
            adUnitId!!, adRequest!!, object : RewardedAdLoadCallback() {
                // Every failure disables the button and requests a new ad on the next start of the
                // screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }
                // The parameter shadows the field of the same name, so the qualified
                // this@IndianaDaily4 is needed to store into the field.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@IndianaDaily4.rewardedAd = rewardedAd
                    rewardButton.setEnabled(true)
                    // Attaching the callback here ties each loaded ad to the handling that starts
                    // the next load.
                    this@IndianaDaily4.rewardedAd?.setFullScreenContentCallback(IndianaDaily4Callback(this@IndianaDaily4))
                }
            }
        )
    }

    /**
     * INDEX 0 comes from btnBuyClicked10 and 1 from btnBuyClicked25. The ref starts as "" and is
     * shared with IndianaProductIdCallback2; Qonversion.purchase receives whatever element holds
     * when that call runs.
     */
    private fun purchaseTokens(INDEX: Int){
        val productIdRef = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(IndianaProductIdCallback2(productIdRef, INDEX, this))

        Qonversion.purchase(
            this, productIdRef.element, DailyPurchaseListener(INDEX, this, activity)
        )
    }

    /**
     * context and activity both receive the same IndianaDaily4 instance from purchaseTokens.
     */
    class DailyPurchaseListener(
        private val index: Int,
        private val context: IndianaDaily4,
        private val activity: IndianaDaily4
    ) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(this.context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 adds 10 tokens and index 1 adds 25, each with its own toast; any other index
         * adds nothing, and the permissions map is not read.
         */
        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(this.context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (index == 1) {
                Toast.makeText(this.context, activity.resources.getString(R.string.bought_25_tokens),Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
    }

    /**
     * The View parameter matches the signature Android requires for layout onClick handlers.
     */
    fun btnBuyClicked10(view: View) { purchaseTokens(0) }

    fun btnBuyClicked25(view: View) { purchaseTokens(1) }

    override fun onStart() {
        super.onStart()
        // Rereads INT_KEY with the current field as the default, so a balance stored in the same
        // preferences file while this screen was stopped appears on return.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCount < 0){
            ReviewPrompt(this).show()
        }

        // A new listener replaces the old one on each start; Spinner reports its selection to a
        // listener set before layout, so the position set in onCreate can also reach
        // LotteryHelper.
        val dynamicSpinner = findViewById(R.id.spinner) as Spinner
        dynamicSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate; it cannot be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val msg = "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
        // trimIndent drops the blank first line made by the leading "\n": with share text "Try
        // it", the sent text is "Try it", a blank line, then the store URL for this package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg.trimIndent())
        val intentList = listOf(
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
        // The chooser receives the send intent, its title and fifteen package names.
        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            intentList
        )
        startActivity(chooserIntent)
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Adds tokensAmount to the field, refreshes tokenText and stores the total under INT_KEY;
         * the activity must have passed onCreate, because tokenText is lateinit.
         */
        fun addTokens(daily4: IndianaDaily4, tokensAmount: Int) {
            val prefs = daily4.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val mEditor = prefs.edit()
            daily4.tokenCount += tokensAmount
            daily4.tokenText.text = daily4.getString(R.string.token_string).format(daily4.tokenCount)
            mEditor.putInt("INT_KEY", daily4.tokenCount)
            mEditor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IndianaDaily4Callback(private val activity: IndianaDaily4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays off until onAdLoaded of the new request turns it back on.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A press after this point and before the next load finishes falls to the load branch
            // of rewardButtonPressed.
            activity.rewardedAd = null
        }
    }
}
