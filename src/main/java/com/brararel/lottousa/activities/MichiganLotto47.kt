/*
 * Runs one lottery screen: the play button spends a token to animate six ball views, while a
 * rewarded ad and two Qonversion purchases add tokens. The token balance and a review countdown
 * live in the "tokenCount" shared preferences under INT_KEY and AD_REVIEW_KEY. onCreate reads them
 * into fields, onStart rereads the balance, and each change writes the new value straight back.
 * Rewarded ads cycle: loadRewardedAd fills rewardedAd and enables the button, and
 * MichiganLotto47Listener clears it once shown and starts the next load after dismissal or a show
 * failure.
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
import app.ball.SixBallDelayedPanel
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
import androidx.appcompat.app.AppCompatActivity
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.tokens.MichiganLotto47ProductCallback
import app.tokens.TokenBonusClickListener2
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MichiganLotto47 : AppCompatActivity() {
    /**
     * Mirrors INT_KEY in shared preferences; it is public so the purchase callback and other
     * helpers handed this activity can change it.
     */
    @JvmField var tokens: Int = 0
    lateinit var tokenText: TextView
    /**
     * Counts down once per play press from a stored start of 11; once it is below zero, onStart
     * shows the review prompt.
     */
    private var adReviewCounter: Int = 0
    /**
     * Null while no ad is ready, which is what lets rewardButtonPressed tell whether to show an ad
     * or start a load.
     */
    private var rewardedAd: RewardedAd? = null
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var rewardButton: Button
    private val self = this
    /**
     * Spinner index preselected in onCreate and handed to LotteryHelper with every selection.
     */
    private val defaultChoice = 103
    private val layoutId = R.layout.michiganlotto47
    private lateinit var mediaPlayer: MediaPlayer

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView

    private companion object {
        const val zeroValue = 0

        /**
         * Adds to the balance, refreshes the label and persists the total, so the field, the
         * screen and the preferences stay in step. Passing 0 as the mode is the same value as
         * MODE_PRIVATE.
         */
        fun MichiganLotto47.addTokens(adTokensAdded: Int) {
            val sharedPref = getSharedPreferences("tokenCount", zeroValue).edit()
            tokens += adTokensAdded
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            sharedPref.putInt("INT_KEY", tokens)
            sharedPref.apply()
        }
    }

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
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // Initialised before the first load so the rewarded request below goes through a started
        // SDK.
        MobileAds.initialize(this)

        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
            // The selection is set here, before onStart attaches the listener that reacts to
            // choices.
            spinner.setSelection(defaultChoice)
        }

        // A fresh install has no keys, so the balance starts at 0 and the review countdown at 11.
        with(getSharedPreferences("tokenCount", zeroValue)) {
            tokens = getInt("INT_KEY", zeroValue)
            adReviewCounter = getInt("AD_REVIEW_KEY", 11)
            tokenText = findViewById(R.id.token_text)
            tokenText.text = String.format(getString(R.string.token_string), tokens)
        }
    }

    /**
     * Spending needs a positive balance; with 0 tokens only the toast appears. The review
     * countdown still drops on every press, so for example 12 presses from a fresh 11 reach -1.
     */
    fun playButtonPressed(view: View) {
        if (tokens > zeroValue) {
            mediaPlayer.start()
            // Ten controllers share the same six views and differ only in delay: 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600 ms. Each one schedules its own draws.
            val ballController = SixBallDelayedPanel(ball01, ball02, ball03, ball04, ball05, ball06, 50L)
            val ballController100 = ballController.copy(delayMillis = 100L)
            val ballController150 = ballController.copy(delayMillis = 150L)
            val ballController200 = ballController.copy(delayMillis = 200L)
            val ballController300 = ballController.copy(delayMillis = 300L)
            val ballController400 = ballController.copy(delayMillis = 400L)
            val ballController500 = ballController.copy(delayMillis = 500L)
            val ballController800 = ballController.copy(delayMillis = 800L)
            val ballController1100 = ballController.copy(delayMillis = 1_100L)
            val ballController1600 = ballController.copy(delayMillis = 1_600L)
            ballController.scheduleDraws()
            ballController100.scheduleDraws()
            ballController150.scheduleDraws()
            ballController200.scheduleDraws()
            ballController300.scheduleDraws()
            ballController400.scheduleDraws()
            ballController500.scheduleDraws()
            ballController800.scheduleDraws()
            ballController1100.scheduleDraws()
            ballController1600.scheduleDraws()

            // The balance drops after the draws are scheduled and is saved at once, so a balance
            // of 1 becomes 0 and the next press only shows the toast.
            tokens -= 1
            val sharedPref = getSharedPreferences("tokenCount", zeroValue).edit()
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            sharedPref.putInt("INT_KEY", tokens)
            sharedPref.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This runs on both branches, so the countdown drops even when no token was spent.
        val sharedPref = getSharedPreferences("tokenCount", zeroValue).edit()
        adReviewCounter -= 1
        sharedPref.putInt("AD_REVIEW_KEY", adReviewCounter)
        sharedPref.apply()
    }

    /**
     * If an ad is ready, it is shown with the bonus listener and the amount 2. Otherwise the press
     * only starts a new load.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.apply {
            show(
                this@MichiganLotto47,
                TokenBonusClickListener2(this@MichiganLotto47, 2)
            )
        } ?: loadRewardedAd()
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // After a failure the stale ad is cleared and the button stays usable, so the next
            // press requests a new load.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = true
            }

            // The full-screen callback is attached to each newly loaded ad, so every ad gets the
            // listener that reloads after it closes.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = MichiganLotto47Listener(this@MichiganLotto47)
            }

        })
    }

    /**
     * Choice 0 buys the 10-token pack and choice 1 buys the 25-token pack. The same choice goes to
     * both the product lookup and PurchaseCallback.
     */
    private fun purchaseTokens(choice: Int) {
        // set by the offerings callback once the product for this choice is known
        val productId = Ref.ObjectRef<String?>().apply { element = "" }
        val productIdCallback = MichiganLotto47ProductCallback(productId, choice, this)
        Qonversion.offerings(productIdCallback)
        Qonversion.purchase(
            this@MichiganLotto47,
            productId.element!!,
            PurchaseCallback(choice, this, this)
        )
    }

    /**
     * Credits tokens when Qonversion reports a completed purchase. context and activity are the
     * same activity instance, so the toasts and addTokens work on one screen.
     */
    class PurchaseCallback(
        private val choice: Int,
        private val context: Context,
        private val activity: MichiganLotto47,
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Only choices 0 and 1 add tokens, 10 and 25 respectively; any other value succeeds
         * without changing the balance.
         */
        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
            with(activity) {
                if (choice == 0) {
                    Toast.makeText(
                        context, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG
                    ).show()
                    addTokens(10)
                }
                if (choice == 1) {
                    Toast.makeText(
                        context, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG
                    ).show()
                    addTokens(25)
                }
            }
        }
    }

    /**
     * Both buy buttons call one helper and pass only the pack index.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Rereads the balance with the current field as the default, so tokens added while the screen
     * was away appear on return. The review check uses the counter as last set in memory.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adReviewCounter < 0) ReviewPrompt(this).show()
        // The listener is attached here rather than in onCreate; every selection passes its
        // position and defaultChoice to LotteryHelper.
        this.findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, pos: Int, id: Long
                ) {
                    LotteryHelper.launchLotteryActivity(pos, defaultChoice, self)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) = Unit
            }
    }

    /**
     * Releases the player created in onCreate; playButtonPressed must not run after this.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent and opens it through ShareChooserFactory.
     */
    fun shareAppLink(view: View) {

        val shareChooserIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, this@MichiganLotto47.getString(R.string.app_name))
            // trimIndent drops the blank first line that the leading newline creates, so
            // "\nmsg\n\nlink" becomes "msg\n\nlink".
            putExtra(
                Intent.EXTRA_TEXT,
                ("\n" + this@MichiganLotto47.getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + this@MichiganLotto47.packageName).trimIndent()
            )
        }
        val whatsAppPackageName = "com.whatsapp"
        val instagramPackageName = "com.instagram.android"
        val twitterPackageName = "com.twitter.android"
        val facebookMessengerPackageName = "com.facebook.orca"
        val twitterLitePackageName = "com.twitter.android.lite"
        val snapChatPackageName = "com.snapchat.android"
        val facebookLitePackageName = "com.facebook.lite"
        val facebookAppPackageName = "com.facebook.katana"
        val messengerLitePackageName = "com.facebook.mlite"
        val viberChatPackageName = "com.viber.voip"
        val tumblerAppPackageName = "com.tumblr"
        val skypePackageName = "com.skype.raider"
        val lineAppPackageName = "jp.naver.line.android"
        val telegramPackageName = "org.telegram.messenger"
        val gmailPackageName = "com.google.android.gm"
        // Fifteen package names, handed as a list to createChooser together with the package
        // manager.
        val excludedPackages: Array<String> = arrayOf(
            whatsAppPackageName,
            instagramPackageName,
            twitterPackageName,
            facebookMessengerPackageName,
            twitterLitePackageName,
            snapChatPackageName,
            facebookLitePackageName,
            facebookAppPackageName,
            messengerLitePackageName,
            viberChatPackageName,
            tumblerAppPackageName,
            skypePackageName,
            lineAppPackageName,
            telegramPackageName,
            gmailPackageName
        )

        this@MichiganLotto47.startActivity(
            ShareChooserFactory.createChooser(
                this@MichiganLotto47.packageManager, shareChooserIntent,
                this@MichiganLotto47.getString(R.string.share_app_button_string),
                excludedPackages.toList()
            )
        )
    }

    /**
     * Drives the reload half of the ad cycle: the button stays disabled until onAdLoaded enables
     * it for the next ad.
     */
    class MichiganLotto47Listener(private val activity: MichiganLotto47) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the field once the ad is on screen means a later press starts a load instead of
         * showing the same ad again.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
