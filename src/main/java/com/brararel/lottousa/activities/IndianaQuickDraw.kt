/*
 * Runs a ten-ball quick-draw screen where each play costs one token, and tokens come back through
 * a rewarded ad or an in-app purchase. The balance lives in the private preferences file
 * "tokenCount" under "INT_KEY", and the same file keeps a review countdown. onCreate binds the
 * views and must run before onStart, which re-reads the balance, retries a failed ad load, may
 * show a review prompt and wires the lottery spinner. playButtonPressed spends a token and
 * schedules ten staggered ball snapshots, while addTokens is the shared path that adds tokens,
 * refreshes the label and saves them. The ad callbacks toggle rewardButton and keep rewardedAd
 * holding at most one unshown ad.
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
import app.ball.TenBallSnapshot
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.TokenBonusAction3
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Fallback balance when the preferences file has no "INT_KEY" entry yet, so a first run starts
 * with zero tokens.
 */
private const val ZERO = 0
class IndianaQuickDraw : AppCompatActivity() {

    /**
     * Kept so anonymous listeners, where this means the listener itself, can still pass the
     * activity along.
     */
    private val activity: IndianaQuickDraw = this
    private val layoutId = R.layout.indianaquickdraw
    /**
     * Index in the lotto_choices array that stands for this screen; it is preselected in onCreate
     * and also handed to LotteryHelper whenever an item is picked.
     */
    private val defaultSpinnerPosition = 62

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // rewardButton must be bound before loadRewardedAd runs, since both load callbacks write
        // rewardButton.isEnabled and an unset lateinit property would throw.
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy; each play that spends a token starts it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        Ball07 = findViewById(R.id.Ball07)
        Ball08 = findViewById(R.id.Ball08)
        Ball09 = findViewById(R.id.Ball09)
        Ball10 = findViewById(R.id.Ball10)

        MobileAds.initialize(this)

        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also {
            it.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = it
            // Preselects this screen's own entry; the selection listener is only attached later,
            // in onStart.
            spinner.setSelection(defaultSpinnerPosition)
        }

        val preferenceFile: SharedPreferences = getSharedPreferences("tokenCount", 0)
        // Mode 0 is MODE_PRIVATE. The same file holds both the token balance and the review
        // countdown.
        tokenCount = preferenceFile.getInt("INT_KEY", ZERO)
        // The review countdown starts at 11 and drops by one on every play press. Once it is below
        // zero, onStart shows the review prompt, so on a fresh install the twelfth press arms it
        // (11 minus 12 is -1).
        adReviewCount = preferenceFile.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    lateinit var tokenText: TextView
    /**
     * A public field, so the companion addTokens, which receives the activity, can read and
     * overwrite it directly; every writer here saves the new value under "INT_KEY" as well.
     */
    @JvmField var tokenCount: Int = 0
    private var adReviewCount: Int = 0
    private lateinit var mediaPlayer: MediaPlayer

    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    private lateinit var Ball07: TextView
    private lateinit var Ball08: TextView
    private lateinit var Ball09: TextView
    private lateinit var Ball10: TextView

    /**
     * Every press counts down adReviewCount, whether or not a token is left; only a press with at
     * least one token plays the sound, schedules the balls and spends a token.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // The base snapshot uses a delay of 50 and the nine copies below differ only in
            // delayMillis. scheduleBallUpdate therefore runs ten times, at 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600, with the gaps widening toward the end.
            val tenBallSnapshot = TenBallSnapshot(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, Ball07, Ball08, Ball09, Ball10, 50)
            val updateAfter100Seconds = tenBallSnapshot.copy(delayMillis = 100)
            val updateAfter150Seconds = tenBallSnapshot.copy(delayMillis = 150)
            val updateAfter200Seconds = tenBallSnapshot.copy(delayMillis = 200)
            val updateAfter300Seconds = tenBallSnapshot.copy(delayMillis = 300)
            val updateAfter400Seconds = tenBallSnapshot.copy(delayMillis = 400)
            val updateAfter500Seconds = tenBallSnapshot.copy(delayMillis = 500)
            val updateAfter800Seconds = tenBallSnapshot.copy(delayMillis = 800)
            val updateAfter1100Seconds = tenBallSnapshot.copy(delayMillis = 1100)
            val updateAfter1600Seconds = tenBallSnapshot.copy(delayMillis = 1600)

            tenBallSnapshot.scheduleBallUpdate()
            updateAfter100Seconds.scheduleBallUpdate()
            updateAfter150Seconds.scheduleBallUpdate()
            updateAfter200Seconds.scheduleBallUpdate()
            updateAfter300Seconds.scheduleBallUpdate()
            updateAfter400Seconds.scheduleBallUpdate()
            updateAfter500Seconds.scheduleBallUpdate()
            updateAfter800Seconds.scheduleBallUpdate()
            updateAfter1100Seconds.scheduleBallUpdate()
            updateAfter1600Seconds.scheduleBallUpdate()

            val preferenceFile: SharedPreferences = getSharedPreferences("tokenCount", 0)
            val editor = preferenceFile.edit()
            // The decrement comes before the label and the stored value are written, so both show
            // the new balance, for example 3 tokens becoming 2.
            tokenCount--
            tokenText.text =
                String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            // apply writes in the background, and meanwhile the screen relies on the in-memory
            // tokenCount.
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val preferenceFile: SharedPreferences = getSharedPreferences("tokenCount", 0)
        val editor = preferenceFile.edit()
        // Runs on both branches, so presses with an empty balance also bring the review prompt
        // closer.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Holds at most one loaded ad that has not been shown yet; null means nothing is ready to
     * show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that the next onStart retries; onStart clears it before retrying.
     */
    private var adLoadFailed = false
    lateinit var rewardButton: Button

    /**
     * With an ad ready, it is shown and TokenBonusAction3(this, 1) receives the reward. Otherwise
     * the tap only starts a new load, and the user taps again once onAdLoaded enables the button.
     */
    fun rewardButtonPressed(view: View){
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusAction3(this, 1))
        } else {
            loadRewardedAd()
        }
    }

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
                // Attaching the callback here means each loaded ad starts loading its successor
                // after it is dismissed or fails to show.
                rewardedAd?.setFullScreenContentCallback(IndianaQuickDrawCallback(this@IndianaQuickDraw))
            }
        })
    }

    /**
     * productIndex picks from the main offering's products: 0 and 1 are the packs that
     * PurchaseCallback turns into 10 and 25 tokens.
     */
    private fun purchaseTokens (productIndex: Int){
        var identifier = ""
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                val main = offerings.main
                // No main offering means there are no products to pick from, so the user sees an
                // error toast instead.
                if (main == null) {
                    Toast.makeText(this@IndianaQuickDraw, resources.getString(R.string.error_no_offerings_string), Toast.LENGTH_LONG).show()
                    return
                }
                val list = main.products
                identifier = list[productIndex].qonversionID
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@IndianaQuickDraw, error.description, Toast.LENGTH_LONG).show()
            }
        })
        // PurchaseCallback gets the activity twice, once as the toast context and once as the
        // target of addTokens.
        Qonversion.purchase(this, identifier, PurchaseCallback(productIndex, this, this))
    }
    fun btnBuyClicked10 (view: View){
        purchaseTokens(0)
    }
    fun btnBuyClicked25 (view: View){
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-read on every start, with the current value as fallback, so a balance changed while
        // this screen was stopped shows up on return.
        tokenCount = getSharedPreferences("tokenCount", 0).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is read in onCreate and lowered by play presses, and any negative value
        // shows ReviewPrompt on this start.
        if (adReviewCount < 0) {
            val preFab = ReviewPrompt(activity)
            preFab.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Attached after the preselection made in onCreate; LotteryHelper receives both the picked
        // position and defaultSpinnerPosition.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate, so it must not be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }



    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // The store address is built from packageName, so it follows the application id of the
        // installed build.
        val shareAppMessage =
            "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName

        // trimIndent drops the leading blank line, so the text begins with share_message, while
        // the blank line before the address stays.
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareAppMessage.trimIndent())

        // Package names passed to ShareChooserFactory along with the send intent and the chooser
        // title.
        val apps = (
            arrayOf(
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
        ).asList()

        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                sendIntent,
                getString(R.string.share_app_button_string),
                apps
            )
        )
    }

    class PurchaseCallback(
        private val productIndex: Int,
        private val context: IndianaQuickDraw,
        private val activity: IndianaQuickDraw): QonversionPermissionsCallback{
        /**
         * Only indices 0 and 1 grant tokens, 10 and 25 respectively; any other index shows nothing
         * and adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0){
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (productIndex == 1){
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    companion object{
        /**
         * Adds amount to the in-memory balance, refreshes tokenText and saves the result under
         * "INT_KEY", so 4 tokens plus a 25 pack gives 29. tokenText must already be bound, so ctx
         * must have run onCreate.
         */
        fun addTokens(ctx: IndianaQuickDraw, amount: Int) {
            val preferenceFile: SharedPreferences = ctx.getSharedPreferences("tokenCount", 0)
            val editor = preferenceFile.edit()
            ctx.tokenCount = ctx.tokenCount + amount
            ctx.tokenText.text =
                String.format(ctx.getString(R.string.token_string), ctx.tokenCount)
            editor.putInt("INT_KEY", ctx.tokenCount)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IndianaQuickDrawCallback(private val activity: IndianaQuickDraw) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabling first keeps the button off until onAdLoaded enables it for the next ad.
            // loadRewardedAd is private, but this nested class can still call it.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With rewardedAd cleared, a later tap in rewardButtonPressed loads a new ad instead
            // of reaching this one.
            activity.rewardedAd = null
        }
    }
}
