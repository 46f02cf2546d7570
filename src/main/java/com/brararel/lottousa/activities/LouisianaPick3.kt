/*
 * Drives a three-ball lottery screen: a play press spends one token and animates three ball views,
 * a rewarded ad or one of two purchases adds tokens, and a spinner moves to other lottery screens.
 * The balance is held in tokens and mirrored in the "tokenCount" preferences under "INT_KEY".
 * onCreate and onStart read it, and playButtonPressed or addTokens rewrite it after each change.
 * loadRewardedAd stores the ad in rewardedAd; the nested LouisianaPick3Listener clears it when
 * shown and asks for a fresh ad when it is dismissed or fails, while a failed load is retried on
 * the next onStart. Play presses also count down a stored value that triggers a review prompt.
 */
package com.brararel.lottousa.activities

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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref.ObjectRef
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LouisianaPick3ProductIdCallback
import app.tokens.TokenBonusTask3
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class LouisianaPick3 : AppCompatActivity() {
    /**
     * Current balance, written back to preferences right after every change so the stored and
     * shown counts agree.
     */
    @JvmField var tokens = 0
    val layoutId: Int = R.layout.louisianapick3
    /**
     * Starts from the stored value, or 11 when none exists, and drops by one per play press. From
     * 11, the twelfth press reaches -1 and the following onStart shows the review prompt.
     */
    var adReviewCount = 0
    /**
     * Null until a load succeeds, and null again once the ad has been shown. It is private, yet
     * the nested listener below can set it, because nested classes see the outer class's private
     * members.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that onStart retries once and clears the flag.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var rewardButton: Button

    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Reference used inside the anonymous callbacks, where this would name the callback object
     * instead.
     */
    val activity: LouisianaPick3 = this
    /**
     * Spinner position set as the initial selection and handed to LotteryHelper with each choice.
     */
    val choiceIndex = 82

    companion object {
        /**
         * Increases the balance, relabels it and persists it. tokenText is assigned in onCreate,
         * so calling this before then throws. A balance of 5 plus 25 becomes 30 on screen and in
         * storage.
         */
        fun addTokens(pick: LouisianaPick3, tok: Int) {
            val pref = pick.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val prefEditor = pref.edit()
            pick.apply {
                tokens += tok
                tokenText.text = String.format(getString(R.string.token_string), tokens)
            }
            // The inner apply() is the Editor method, not the scope function, so the value is
            // committed.
            prefEditor.apply {
                putInt("INT_KEY", pick.tokens)
                apply()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)

        MobileAds.initialize(this)
        // rewardButton is already bound, which the load callbacks depend on.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
                this,
                R.array.lotto_choices,
                R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(choiceIndex)

        val pref = this.getSharedPreferences("tokenCount", MODE_PRIVATE)
        // 0 when no balance has been stored.
        tokens = pref.getInt("INT_KEY", 0)
        adReviewCount = pref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)

        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // An empty balance shows only the toast; nothing is animated or spent.
        if (tokens > 0) {
            mediaPlayer.start()
    
            // One base set at 50 plus nine copies that change only time, from 100 to 1600, go to
            // the composer in two batches of five: 50 to 300, then 400 to 1600.
            val balls = BallSet3Sep(
                ball01, ball02, ball03,
                50
            )
            AnimatorComposerPick3.animate(
                balls,
                balls.copy(time = 100),
                balls.copy(time = 150),
                balls.copy(time = 200),
                balls.copy(time = 300)
            )
            AnimatorComposerPick3.animate(
                balls.copy(time = 400),
                balls.copy(time = 500),
                balls.copy(time = 800),
                balls.copy(time = 1100),
                balls.copy(time = 1600)
            )
    
            val pref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val prefEditor = pref.edit()
            // Guarded by tokens > 0, so this never pushes the balance below zero.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            prefEditor.apply {
                putInt("INT_KEY", tokens)
                apply()
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
    
        // Counted for every press, including those refused for lack of tokens.
        val pref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val prefEditor = pref.edit()
        adReviewCount -= 1
        prefEditor.apply {
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }

    fun rewardButtonPressed(view: View) {
        // Shows the ad with TokenBonusTask3 built from this screen and 1. Without an ad it only
        // starts a load, and the button state changes when that load reports back.
        if (rewardedAd != null){
            rewardedAd?.show(this, TokenBonusTask3(this, 1))
        } else {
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
                    // Clears the ad and disables the button, then retries on the next
                    // start of the screen.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the error.
                        rewardedAd = null
                        rewardButton.setEnabled(false)
                        adLoadFailed = true
                    }
                    // The button is enabled only here, once a usable ad exists, and the nested
                    // listener then handles the ad's full-screen events.
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        rewardButton.setEnabled(true)

                        rewardedAd?.fullScreenContentCallback = LouisianaPick3Listener(activity)
                    }
                }
        )
    }

    /**
     * The offerings callback receives the key box, the index and this screen. The product id read
     * from the box then goes to purchase, whose callback credits 10 tokens for index 0 and 25 for
     * index 1.
     */
    private fun purchaseTokens(index: Int) {
        // Filled in by the offerings callback
        val key = ObjectRef<String?>()
        key.element = ""
        Qonversion.offerings(
            LouisianaPick3ProductIdCallback(
                key,
                index,
                this
            )
        )

        // The box holds a non-null value from the start, so !! fails only if the callback writes
        // null.
        val productId = key.element!!
        Qonversion.purchase(
                this,
                productId,
                LouisianaPick3PurchaseCallback(
                        index = index,
                        activity = this,
                        pick = this
                )
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Refreshes from storage on each start and falls back to the current field, so a balance
        // changed elsewhere is picked up.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if(adReviewCount < 0){
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // A new listener replaces the old one on every start.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, choiceIndex, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }
    }

    override fun onDestroy() {
        // Releases the player; no later call may use it.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // trimIndent removes the blank first line that the leading newline produces, so the text
        // begins with the share message, then a blank line, then the store address built from
        // packageName.
        val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                    Intent.EXTRA_TEXT,
                    (
                            "\n" + getString(R.string.share_message) + "\n\n" +
                                    "https://play.google.com/store/apps/details?id=" + packageName
                    ).trimIndent()
            )
        }

        // ShareChooserFactory gets the package manager, the send intent, a chooser title and a
        // fixed list of app package names.
        startActivity(
                ShareChooserFactory.createChooser(
                        packageManager,
                        shareIntent,
                        getString(R.string.share_app_button_string),
                        listOf(
                                "com.whatsapp", "com.instagram.android", "com.twitter.android",
                                "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
                                "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
                                "com.viber.voip", "com.tumblr", "com.skype.raider",
                                "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
                        )
                )
        )
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class LouisianaPick3Listener(private val activity: LouisianaPick3) : FullScreenContentCallback() {
        /**
         * Keeps the button off until the new load's onAdLoaded enables it again.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Dropping the reference makes the next rewardButtonPressed load a new ad instead of
         * showing this one again.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
