/*
 * Runs a three-ball draw screen that spends one stored token per play, and earns tokens from
 * rewarded ads and from two in-app purchase packs. The token balance and a review countdown both
 * live in the "tokenCount" preferences file. onCreate and onStart read them, and each spend,
 * purchase or play writes them back. loadRewardedAd fetches an ad that rewardButtonPressed shows,
 * and FullScreenCallback starts the next load after each showing. onStart also retries a failed ad
 * load, may show ReviewPrompt, and forwards spinner choices to LotteryHelper.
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
import app.ball.BallSet3Sep
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.animation.AnimatorComposerPick3
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.PennsylvaniaPick3ProductIdCallback
import app.tokens.TokenAwardCallbackThree
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PennsylvaniaPick3 : AppCompatActivity() {
    // Declare variables: tokenText and rewardButton.
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    // Declare variables for animated balls' views.
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView

    @JvmField var tokenCount: Int = 0
    /**
     * Countdown toward the in-app review prompt. onCreate loads it with a default of 11, every
     * play press lowers it by one, and onStart shows ReviewPrompt once it is below zero. From a
     * fresh install, the twelfth press takes it from 0 to -1, so the prompt appears on the next
     * start.
     */
    var adReviewCount: Int = 0
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Holds the single ad that is ready to show. It is null while loading, after a failed load,
     * and once the ad has been shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load; onStart clears it and then requests a new ad.
     */
    private var adLoadFailed = false

    // media player for success sound
    lateinit var mediaPlayer: MediaPlayer

    // variables for Launch Lotto activity
    private val selfRef: PennsylvaniaPick3 = this
    /**
     * Position this screen preselects in the spinner built from R.array.lotto_choices; it is also
     * passed to LotteryHelper with each selection.
     */
    private val spinnerSelection: Int = 173
    private val layoutId: Int = R.layout.pennsylvaniapick3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy; playButtonPressed starts it for each paid
        // draw.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Find balls' views.
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)

        // Ads configuration
        MobileAds.initialize(this)
        // rewardButton is bound above before this load starts, because both load callbacks toggle
        // the button.
        loadRewardedAd()

        // Configure Spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        // Get data from Shared Preferences
        val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Both counters share one file: INT_KEY holds the tokens (0 if absent) and AD_REVIEW_KEY
        // holds the review countdown (11 if absent).
        tokenCount = sharedPreferences.getInt("INT_KEY", DEFAULT_ZERO)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)

    }

    // function to launch game
    fun playButtonPressed(view: View){
        // Only a positive balance starts a draw; with 0 tokens the press shows toast_string and
        // spends nothing.
        if (tokenCount > 0){
            mediaPlayer.start()
            // All ten sets share the three ball views and differ only in time, from 50 up to 1600,
            // split across two animate calls of five sets each.
            val initialBallAnimation = BallSet3Sep(Ball01,Ball02, Ball03, 50)
            AnimatorComposerPick3.animate(initialBallAnimation,
                initialBallAnimation.copy(time = 100),
                initialBallAnimation.copy(time = 150),
                initialBallAnimation.copy(time = 200),
                initialBallAnimation.copy(time = 300)
            )
            AnimatorComposerPick3.animate(initialBallAnimation.copy(time = 400),
                initialBallAnimation.copy(time = 500),
                initialBallAnimation.copy(time = 800),
                initialBallAnimation.copy(time = 1100),
                initialBallAnimation.copy(time = 1600)
            )

            val lottoSharedPref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val lottoEditor = lottoSharedPref.edit()

            // The in-memory count drops first, and then the label and INT_KEY are updated to
            // match, so a balance of 1 becomes 0 in all three places.
            tokenCount -= 1
            tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)

            lottoEditor.putInt("INT_KEY",tokenCount).apply()
        }
        else{
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        // Runs on every press, paid or not, so pressing with no tokens still moves the review
        // countdown.
        val lottoSharedPref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val adReview = lottoSharedPref.edit()
        adReviewCount -= 1
        adReview.putInt("AD_REVIEW_KEY",adReviewCount).apply()
    }

    // show the rewarded ad, or load one if none is ready
    fun rewardButtonPressed(view: View) {
        // With no ad ready, the press only requests a new load and shows nothing.
        if (rewardedAd != null) {
            // The ad is shown with TokenAwardCallbackThree built from this activity and 3; the
            // showing makes FullScreenCallback clear rewardedAd.
            rewardedAd?.show(this, TokenAwardCallbackThree(this,3))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object :
            RewardedAdLoadCallback() {
            // A failed load disables the button and requests another on the next start. The button stays
            // off until a load succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Attaching FullScreenCallback here means each loaded ad triggers a fresh load once it
            // is dismissed or fails to show.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(FullScreenCallback(selfRef))
            }
        })
    }

    fun purchaseTokens(item: Int) {
        // The Ref is a mutable slot shared with the offerings callback, which also receives the
        // item index; Qonversion.purchase then reads the slot's element as the product id.
        val productIdRef = Ref.ObjectRef<String>()
        productIdRef.element = ""
        Qonversion.offerings(PennsylvaniaPick3ProductIdCallback(productIdRef, item, this))
        Qonversion.purchase(this, productIdRef.element!!, PurchaseCallback(item, this, this))
    }

    /**
     * index selects the pack: 0 adds 10 tokens, 1 adds 25, and any other value adds none. In the
     * calls shown here, context and pick are the same activity.
     */
    class PurchaseCallback(private val index: Int, private val context: PennsylvaniaPick3, private val pick: PennsylvaniaPick3) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                pick.addTokens(10)
            }
            if (index == 1) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                pick.addTokens(25)
            }
        }
    }
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    /**
     * This method is private, but PurchaseCallback can call it because a nested class can reach
     * its outer class's private members. Example: a balance of 3 plus the 25 pack shows and stores
     * 28.
     */
    private fun addTokens(tokensToBeAdded: Int) {
        val counterSharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val counterEditor = counterSharedPref.edit()

        tokenCount += tokensToBeAdded
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)

        counterEditor.putInt("INT_KEY", tokenCount).apply()
    }

    override fun onStart() {
        super.onStart()
        // Reloads the stored balance and keeps the in-memory value if the key is missing, so
        // changes made while the screen was stopped appear on return. tokenText was bound in
        // onCreate, which always runs first.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing in this class raises adReviewCount again, so once it is negative this check
        // passes on every later start.
        if (adReviewCount < 0) {
            val reviewManager = ReviewPrompt(this)
            reviewManager.show()
        }
        // Configure Spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is attached here, after onCreate set the adapter and preselected
        // spinnerSelection. It passes each chosen position together with spinnerSelection to
        // LotteryHelper.
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, selfRef)
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        })
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intentShare = Intent(Intent.ACTION_SEND).apply {
            this.type = "text/plain"
            this.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the leading blank line, so the text is share_message, then a blank
            // line, then the store link ending in this app's packageName.
            this.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n"
                    + "https://play.google.com/store/apps/details?id=" + packageName
                    ).trimIndent())
        }
        // Package names handed to ShareChooserFactory along with the intent and the chooser title.
        val packageNames = arrayOf(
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
        ).toList()
        val shareIntent = ShareChooserFactory.createChooser(packageManager, intentShare, getString(R.string.share_app_button_string), packageNames)
        startActivity(shareIntent)
    }

    companion object {
        /**
         * Fallback for INT_KEY when no token count has been stored yet.
         */
        const val DEFAULT_ZERO = 0
    }


    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class FullScreenCallback(private val activity: PennsylvaniaPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays disabled until onAdLoaded for the new ad enables it again.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the ad makes a later press of the reward button load a new ad instead of
            // showing this one again.
            activity.rewardedAd = null
        }
    }
}
