/*
 * Runs one lottery screen that spends tokens to animate six ball views, earns tokens from rewarded
 * ads and buys them through Qonversion. The token balance and a review countdown live in the
 * shared preferences file "tokenCount" under "INT_KEY" and "AD_REVIEW_KEY". Each token change
 * updates the field, the on-screen text and the stored value together. onStart reads the balance
 * again, so a value stored by other code is picked up. onCreate must run first, because it binds
 * the views that the ad callbacks, the play button and onStart write to. The rewarded ad goes
 * through load, show and reload, and the nested callback class clears the ad and starts each
 * reload.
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
import app.animation.AnimationSequencer
import app.ball.SixBallCashSet
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LotteryTokenBonusB
import app.tokens.MissouriProductIdCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MissouriCash4Life : AppCompatActivity() {

    @JvmField var tokens = defaultCount
    /**
     * Countdown of play presses before the review prompt. onCreate loads it with 11 as the
     * default, so from a fresh start the 12th press takes it to -1 and the next onStart shows
     * ReviewPrompt.
     */
    private var adReviewCount = 0

    /**
     * Index of this screen in R.array.lotto_choices. onCreate selects it, and the spinner listener
     * passes it to LotteryHelper.launchLotteryActivity along with each chosen position.
     */
    private val spinnerDefaultPosition = 114
    /**
     * Lets the anonymous spinner listener pass the activity, since this inside that object refers
     * to the listener.
     */
    private val self = this
    private val activityLayout = R.layout.missouricash4life

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    /**
     * tokenText and rewardButton are public and lateinit, and are bound only in onCreate.
     * addTokens, the ad load callbacks and the ad callback class all write to them, so none of
     * those may run before onCreate.
     */
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    companion object {
        const val defaultCount = 0

        // Adds purchased tokens and stores the new balance.
        @JvmStatic
        fun addTokens(activity: MissouriCash4Life, amount: Int) {
            // The field is updated first so the text and the stored int both show the new sum. For
            // example, a balance of 3 plus 10 shows and stores 13.
            val editor = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokens += amount
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityLayout)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Bound before loadRewardedAd runs below, because both load callbacks enable or disable
        // this button.
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy. It is started on each play press that
        // spends a token.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // Mobile Ads is initialised before the first rewarded load is requested.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // Only the selection is set here. The listener that reacts to selections is attached in
        // onStart.
        spinner.setSelection(spinnerDefaultPosition)

        // The balance and the review countdown both come from the same preferences file that
        // playButtonPressed and addTokens write.
        val sharedPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)

        tokens = sharedPrefs.getInt("INT_KEY", defaultCount)
        adReviewCount = sharedPrefs.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)

        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Spends one token per press when the balance is positive, and otherwise shows a toast. Every
     * press, whether or not it spent a token, also lowers the review countdown by one and stores
     * it.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // There are two animate calls of five SixBallCashSet each, on the same six views. The
            // trailing number rises 50, 100, 150, 200, 300, then 400, 500, 800, 1100, 1600.
            AnimationSequencer.animate(
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 50),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 100),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 150),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 200),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 300)
            )

            AnimationSequencer.animate(
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 400),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 500),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 800),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 1100),
                SixBallCashSet(ball01, ball02, ball03, ball04, ball05, ball06, 1600)
            )

            // The balance drops only in this branch, so this method never takes it below zero. For
            // example, 1 becomes 0, and the next press shows the toast instead.
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()

        } else {
            // TOAST FOR NOT ENOUGH TOKENS
            val text = R.string.toast_string
            val duration = Toast.LENGTH_LONG

            val toast = Toast.makeText(this, text, duration)
            toast.show()
        }
        // Number of generate button clicks until review popup is triggered.
        val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        // Lowered on every press, including presses refused for lack of tokens.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * If an ad is held, it is shown with a LotteryTokenBonusB built from this activity and 2. If
     * none is held, another load is requested so a later press can show one.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, LotteryTokenBonusB(this, 2))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Holds the loaded ad from onAdLoaded until onAdShowedFullScreenContent. Null means no ad is
     * ready.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and cleared by onStart, which then retries the load.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Each call starts a new request. The result arrives in the callback, not as a return value.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load disables the button and loads again on the next start, so the button is
            // enabled only while an ad is held.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Storing the ad, enabling the button and attaching MissouriCash4LifeCallback here
            // routes this ad's show, dismiss and failure events back to the activity.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(MissouriCash4LifeCallback(this@MissouriCash4Life))
            }
        })
    }

    /**
     * index selects the offer. On success, 0 credits 10 tokens and 1 credits 25; any other value
     * shows and credits nothing.
     */
    private fun purchaseTokens(index: Int) {
        // This holder is passed to MissouriProductIdCallback together with index.
        // Qonversion.purchase below reads whatever element holds when it is called.
        val productID = Ref.ObjectRef<String>()
        productID.element = ""

        Qonversion.offerings(MissouriProductIdCallback(productID, index, this))

        Qonversion.purchase(this, productID.element!!,
            object : QonversionPermissionsCallback {
                // A failed purchase only shows the error text and leaves the balance unchanged.
                override fun onError(error: QonversionError) {
                    Toast.makeText(this@MissouriCash4Life, error.description, Toast.LENGTH_LONG)
                        .show()
                }

                override fun onSuccess(permissions: Map<String, QPermission>) {
                    if (index == 0) {
                        Toast.makeText(
                            this@MissouriCash4Life,
                            resources.getString(R.string.bought_10_tokens),
                            Toast.LENGTH_LONG
                        ).show()
                        addTokens(this@MissouriCash4Life, 10)
                    }

                    if (index == 1) {
                        Toast.makeText(
                            this@MissouriCash4Life,
                            resources.getString(R.string.bought_25_tokens),
                            Toast.LENGTH_LONG
                        ).show()
                        addTokens(this@MissouriCash4Life, 25)
                    }
                }
            })
    }

    /**
     * Click handler that buys offer index 0, the 10-token offer.
     */
    fun btnBuyClicked10(view: View) {
        val i = 0
        purchaseTokens(i)
    }

    /**
     * Click handler that buys offer index 1, the 25-token offer.
     */
    fun btnBuyClicked25(view: View) {
        val i = 1
        purchaseTokens(i)
    }

    /**
     * Runs on every return to the screen. It reloads the balance, keeping the current field if no
     * value is stored, retries a failed ad load, checks the review countdown and reattaches the
     * spinner listener.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The check uses the in-memory field, which only onCreate loads and playButtonPressed
        // lowers.
        if (adReviewCount < 0) {
            val loanFactory = ReviewPrompt(this)
            loanFactory.show()
        }

        // Set on every onStart, so each call replaces the previous listener.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefaultPosition, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                //Do nothing
            }
        }
    }

    override fun onDestroy() {
        // Released before super.onDestroy. The player must not be used after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // Builds a plain-text send intent with the app name as subject and the share message
        // followed by a store link built from this package name.
        val appPackageName = packageName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading blank line made by the first "\n", so the text becomes the
        // message, one empty line, then the link.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, (
                "\n${getString(R.string.share_message)}\n\n" +
                    "https://play.google.com/store/apps/details?id=" +
                    appPackageName
            ).trimIndent()
        )

        // Package names passed unchanged to ShareChooserFactory.createChooser, along with the chooser
        // title.
        val lines = listOf(
            "com.whatsapp", // WhatsApp
            "com.instagram.android", // Instagram
            "com.twitter.android", // Twitter
            "com.facebook.orca", // FB Messenger
            "com.twitter.android.lite", // Twitter Lite
            "com.snapchat.android", // Snapchat
            "com.facebook.lite", // Facebook Lite
            "com.facebook.katana", // Facebook
            "com.facebook.mlite", // Messenger Lite
            "com.viber.voip", // Viber
            "com.tumblr", // Tumblr
            "com.skype.raider", // Skype
            "jp.naver.line.android", // Line
            "org.telegram.messenger", // Telegram
            "com.google.android.gm" // Gmail
        )

        // The chooser built from the package manager, the send intent, the title and the package
        // list is started directly.
        val shareDialog = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            lines
        )
        startActivity(shareDialog)
    }

    /**
     * One instance, bound to the activity, is attached to each newly loaded ad in onAdLoaded.
     */
    class MissouriCash4LifeCallback(private val activity: MissouriCash4Life) : FullScreenContentCallback() {
        /**
         * Dismissal and a failure to show both disable the button and start a new load. Only the
         * next onAdLoaded enables the button again.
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
            // Clearing the reference as soon as the ad shows means a later press starts a new load
            // instead of showing the same ad again.
            activity.rewardedAd = null
        }
    }
}
