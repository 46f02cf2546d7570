/*
 * Runs a four-ball draw screen that spends tokens stored in SharedPreferences under the file name
 * "tokenCount". onCreate finds the views, starts a rewarded-ad load, fills the spinner and reads
 * the token and review counters. onStart then rereads the token balance, retries a failed ad load,
 * may show a review prompt and attaches the spinner listener that hands navigation to
 * LotteryHelper. Each play press spends one token and schedules ten delayed BallSet4 updates, and
 * every press counts down the review counter. Tokens are added back through a rewarded ad or
 * through a Qonversion purchase, whose success path calls addTokens with 10 or 25.
 */
package com.brararel.lottousa.activities

import android.app.Activity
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
import app.ball.BallSet4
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
import app.tokens.FiveGameTokenAward
import app.tokens.KentuckyPick4ProductCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class KentuckyPick4 : AppCompatActivity() {

    /**
     * Public field so that code holding the activity, such as addTokens in the companion, can read
     * and change the balance; onCreate and onStart load it from INT_KEY and each change here is
     * written back there.
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down once per play press and is stored under AD_REVIEW_KEY; it starts at 11 when
     * nothing is saved, so the twelfth press stores -1 and the next onStart shows the review
     * prompt.
     */
    private var adReviewCount = 0

    lateinit var tokenText: TextView
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    /**
     * Created once in onCreate and released in onDestroy; each paid press restarts the same sound.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button

    /**
     * Null until a load succeeds, and null again once the ad has been shown, because a loaded ad
     * is shown only once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that onStart starts exactly one new load.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Kept so that the listener object in onStart can pass the activity, because inside that
     * object this means the listener.
     */
    private val self = this
    private val layoutId = R.layout.kentuckypick4
    /**
     * The spinner position preselected in onCreate, and passed to LotteryHelper with each
     * selection.
     */
    private val spinnerSelection = 76

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        // Assigned before loadRewardedAd runs, because both load callbacks set its enabled state
        // and reading a lateinit field before assignment throws.
        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View=findViewById(R.id.Ball01)
        ball02View=findViewById(R.id.Ball02)
        ball03View=findViewById(R.id.Ball03)
        ball04View=findViewById(R.id.Ball04)

        MobileAds.initialize(/* context = */ this)

        // Adding the reward ad to the activity.
        loadRewardedAd()

        // Access the spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }
        // Selects this screen's own entry before onStart attaches the selection listener.
        spinner.setSelection(spinnerSelection)

        // Retrieve saved tokens from SharedPreferences
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Falls back to 0 when nothing has been saved, so a first run starts with no tokens.
        tokenCount = sharedPref.getInt("INT_KEY", 0)

        // Retrieve ad-review counter from SharedPreferences
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        // Retrieve the token text value
        tokenText = findViewById(R.id.token_text)
        val tokenCountString = getString(R.string.token_string)
        // token_string is used as a format pattern, with the count as its only argument.
        tokenText.text = tokenCountString.format(tokenCount)
    }


    fun playButtonPressed(view: View) {

        // At least one token is needed; with 0 only the toast shows, and the review counter below
        // still counts down.
        if (tokenCount > 0) {
            mediaPlayer.start()

            // Create a list of animation delays
            val animationDelays = listOf(
                BallSet4(ball01View, ball02View, ball03View, ball04View, 50L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 100L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 150L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 200L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 300L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 400L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 500L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 800L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 1100L),
                BallSet4(ball01View, ball02View, ball03View, ball04View, 1600L)
            )

            // Each of the ten BallSet4 objects gets the same four views and its own delay, from 50
            // ms up to 1600 ms, and all of them are scheduled here in list order.
            animationDelays.forEach { it.scheduleUpdate() }

            // Update the token count and save it to shared preferences
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                // The decrement, the label and the stored value change together, so with 3 tokens
                // both the screen and INT_KEY read 2 afterward; apply writes to disk in the
                // background.
                tokenCount--
                val tokenCountString = getString(R.string.token_string)
                tokenText.text = tokenCountString.format(tokenCount)
                putInt("INT_KEY", tokenCount)
                apply()
            }
        }
        else {
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val tokenReviewCountEditor = sharedPref.edit()
        // The prefix decrement lowers the field first and stores the new value; this runs on every
        // press, whether or not a token was spent.
        tokenReviewCountEditor.putInt("AD_REVIEW_KEY", --adReviewCount)

        // Commit the changes using apply()
        tokenReviewCountEditor.apply()
    }

    /**
     * With a loaded ad, shows it and passes FiveGameTokenAward, built from this activity and 1, as
     * the reward handler; otherwise it starts a new load, and the button is enabled when that load
     * succeeds.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            val activityContext: Activity = this
            rewardedAd!!.show(activityContext, FiveGameTokenAward(this, 1))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Requests one rewarded ad. On success it stores the ad, enables the button and attaches the
     * full-screen listener; on failure it leaves the button disabled and flags a retry for
     * onStart.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load( /* context = */
                this, /* adUnitId =*/ adUnitId,
                adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button stays disabled until a later load succeeds. The retry waits for the
                // next start of the screen.
                rewardButton.isEnabled = false
                // Try to load the reward ad again on the next start
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The listener keeps the activity so that it can clear rewardedAd and start a
                // reload when the ad closes.
                rewardedAd?.fullScreenContentCallback = KentuckyPick4Listener(this@KentuckyPick4)
            }
        })
    }

    // Call this method to purchase tokens
    private fun purchaseTokens(tokenCount: Int) {
        // Holder for the product id, shared with the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        // Retrieve the product details from Qonversion
        Qonversion.offerings(KentuckyPick4ProductCallback(productId, tokenCount, this))
        // Initiate the purchase flow
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(tokenCount, this, this))
    }

    /**
     * Selector 0 is read by PurchaseCallback.onSuccess as the 10-token pack.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Selector 1 is read by PurchaseCallback.onSuccess as the 25-token pack.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Rereads INT_KEY, using the current field as the fallback, so a balance saved elsewhere
        // under the same preferences is shown when the screen returns.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // The flag is cleared before loading, so a second failure sets it again for the next
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Ask the user to review the app once the play counter has run out
        if (adReviewCount < 0) {
            // The field changes only in onCreate and on play presses, so the prompt shows on each
            // onStart while the field stays below zero.
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        // Access the spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        // Attached here, after the selection made in onCreate; each start replaces the previous
        // listener.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {

                // Navigation is left to LotteryHelper, which gets the chosen position and this
                // screen's own index.
                LotteryHelper.launchLotteryActivity( pos, spinnerSelection, self )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing.
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent and starts the chooser that ShareChooserFactory returns.
     */
    fun shareAppLink(view: View)
    {
        // Specify the type of action and data type
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }

        // Put the subject
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // Put the content
        intent.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())

        // Get the list of favorite apps
        val favoriteApps = listOf(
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

        // Build the chooser intent for the share targets
        val chooserIntent = ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), favoriteApps)

        // Start the app chooser activity
        startActivity(chooserIntent)
    }

    /**
     * tokenCount here is a pack selector, not an amount: 0 adds 10 tokens, 1 adds 25, and any
     * other value adds nothing. self and parent are both given this activity.
     */
    private inner class PurchaseCallback(private val tokenCount: Int, private val self: KentuckyPick4, private val parent: KentuckyPick4) : QonversionPermissionsCallback {
    
        override fun onError(error: QonversionError) {
            // Shows the error description; the balance is not changed.
            val toast = Toast.makeText(self, error.description, Toast.LENGTH_LONG)
            toast.show()
        }
    
        override fun onSuccess(permissions: Map<String, QPermission>) {
    
            if (tokenCount == 0) {
                val toast = Toast.makeText(self, parent.getResources().getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                toast.show()

                // For example, a balance of 4 becomes 14.
                addTokens(parent, 10)
            }

            if (tokenCount == 1) {
                val toast = Toast.makeText(self, parent.getResources().getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                toast.show()

                // For example, a balance of 4 becomes 29.
                addTokens(parent, 25)
            }
        }
    }

    companion object {
        /**
         * Adds the amount to the field, refreshes the label and writes INT_KEY, so the value in
         * memory, on screen and in storage match. Being in the companion, it reaches the activity
         * only through self.
         */
        private fun addTokens(self: KentuckyPick4, tokenCount: Int) {
            
            val sharedPref = self.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val tokenCountEditor = sharedPref.edit()
            self.tokenCount += tokenCount
            val tokenCountString = self.getString(R.string.token_string)
            self.tokenText.text = tokenCountString.format(self.tokenCount)

            // Update the token count in shared preferences
            tokenCountEditor.putInt("INT_KEY", self.tokenCount)

            // Commit the changes using apply()
            tokenCountEditor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class KentuckyPick4Listener(private val activity: KentuckyPick4) : FullScreenContentCallback() {
        /**
         * As a nested class, it can set the private rewardButton and call the private
         * loadRewardedAd of the outer activity.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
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
