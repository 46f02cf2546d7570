/*
 * Runs a lottery play screen with six number views, where each play costs one token. The token
 * count is kept in the SharedPreferences file tokenCount under INT_KEY and is raised by addTokens
 * after a Qonversion purchase. A rewarded ad is loaded at creation and shown from the reward
 * button, and a failed load is retried on the next onStart. A second counter under AD_REVIEW_KEY
 * falls on each play press, and onStart shows a review prompt once it is below zero. onStart also
 * wires the lottery spinner, whose selections go to LotteryHelper.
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
import app.ball.LuckyForLifeBalls
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import app.tokens.LottoTokenRewardDispatcher
import app.tokens.RhodeIslandOfferingCallback
import app.tokens.DisposeUtil
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref

class RhodeIslandLuckyForLife : AppCompatActivity() {

    companion object {
        // Constants
        const val defaultValue: Int = 0

        // Adds bought tokens, shows the new count and stores it
        @JvmStatic
        fun addTokens(activity: RhodeIslandLuckyForLife, amount: Int) {
            // Uses the same file and key as onCreate, onStart and playButtonPressed, so the stored
            // count stays in step with the field. Example: 3 tokens plus amount 25 gives 28, which
            // is shown and stored.
            val editor = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokenCount += amount
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokenCount)
            editor.putInt("INT_KEY", activity.tokenCount)
            editor.apply()
        }
    }

    // 1. Configuration & Core
    private val activity = this
    /**
     * The spinner position selected at creation, and passed with every selection to
     * LotteryHelper.launchLotteryActivity.
     */
    private val spinnerIndex = 182
    private val layoutId = R.layout.rhodeislandluckyforlife

    // 2. Sound & Widgets
    lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    // 6 Ball Declarations
    lateinit var ball1: TextView
    lateinit var ball2: TextView
    lateinit var ball3: TextView
    lateinit var ball4: TextView
    lateinit var ball5: TextView
    lateinit var ball6: TextView

    // 3. Token Logic
    @JvmField var tokenCount: Int = 0
    /**
     * Countdown to the review prompt. It is loaded from preferences in onCreate, lowered on every
     * play press and checked in onStart.
     */
    var adReviewCount: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        rewardButton = findViewById(R.id.rewardButton)
        // playButtonPressed starts the player on each paid play, and onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Initialize 6 Balls
        ball1 = findViewById<TextView>(R.id.Ball01)
        ball2 = findViewById<TextView>(R.id.Ball02)
        ball3 = findViewById<TextView>(R.id.Ball03)
        ball4 = findViewById<TextView>(R.id.Ball04)
        ball5 = findViewById<TextView>(R.id.Ball05)
        ball6 = findViewById<TextView>(R.id.Ball06)

        // --- Ad Loading ---
        MobileAds.initialize(this)
        // onAdLoaded enables the reward button and onAdFailedToLoad disables it.
        loadRewardedAd()

        // --- Spinner Configuration ---
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
            // Selects this screen's own entry before onStart attaches the selection listener.
            spinner.setSelection(spinnerIndex)
        }

        // --- Token Setup ---
        val sharedPref = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokenCount = sharedPref.getInt("INT_KEY", defaultValue)
        // With the default of 11, a fresh install reaches -1 after 12 play presses, and from then
        // on onStart shows the review prompt.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)

        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    fun playButtonPressed(view: View) {
        // A count of zero or below takes the toast branch. Example: with 1 token a press plays and
        // leaves 0, and the next press only shows the toast.
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Trigger 6 Balls
            val draw1 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 50)
            val draw2 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 100)
            val draw3 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 150)
            val draw4 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 200)
            val draw5 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 300)
            val draw6 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 400)
            val draw7 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 500)
            val draw8 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 800)
            val draw9 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 1100)
            val draw10 = LuckyForLifeBalls(ball1, ball2, ball3, ball4, ball5, ball6, 1600)
            DisposeUtil.releaseAll(draw1, draw2, draw3, draw4, draw5)
            DisposeUtil.releaseAll(draw6, draw7, draw8, draw9, draw10)

            val sharedPref = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The new count is written back at once, so onStart's reread from preferences gives
            // the same value.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // This runs on every press, with or without tokens, so presses that only show the toast
        // also count toward the review prompt.
        val sharedPref = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Without a loaded ad a press only starts a new load, and the ad can be shown on a later
        // press once onAdLoaded has stored it.
        if (rewardedAd != null) {
            val rewardListener = LottoTokenRewardDispatcher(this, 4)
            rewardedAd?.show(this, rewardListener)
        } else {
            loadRewardedAd()
        }
    }

    // Ad Unit ID
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * onAdLoaded sets this and onAdFailedToLoad clears it, and rewardButtonPressed shows it only
     * when it is not null.
     */
    @JvmField var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(p0: RewardedAd) {
                rewardedAd = p0
                rewardButton.isEnabled = true
                // Each load yields a new RewardedAd, so the full-screen callback is attached again
                // to every ad that arrives.
                rewardedAd?.setFullScreenContentCallback(RhodeIslandLuckyForLifeListener(this@RhodeIslandLuckyForLife))
            }

            // On failure the button stays disabled and a new load is requested on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
        })
    }

    fun purchaseTokens(offeringIndex: Int) {
        // A mutable holder is handed to the offerings callback together with the index and this
        // activity, and purchase then reads element from that same holder.
        val offeringId = Ref.ObjectRef<String>()
        offeringId.element = ""

        Qonversion.offerings(RhodeIslandOfferingCallback(offeringId, offeringIndex, this))

        // The purchase callback gets the same index, which decides whether 10 or 25 tokens are
        // credited.
        Qonversion.purchase(this, offeringId.element!!, LuckyTokenPurchaseCallback(offeringIndex, this, this))
    }

    fun btnBuyClicked10(view: View) {
        // Index 0 is the 10-token pack in LuckyTokenPurchaseCallback.
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        // Index 1 is the 25-token pack in LuckyTokenPurchaseCallback.
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The in-memory count is only the fallback, so a stored value such as one written by
        // addTokens wins over the field.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            // The flag is cleared before reloading, so each start retries once, and a further
            // failure sets the flag again for the next start.
            adLoadFailed = false
            loadRewardedAd()
        }

        // This compares the in-memory counter, which is read from preferences only in onCreate and
        // then lowered by play presses.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)

        // The listener is replaced on every start, and each selection passes its position along
        // with spinnerIndex to LotteryHelper.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) { }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerIndex, activity)
            }
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy and must not be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading blank line, so the text starts with the share message, then
        // a blank line, then the store link built from packageName.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (
            "\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" +
                    packageName).trimIndent())

        // Package names passed to ShareChooserFactory with the base intent and the chooser title.
        val targetedShareIntents = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )

        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            targetedShareIntents
        )
        startActivity(chooserIntent)
    }
}
