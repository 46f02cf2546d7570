/*
 * Runs the draw screen for a three-ball game: each play with tokens left spends one token, plays a
 * sound and hands ten timed copies of one ball set to an animator. Tokens live in the private
 * preferences file "tokenCount" under "INT_KEY". They are loaded in onCreate, reloaded on every
 * onStart and written back after each change, so the field, the label and the stored value move
 * together. More tokens come from a rewarded ad or from a Qonversion purchase that adds 10 or 25;
 * the ad loads, shows and reloads through the load callback and the nested full-screen listener. A
 * play counter that drops below zero makes onStart show a review prompt.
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
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.animation.AnimatorComposerPick3
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NorthCarolinaPick3ProductCallback
import app.tokens.TokenRewardCallback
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

public class NorthCarolinaPick3 : AppCompatActivity() {

    private val layoutId = R.layout.northcarolinapick3  // (THIS WILL CHANGE WITH EACH NEW ACTIVITY)
    /**
     * Index of this game in R.array.lotto_choices; onCreate selects it, and the spinner listener
     * passes it along with the position the user picks.
     */
    private val spinnerSelection = 148;              // (THIS WILL CHANGE WITH EACH NEW ACTIVITY)
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    @JvmField var tokens = DEFAULT_VALUE
    /**
     * Plays left before the review prompt; it is read from "AD_REVIEW_KEY" with 11 on first run
     * and lowered by one on every press of the play button.
     */
    private var adReviewCount = 0
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load, so that the next onStart clears it and tries one more load.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    /**
     * Alias for the activity, used inside the spinner listener, where this would mean the listener
     * object.
     */
    private val activity = this

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Adds num to the given screen's balance, refreshes its label and stores the sum with
         * apply, which writes in the background; a negative num lowers the balance the same way,
         * and the sum is not clamped.
         */
        fun addTokens(pick3: NorthCarolinaPick3, num: Int) {
            val sharedPref = pick3.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            pick3.tokens += num
            pick3.tokenText.text = String.format(pick3.getString(R.string.token_string), pick3.tokens)
            editor.putInt("INT_KEY", pick3.tokens)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // One MediaPlayer is created per screen and reused for every play; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this)

        // ... load an ad.
        loadRewardedAd()


        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        // The same preferences file holds both counters, so a first run shows 0 tokens and a
        // review counter of 11.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)

    }


    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten copies of the same three views differ only in time, rising from 50 to 1600; they
            // go to the animator in two groups of five, the lower times first.
            val ballSet1 = BallSet3Sep(ball01View, ball02View, ball03View, 50)
            val ballSet2 = ballSet1.copy(time = 100)
            val ballSet3 = ballSet1.copy(time = 150)
            val ballSet4 = ballSet1.copy(time = 200)
            val ballSet5 = ballSet1.copy(time = 300)
            val ballSet6 = ballSet1.copy(time = 400)
            val ballSet7 = ballSet1.copy(time = 500)
            val ballSet8 = ballSet1.copy(time = 800)
            val ballSet9 = ballSet1.copy(time = 1100)
            val ballSet10 = ballSet1.copy(time = 1600)

            AnimatorComposerPick3.animate(ballSet1, ballSet2, ballSet3, ballSet4, ballSet5)
            AnimatorComposerPick3.animate(ballSet6, ballSet7, ballSet8, ballSet9, ballSet10)

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The token is spent after the animation starts; the label and the stored value change
            // in the same step, so a later onStart reload shows the same number.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
        else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs whether or not a token was spent, so presses with an empty balance also count
        // toward the review prompt; from 11, the twelfth press stores -1.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // With a loaded ad, show it with a reward callback given this screen and 3; otherwise
        // start a new load, and the button comes back on only if onAdLoaded runs.
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenRewardCallback(this, 3))
        }
        else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object: RewardedAdLoadCallback() {
            // A failed load disables the button, and each later start tries a new load
            // until one succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true

                // The listener is attached to each fresh ad, so its dismissal or show failure
                // starts the next load.
                rewardedAd?.setFullScreenContentCallback(PickThreeRewardListener(this@NorthCarolinaPick3))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class PickThreeRewardListener(private val activity: NorthCarolinaPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the reference once the ad is on screen makes a later press load a new ad
            // instead of showing this one again.
            activity.rewardedAd = null
        }
    }

    /**
     * The same Ref holder goes to the offerings callback together with the index, and its element
     * is then read as the product id for the purchase; it starts as an empty string rather than
     * null.
     */
    private fun purchaseTokens(productIndex: Int) {
        val productKey = Ref.ObjectRef<String?>()
        productKey.element = ""

        Qonversion.offerings(NorthCarolinaPick3ProductCallback(productKey, productIndex, this))

        Qonversion.purchase(this, productKey.element!!, PurchaseCallback(productIndex, this, this))
    }

    /**
     * Layout click handler; index 0 selects the 10-token branch of PurchaseCallback, and
     * btnBuyClicked25 passes 1 for the 25-token branch.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * purchaseTokens passes the same screen as both activity and pick3: one is the toast context,
     * the other supplies resources and receives addTokens.
     */
    class PurchaseCallback(
            private val productIndex: Int,
            private val activity: NorthCarolinaPick3,
            private val pick3: NorthCarolinaPick3) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Only indices 0 and 1 grant tokens, 10 and 25; the permissions map is not read, and any
         * other index does nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, pick3.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                 addTokens(pick3, 10)
             }
             if (productIndex == 1) {
                 Toast.makeText(activity, pick3.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                 addTokens(pick3, 25)
             }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the balance on each start, keeping the in-memory value if the key is absent, so
        // tokens changed by another screen that uses this preferences file show here.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Nothing in this class raises the counter again, so once it is negative the prompt is
        // shown on every start.
        if (adReviewCount < 0) {
            val review = ReviewPrompt(this)
            review.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is installed on every start and replaces the previous one; it hands the
        // picked position, this screen's index and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, activity)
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
        // The chooser factory gets the package manager, the intent, the chooser title and the
        // package list above.
        startActivity(ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), suppoertedAppList))
    }
}
