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
import androidx.appcompat.app.AppCompatActivity
import app.ball.SixBallSnapshotC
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
import app.tokens.LottoTokenRewardDispatcherTwo
import app.tokens.OhioProductIdCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Silences deprecation warnings for the whole class.
 */
@Suppress("DEPRECATION")
class OhioClassicLotto : AppCompatActivity() {

    /**
     * Both counters are backed by the "tokenCount" preferences file, the same file and keys
     * NorthDakotaLuckyForLife uses, so tokens bought or spent on either screen show on both.
     */
    @JvmField var tokenCount = ZERO
    private var adReviewCount = ZERO
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button

    private companion object {
        const val ZERO = 0
        // This function is used for awarding tokens to the player.
        fun addTokens(context: OhioClassicLotto, tokensToAdd: Int) {
            // tokenText must already be set by onCreate. Example: 10 tokens plus a 10-token
            // purchase displays and stores 20; apply() persists it asynchronously.
            val sharedPreferences =
                context.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            context.tokenCount += tokensToAdd
            context.tokenText.text = String.format(context.getString(R.string.token_string), context.tokenCount)
            sharedPreferences.putInt("INT_KEY", context.tokenCount)
            sharedPreferences.apply()
        }
    }

    // Ad unit of the rewarded ad.
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Lets the anonymous ad and spinner callbacks reach the activity, since this inside them is
     * the callback object.
     */
    private val activity = this

    /**
     * Used as this screen's spinner position and passed with the selected index to
     * LotteryHelper.launchLotteryActivity.
     */
    private val lottoId = 152

    private val StringXmlLayout = R.layout.ohioclassiclotto

    // On create method which the app uses to initialize and assign all components on/off the start of the users' device.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(StringXmlLayout)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Needed before loadRewardedAd, whose callbacks toggle rewardButton.
        rewardButton = findViewById<Button>(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById<TextView>(R.id.Ball01)
        ball02 = findViewById<TextView>(R.id.Ball02)
        ball03 = findViewById<TextView>(R.id.Ball03)
        ball04 = findViewById<TextView>(R.id.Ball04)
        ball05 = findViewById<TextView>(R.id.Ball05)
        ball06 = findViewById<TextView>(R.id.Ball06)

        MobileAds.initialize(this)
        loadRewardedAd()

        // This code allows the spinner to function as a list of dropdown items
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter

        // Preselects this screen's own entry before onStart attaches the listener.
        spinner.setSelection(lottoId)

        // The code below marries the local variables above to their variable counterparts used in other functions.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A fresh install starts with no tokens.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        // The countdown starts at 11 and drops on each play press. The review prompt appears in
        // onStart after 12 presses, once the value reaches -1.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    // This function controls the main "play" button.
    fun playButtonPressed(listener: View) {
        // If the user has more than zero tokens, it plays the timed ball animation
        if (tokenCount > ZERO) {
            // Sound and ball updates run only when a token is spent.
            mediaPlayer.start()
            val sharedPreferences =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()

            // The base snapshot is scheduled first at 50 ms, then nine copies at 100 up to 1600
            // ms, for ten scheduleBallUpdate calls per play.
            val baseSnapshot = SixBallSnapshotC(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                50
            )
            val delays = listOf(
                100L, 150L, 200L, 300L, 400L, 500L, 800L, 1100L, 1600L
            )
            baseSnapshot.scheduleBallUpdate()
            delays.forEach { delay ->
                val snapshot = baseSnapshot.copy(delayMillis = delay)
                snapshot.scheduleBallUpdate()
            }
            // Take away a token and show the new value at the top of the screen.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPreferences.putInt("INT_KEY", tokenCount)
            sharedPreferences.apply()
            // This else statement is used for when the user doesn't have enough tokens to play.
        } else if (tokenCount < 1) {
            Toast.makeText(this@OhioClassicLotto, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Counted on every press, including refused plays without tokens.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount--
        sharedPreferences.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPreferences.apply()

    }

    // This function controls the reward button for viewing ads.
    fun rewardButtonPressed(listener: View) {
        // With no ad ready, the press only requests one; showing needs another press after it
        // loads.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LottoTokenRewardDispatcherTwo(this, 3))
        } else {
            loadRewardedAd()
        }
    }

    // This function fetches ads from Google ad mob to show users.
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // On failure the ad is dropped, the button disabled, and loading retried
                // on the next start. The button re-enables only in onAdLoaded.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // The loaded ad is stored and gets its full-screen callback before it can be
                // shown.
                override fun onAdLoaded(loadedRewardedAd: RewardedAd) {
                    rewardedAd = loadedRewardedAd
                    rewardButton.isEnabled = true
                    rewardedAd?.fullScreenContentCallback = OhioClassicLottoListener(activity)
                }
            }
        )
    }

    // Callback of a token purchase: on success it shows a message and adds the bought tokens.
    private class PurchaseCallback(
        private val index: Int,
        private val activity: OhioClassicLotto,
        private val lottoToken: OhioClassicLotto
    ) : QonversionPermissionsCallback {
        /**
         * Shows the error text; the token count is untouched.
         */
        override fun onError(error: QonversionError) {

            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * 0 adds 10 tokens and 1 adds 25, matching the two buy buttons. Other indices do nothing,
         * and permissions are ignored.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(
                    activity,
                    lottoToken.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                OhioClassicLotto.addTokens(lottoToken, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    activity,
                    lottoToken.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                OhioClassicLotto.addTokens(lottoToken, 25)
            }
        }
    }


    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class OhioClassicLottoListener(private val activity: OhioClassicLotto) : FullScreenContentCallback() {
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

    // This function allows for the purchase of the tokens and specifies what to do on error/success when purchasing.
    private fun purchaseTokens(productId: Int) {
        // productId is the 0 or 1 index; the looked-up product id is carried back through the
        // product holder.
        val product = Ref.ObjectRef<String>()
        product.element = ""
        Qonversion.offerings(OhioProductIdCallback(product, productId, this))

        // The below line of code calls to Qonversion and asks for the tokens that were selected
        Qonversion.purchase(this, product.element!!,
            PurchaseCallback(productId, this, this)
        )
    }

    // This function lets the users buy the 10 tokens product.
    fun btnBuyClicked10(listener: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(listener: View) {
        purchaseTokens(1)
    }

    // On start, the review prompt may be shown and the dropdown menu gets its listener.
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Nothing here resets the countdown, so once below zero the prompt is requested on each
        // start.
        if (adReviewCount < ZERO) {
            val manager = ReviewPrompt(this)
            manager.show()
        }
        // This section controls the dropdown menu to launch the selected activity lotto when dropdown item is clicked.
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Replaced on every onStart.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                index: Int,
                id: Long,
            ) {
                LotteryHelper.launchLotteryActivity(index, lottoId, activity)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    // This function calls a share button that allows the user to share a link with other android users on a variety of apps and saved contacts.
    fun shareAppLink(listener: View) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        }
        val preferredApps = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite",
            "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger",
            "com.google.android.gm"
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                intent,
                getString(R.string.share_app_button_string),
                preferredApps
            )
        )
    }
}
