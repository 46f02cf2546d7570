/*
 * Runs a four-ball draw screen where each play costs one token, keeping the balance under INT_KEY
 * and a play countdown under AD_REVIEW_KEY in the private "tokenCount" preferences. onCreate binds
 * the views, starts a rewarded-ad load and reads both counters; onStart then reloads the balance,
 * retries a failed ad load, may show ReviewPrompt and attaches the game spinner listener. Tokens
 * are added through the companion addTokens, which NewMexicoPick4PurchaseCallback calls after a
 * Qonversion purchase, while a shown rewarded ad reports to MixedGameTokenAward. The ad reference,
 * the reward button's enabled state and adLoadFailed are shared by the load callback,
 * NewMexicoPick4Callback and onStart.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import app.animation.AnimationRunner
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallSet4
import app.tokens.MixedGameTokenAward
import app.tokens.NewMexicoProductIdCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref.ObjectRef
import app.review.ReviewPrompt
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.share.ShareChooserFactory
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewMexicoPick4 : AppCompatActivity() {

    private val activity = this
    @JvmField var tokens: Int = ZERO
    /**
     * Plays left before ReviewPrompt shows; lowered by every play press and checked against zero
     * in onStart.
     */
    private var adReviewCount: Int = 0
    /**
     * Null means no ad is ready, and rewardButtonPressed then starts a load instead of showing.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart makes one new attempt.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Assigned in onCreate, so addTokens only works once onCreate has run.
     */
    lateinit var tokenText: TextView
    /**
     * Spinner position preselected in onCreate and passed to LotteryHelper with every selection.
     */
    private val spinnerDefault: Int = 137
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val layoutId: Int = R.layout.newmexicopick4

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        // Initialized before the first ad request made on the next line.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerDefault)

        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Missing keys give a balance of 0 and a countdown of 11, so twelve play presses bring the
        // countdown to -1.
        tokens = settings.getInt("INT_KEY", ZERO)
        adReviewCount = settings.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }
    @SuppressLint("SetTextI18n")
    fun playButtonPressed(view: View) {
        // At zero tokens the toast shows and nothing is deducted, but the countdown below still
        // drops.
        if (tokens > ZERO) {
            mediaPlayer.start()
            // With the copies below this gives ten steps at 50, 100, 150, 200, 300, 400, 500, 800,
            // 1100 and 1600, the gaps widening toward the end.
            val playPlayer = BallSet4(ball01, ball02, ball03, ball04, 50)
            AnimationRunner.animate(
                playPlayer, playPlayer.copy(time = 100), playPlayer.copy(time = 150),
                playPlayer.copy(time = 200), playPlayer.copy(time = 300)
            )
            AnimationRunner.animate(
                playPlayer.copy(time = 400), playPlayer.copy(time = 500), playPlayer.copy(time = 800),
                playPlayer.copy(time = 1100), playPlayer.copy(time = 1600)
            )
            // Deduct one token
            val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = settings.edit()
            // Example: 3 tokens become 2, shown at once and written with apply(), which saves
            // asynchronously.
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Count down to review app
        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = settings.edit()
        // Runs on every press and keeps falling past zero, since this activity never raises it.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // show() passes the earned reward to MixedGameTokenAward, built from this activity and
            // the count 3.
            rewardedAd?.show(activity, MixedGameTokenAward(this, 3))
        } else {
            // The button becomes usable again only when onAdLoaded runs.
            loadRewardedAd()
        }
    }

    // Use the mobile ads SDK to create a rewarded ad and load it with an ad request.
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // Retries on the next start. The button stays disabled until a load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
                override fun onAdLoaded(ad: RewardedAd) {
                    // Attaching the callback here makes every shown ad lead to the next load.
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.setFullScreenContentCallback(NewMexicoPick4Callback(this@NewMexicoPick4))
                }
            }
        )
    }

    // In-App Purchases with Qonversion
    // The arguments of addTokens() sets the value that will be increased.
    companion object {
        const val ZERO = 0
        /**
         * Example: a balance of 5 plus money 25 is shown and stored under INT_KEY as 30.
         */
        fun addTokens(view: NewMexicoPick4, money: Int) {

            val settings = view.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = settings.edit()
            view.tokens += money
            view.tokenText.text = view.getString(R.string.token_string).format(view.tokens)
            editor.putInt("INT_KEY", view.tokens)
            editor.apply()
        }
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewMexicoPick4Callback(private val activity: NewMexicoPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the used ad makes a later press start a load rather than show it again.
            activity.rewardedAd = null
        }
    }

    /**
     * The index comes from the buy buttons and goes to both callbacks; the purchase callback maps
     * 0 to 10 tokens and 1 to 25.
     */
    fun purchaseTokens(index: Int) {
        // A mutable holder shared with NewMexicoProductIdCallback; purchase() reads its element at
        // the moment it is called.
        val productId = ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(
            NewMexicoProductIdCallback(productId, index, this )
        )
        Qonversion.purchase(
            this,
            productId.element!!,
            NewMexicoPick4PurchaseCallback(index, this, this)
        )
    }

    // Depending on which button the user presses, it will increase the tokens by that amount
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The in-memory value is the fallback, so a balance written by another screen appears when
        // this one returns.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // One retry per start: the flag is cleared first and a new failure sets it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Ask for a review once the play countdown has run out
        if (adReviewCount < 0) {
            // Once below zero the countdown stays there, so this runs on every start.
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Replaced on each start; each selected position goes with spinnerDefault to
        // LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                LotteryHelper.launchLotteryActivity(
                    position, spinnerDefault,
                    activity
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                //nothing
            }
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line made by the leading newline; the link uses this
        // app's package name.
        val shareMessage = "\n${getString(R.string.share_message)}" +
                "\n\nhttps://play.google.com/store/apps/details?id=$packageName"
        shareMessage.trimIndent().also { shareLink ->
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
        }
        // Passed with the intent and chooser title to ShareChooserFactory.
        val packageNameArr = listOf(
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
        val shareChooserIntent =
            ShareChooserFactory.createChooser(packageManager, shareIntent,
                getString(R.string.share_app_button_string), packageNameArr)
        startActivity(shareChooserIntent)
    }
}
