/*
 * Runs one lottery screen: the play button spends a token to animate six ball views, while a
 * rewarded ad and two Qonversion purchases add tokens. The balance and a review countdown sit in
 * the "tokenCount" shared preferences under INT_KEY and AD_REVIEW_KEY. Other screens holding the
 * same file and key share this balance. onCreate loads both values, onStart rereads the balance,
 * and each change saves at once. Rewarded ads cycle through loadRewardedAd and
 * MichiganLuckyForLifeListener. A failed load disables the button and sets adLoadFailed, which
 * onStart checks to retry.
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
import app.tokens.MichiganLuckyForLifeProductCallback
import app.tokens.TokenBonusAction2
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MichiganLuckyForLife : AppCompatActivity() {
    /**
     * Mirrors INT_KEY in preferences; it is public so the purchase callback and other helpers
     * given this activity can change it.
     */
    @JvmField var tokens: Int = 0
    lateinit var tokenText: TextView
    /**
     * Starts from the stored value or 11 and drops by one per play press; onStart shows the review
     * prompt once it goes below zero.
     */
    private var adReviewCounter: Int = 0
    /**
     * Holds the ready ad; it is null before loading, after a failed load and once an ad has been
     * shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared by the next onStart, which makes exactly one new load
     * attempt per start.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var rewardButton: Button
    private val self = this
    /**
     * Spinner index preselected in onCreate and passed to LotteryHelper alongside each chosen
     * position.
     */
    private val defaultChoice = 99
    private val layoutId = R.layout.michiganluckyforlife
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
         * Adds the given count, updates the label and saves the total, keeping the field, the
         * screen and the preferences equal. Mode 0 is the value of MODE_PRIVATE.
         */
        fun MichiganLuckyForLife.addTokens(adTokensAdded: Int) {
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

        // The SDK is started before the first rewarded request below.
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
            // The selection is made before onStart attaches the listener, so choosing a lottery is
            // handled only after the screen starts.
            spinner.setSelection(defaultChoice)
        }

        // On a first run both keys are missing, giving 0 tokens and a countdown of 11.
        with(getSharedPreferences("tokenCount", zeroValue)) {
            tokens = getInt("INT_KEY", zeroValue)
            adReviewCounter = getInt("AD_REVIEW_KEY", 11)
            tokenText = findViewById(R.id.token_text)
            tokenText.text = String.format(getString(R.string.token_string), tokens)
        }
    }

    /**
     * With no tokens only the toast is shown. The review countdown is decremented and saved on
     * every press either way.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten copies share the six ball views and change only the delay: 50, 100, 150, 200,
            // 300, 400, 500, 800, 1100 and 1600 ms. Each copy schedules its own draws.
            val ballController = LuckyForLifeBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50L)
            val ballController100 = ballController.copy(delay = 100L)
            val ballController150 = ballController.copy(delay = 150L)
            val ballController200 = ballController.copy(delay = 200L)
            val ballController300 = ballController.copy(delay = 300L)
            val ballController400 = ballController.copy(delay = 400L)
            val ballController500 = ballController.copy(delay = 500L)
            val ballController800 = ballController.copy(delay = 800L)
            val ballController1100 = ballController.copy(delay = 1_100L)
            val ballController1600 = ballController.copy(delay = 1_600L)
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

            // One token is taken after scheduling and written back at once; from 1 the balance
            // goes to 0, and the next press gets only the toast.
            tokens -= 1
            val sharedPref = getSharedPreferences("tokenCount", zeroValue).edit()
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            sharedPref.putInt("INT_KEY", tokens)
            sharedPref.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Reached from both branches, so presses without tokens still move the review prompt
        // closer.
        val sharedPref = getSharedPreferences("tokenCount", zeroValue).edit()
        adReviewCounter -= 1
        sharedPref.putInt("AD_REVIEW_KEY", adReviewCounter)
        sharedPref.apply()
    }

    /**
     * Shows the ready ad with the bonus action and the amount 2. With no ad ready, it tries a load
     * instead, which can run while the button is enabled only if a previous ad exists.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.apply {
            show(this@MichiganLuckyForLife, TokenBonusAction2(this@MichiganLuckyForLife, 2))
        } ?: loadRewardedAd()
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the ad is dropped, the button is disabled, and the load restarts
            // when the screen next starts, repeating on each start for as long as it fails.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Each freshly loaded ad gets the listener that reloads after it closes, and the
            // button is enabled only here.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = MichiganLuckyForLifeListener(this@MichiganLuckyForLife)
            }

        })
    }

    /**
     * Choice 0 is the 10-token pack and choice 1 the 25-token pack. The index goes both to the
     * product lookup and to PurchaseCallback for crediting.
     */
    private fun purchaseTokens(choice: Int) {
        // set by the offerings callback once the product for this choice is known
        val productId = Ref.ObjectRef<String?>().apply { element = "" }
        val productIdCallback = MichiganLuckyForLifeProductCallback(productId, choice, this)
        Qonversion.offerings(productIdCallback)
        Qonversion.purchase(
            this@MichiganLuckyForLife,
            productId.element!!,
            PurchaseCallback(choice, this, this)
        )
    }

    /**
     * Turns a successful Qonversion purchase into tokens on this screen; context and activity
     * receive the same instance.
     */
    class PurchaseCallback(
        private val choice: Int,
        private val context: Context,
        private val activity: MichiganLuckyForLife,
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Only choices 0 and 1 credit tokens, 10 and 25; any other index finishes with no change.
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
     * The buy buttons differ only in the pack index they pass.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Rereads the balance, defaulting to the field, so credits saved while the screen was hidden
     * show up. It also retries a failed ad load and checks the review countdown.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // The flag is cleared before loading, so a new failure sets it again and the retry repeats
        // on the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCounter < 0) ReviewPrompt(this).show()
        // Attached on each start; a chosen position is sent with defaultChoice to LotteryHelper.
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
     * Frees the player created in onCreate; the play button relies on it until then.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends a plain-text share through the chooser built by ShareChooserFactory.
     */
    fun shareAppLink(view: View) {

        val shareChooserIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, this@MichiganLuckyForLife.getString(R.string.app_name))
            // The leading newline makes a blank first line that trimIndent removes, so
            // "\nmsg\n\nlink" ends up as "msg\n\nlink".
            putExtra(
                Intent.EXTRA_TEXT,
                ("\n" + this@MichiganLuckyForLife.getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + this@MichiganLuckyForLife.packageName).trimIndent()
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
        // These fifteen package names are passed as a list to createChooser along with the package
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

        this@MichiganLuckyForLife.startActivity(
            ShareChooserFactory.createChooser(
                this@MichiganLuckyForLife.packageManager, shareChooserIntent,
                this@MichiganLuckyForLife.getString(R.string.share_app_button_string),
                excludedPackages.toList()
            )
        )
    }

    /**
     * Restarts loading whenever an ad closes or cannot be shown. The button stays disabled until
     * onAdLoaded enables it again.
     */
    class MichiganLuckyForLifeListener(private val activity: MichiganLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Dropping the reference as soon as the ad appears stops the same ad from being shown
         * twice.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
