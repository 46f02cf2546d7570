/*
 * Runs the draw screen for a four-ball game: each play with tokens left costs one token, starts a
 * sound and passes ten timed copies of one four-ball set to an animation runner. The balance is
 * kept in the private preferences file "tokenCount" under "INT_KEY". onCreate reads it, every
 * onStart rereads it, and every change writes it back together with the on-screen label. More
 * tokens come from a rewarded ad, loaded by loadRewardedAd and reloaded by the nested full-screen
 * listener, or from a Qonversion purchase of 10 or 25. A counter lowered on every play press makes
 * onStart show a review prompt once it falls below zero.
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
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.animation.AnimationRunner
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NorthCarolinaProductCallback
import app.tokens.TokenBonusTask
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

public class NorthCarolinaPick4 : AppCompatActivity() {

    private val layoutId = R.layout.northcarolinapick4  // (THIS WILL CHANGE WITH EACH NEW ACTIVITY)
    /**
     * Position of this game in R.array.lotto_choices; onCreate selects it, and the spinner
     * listener sends it with the chosen position.
     */
    private val spinnerSelection = 147;              // (THIS WILL CHANGE WITH EACH NEW ACTIVITY)
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    @JvmField var tokens = DEFAULT_VALUE
    /**
     * Presses left before the review prompt; it starts at 11 when "AD_REVIEW_KEY" is unset and
     * drops by one on each play press.
     */
    private var adReviewCount = 0
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised by a failed load; onStart lowers it and makes one more load attempt.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    /**
     * Refers to the activity inside the spinner listener object, where this would be the listener.
     */
    private val activity = this

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Adds num to the screen's balance, updates its label and saves the result with apply,
         * which writes asynchronously; a negative num subtracts, and no bounds are checked.
         */
        fun addTokens(pick4: NorthCarolinaPick4, num: Int) {
            val sharedPref = pick4.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            pick4.tokens += num
            pick4.tokenText.text = String.format(pick4.getString(R.string.token_string), pick4.tokens)
            editor.putInt("INT_KEY", pick4.tokens)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // The sound player is created once here and replayed on each play until onDestroy releases
        // it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this)

        // ... load an ad.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        // Both counters share this preferences file; on a first run the balance is 0 and the
        // review counter is 11.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)

    }

    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            // All ten sets wrap the same four views and differ only in time, from 50 up to 1600;
            // the runner gets the five lower times first, then the five higher ones.
            val ballSet1 = BallSet4(ball01View, ball02View, ball03View, ball04View, 50)
            val ballSet2 = ballSet1.copy(time = 100)
            val ballSet3 = ballSet1.copy(time = 150)
            val ballSet4 = ballSet1.copy(time = 200)
            val ballSet5 = ballSet1.copy(time = 300)
            val ballSet6 = ballSet1.copy(time = 400)
            val ballSet7 = ballSet1.copy(time = 500)
            val ballSet8 = ballSet1.copy(time = 800)
            val ballSet9 = ballSet1.copy(time = 1100)
            val ballSet10 = ballSet1.copy(time = 1600)

            AnimationRunner.animate(ballSet1, ballSet2, ballSet3, ballSet4, ballSet5)
            AnimationRunner.animate(ballSet6, ballSet7, ballSet8, ballSet9, ballSet10)

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // One token is taken after the animation starts, and the label and stored value are
            // updated together so that a later onStart reload matches.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
        else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This runs for every press, including those rejected for lack of tokens; starting from
        // 11, the twelfth press saves -1.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // If an ad is ready, it is shown with a reward task built from this screen and 3;
        // otherwise a new load starts, and the button turns back on only when onAdLoaded runs.
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenBonusTask(this,
                3
            ))
        }
        else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object: RewardedAdLoadCallback() {
            // On failure the ad is cleared, the button is disabled and a new load begins
            // on the next start. The button is re-enabled only when a load succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true

                // Each loaded ad gets its own listener, so its dismissal or failure to show
                // triggers the next load.
                rewardedAd?.setFullScreenContentCallback(PickFourRewardListener(this@NorthCarolinaPick4))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class PickFourRewardListener(private val activity: NorthCarolinaPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the reference once the ad is displayed forces the next press to load a new
            // ad rather than show this one again.
            activity.rewardedAd = null
        }
    }

    /**
     * One Ref holder is given to the offerings callback with the product index, then its element
     * is read as the product id for the purchase; it is set to an empty string first rather than
     * left null.
     */
    private fun purchaseTokens(productIndex: Int) {
        val productKey = Ref.ObjectRef<String?>()
        productKey.element = ""

        Qonversion.offerings(NorthCarolinaProductCallback(productKey, productIndex, this))

        Qonversion.purchase(this, productKey.element!!, PurchaseCallback(productIndex, this, this))
    }

    /**
     * Click handler from the layout; index 0 leads to the 10-token branch of PurchaseCallback,
     * while btnBuyClicked25 passes 1 for 25.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * purchaseTokens supplies the same screen as activity and as pick4: the first is the toast
     * context, the second provides resources and receives addTokens.
     */
    class PurchaseCallback(
            private val productIndex: Int,
            private val activity: NorthCarolinaPick4,
            private val pick4: NorthCarolinaPick4) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 grants 10 tokens and index 1 grants 25; other indices do nothing, and the
         * permissions map is ignored.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, pick4.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick4, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, pick4.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick4, 25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Each start rereads the balance, falling back to the in-memory value if the key is
        // absent, so changes saved by another screen using this file appear here.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The counter is never raised again in this class, so once it is negative every start
        // shows the prompt.
        if (adReviewCount < 0) {
            val review = ReviewPrompt(this)
            review.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // A fresh listener replaces the old one on each start; it forwards the chosen position,
        // this screen's index and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Releases the player built in onCreate before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(
                Intent.EXTRA_TEXT, ("\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        val suppoertedAppList = listOf("com.whatsapp",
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
        // The chooser factory is given the package manager, the intent, the chooser title and the
        // package list above.
        startActivity(ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), suppoertedAppList))
    }
}
