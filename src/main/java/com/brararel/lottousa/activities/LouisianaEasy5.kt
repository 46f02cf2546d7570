/*
 * Runs a five-ball draw screen whose plays cost tokens kept in the "tokenCount" SharedPreferences
 * file, shared as key INT_KEY. onCreate binds the views, starts a rewarded-ad load, fills the
 * spinner and reads the token balance and review counter. onStart rereads the balance, starts one
 * new ad load after a failure, may prompt for a review and hooks the spinner to LotteryHelper. A
 * play press spends one token and schedules ten FiveBallViews reveals with growing delays, and
 * every press lowers the review counter. A watched rewarded ad or a successful Qonversion purchase
 * of 10 or 25 tokens adds tokens back, the purchase through addTokens.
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
import app.ball.FiveBallViews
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
import app.tokens.LouisianaEasy5ProductCallback
import app.tokens.TokenBonusAction4
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class LouisianaEasy5 : AppCompatActivity() {

    /**
     * Public so that addTokens, which runs in the companion, can update it through an activity
     * reference; it mirrors INT_KEY.
     */
    @JvmField var tokenCount = 0
    /**
     * Loaded with a default of 11 and lowered on each play press; below zero, onStart shows the
     * review prompt, so the twelfth press is the one that triggers it.
     */
    private var adReviewCount = 0

    lateinit var tokenText: TextView
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    /**
     * One player for the whole activity, released in onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button

    /**
     * Holds the single loaded ad; cleared when it is shown, because a loaded ad can be shown only
     * once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Records a failed load so that onStart can retry it once.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Lets the anonymous spinner listener pass the activity rather than itself.
     */
    private val self = this
    private val layoutId = R.layout.louisianaeasy5
    /**
     * Spinner index preselected for this screen and given to LotteryHelper on every selection.
     */
    private val spinnerSelection = 79

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        // Looked up before loadRewardedAd, because the load callbacks enable or disable this
        // button.
        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View=findViewById(R.id.Ball01)
        ball02View=findViewById(R.id.Ball02)
        ball03View=findViewById(R.id.Ball03)
        ball04View=findViewById(R.id.Ball04)
        ball05View=findViewById(R.id.Ball05)

        MobileAds.initialize(this)

        // Adding the reward ad to the activity.
        loadRewardedAd()

        // Access the spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // Points the spinner at this screen's entry; the listener that reacts to selections is set
        // only in onStart.
        spinner.setSelection(spinnerSelection)

        // Retrieve saved tokens from SharedPreferences
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no saved value, the balance starts at 0.
        tokenCount = sharedPref.getInt("INT_KEY", 0)

        // Retrieve ad-review counter from SharedPreferences
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        // Retrieve the token text value
        tokenText = findViewById(R.id.token_text)
        val tokenCountString = getString(R.string.token_string)
        // The count fills the format placeholder of token_string.
        tokenText.text = tokenCountString.format(tokenCount)
    }


    fun playButtonPressed(view: View) {

        // With no tokens, the player only sees the toast; the review counter is still lowered
        // below.
        if (tokenCount > 0) {
            mediaPlayer.start()

            val animationDelays = listOf(
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 50L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 100L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 150L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 200L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 300L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 400L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 500L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 800L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 1100L),
                FiveBallViews(ball01View, ball02View, ball03View, ball04View, ball05View, 1600L)
            )

            // Ten FiveBallViews share the same five views and differ only in delay, from 50 ms to
            // 1600 ms; each is scheduled immediately.
            animationDelays.forEach { it.scheduleReveal() }

            // Update the token count and save it to shared preferences
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                // Spends one token and saves it in the same step; for example, 1 token becomes 0,
                // and the next press shows the toast.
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
        // Lowers the counter before saving it, on every press.
        tokenReviewCountEditor.putInt("AD_REVIEW_KEY", --adReviewCount)

        tokenReviewCountEditor.apply()
    }

    /**
     * Shows the loaded ad with TokenBonusAction4, built from this activity and 1, as the reward
     * handler; with no ad yet, it only starts a new load.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            val activityContext: Activity = this
            rewardedAd!!.show(activityContext, TokenBonusAction4(this, 1))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Loads one rewarded ad: success stores it, enables the button and attaches
     * LouisianaEasy5Listener; failure disables the button and sets adLoadFailed.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this, adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // The button stays disabled until onAdLoaded runs. A new load is started
                    // on the next start of the screen.
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // The listener needs the activity to clear the shown ad and load the next one.
                    rewardedAd?.fullScreenContentCallback = LouisianaEasy5Listener(this@LouisianaEasy5)
                }
            })
    }
    // Call this method to purchase tokens
    private fun purchaseTokens(tokenCount: Int) {
        // Holder for the product id, shared with the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        // Retrieve the product details from Qonversion
        Qonversion.offerings(LouisianaEasy5ProductCallback(productId, tokenCount, this))
        // Initiate the purchase flow
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(tokenCount, this, this))
    }

    /**
     * Passes selector 0, which PurchaseCallback maps to 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Passes selector 1, which PurchaseCallback maps to 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Uses the current field as the fallback, so the value shown matches storage after another
        // screen has saved under INT_KEY.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // Cleared first, so that only a new failure causes another retry.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            // Ask the user to review the app once the play counter has run out
            val reviewPrompt = ReviewPrompt(this)
            // Shown on each onStart while the counter stays negative, since nothing here resets
            // it.
            reviewPrompt.show()
        }
        // Access the spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        // Replaced on every start; selection changes are then passed on to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {

                // LotteryHelper gets both the picked position and this screen's index.
                LotteryHelper.launchLotteryActivity( pos, spinnerSelection, self )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing.
            }
        }
    }

    override fun onDestroy() {
        // Releases the player before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Shares a plain-text message through the chooser that ShareChooserFactory builds.
     */
    fun shareAppLink(view: View)
    {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The leading newline produces a blank first line that trimIndent removes, leaving the
        // message, a blank line and the store page address for packageName.
        intent.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // Package names passed to ShareChooserFactory with the intent and the chooser title.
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
        val chooserIntent = ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), favoriteApps)
        startActivity(chooserIntent)
    }

    /**
     * The constructor's tokenCount is the pack selector from purchaseTokens: 0 adds 10, 1 adds 25,
     * and other values add nothing.
     */
    private inner class PurchaseCallback(private val tokenCount: Int, private val self: LouisianaEasy5, private val parent: LouisianaEasy5) : QonversionPermissionsCallback {
    
        override fun onError(error: QonversionError) {
            // On error, the description is shown and the balance is left unchanged.
            val toast = Toast.makeText(self, error.description, Toast.LENGTH_LONG)
            toast.show()
        }
    
        override fun onSuccess(permissions: Map<String, QPermission>) {
    
            if (tokenCount == 0) {
                val toast = Toast.makeText(self, parent.getResources().getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                toast.show()

                // For example, a balance of 2 becomes 12.
                addTokens(parent, 10)
            }

            if (tokenCount == 1) {
                val toast = Toast.makeText(self, parent.getResources().getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                toast.show()

                // For example, a balance of 2 becomes 27.
                addTokens(parent, 25)
            }
        }
    }

    companion object {
        /**
         * Keeps the field, the label and INT_KEY in step by updating all three from the same sum.
         */
        private fun addTokens(self: LouisianaEasy5, tokenCount: Int) {
            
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
    class LouisianaEasy5Listener(private val activity: LouisianaEasy5) : FullScreenContentCallback() {
        /**
         * Being nested, it may touch the private button and load method of LouisianaEasy5.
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
