/*
 * Runs a six-ball lottery screen where each play spends one token, and tokens come from a rewarded
 * ad or an in-app purchase. The token balance and a review countdown are kept in the private
 * preferences file "tokenCount" under INT_KEY and AD_REVIEW_KEY. onCreate reads them,
 * playButtonPressed and addTokens write them, and onStart reads the balance again. Rewarded ads
 * run in a cycle: loadRewardedAd enables the button when an ad arrives, WashingtonLottoCallback
 * disables it and loads again after the ad closes or fails to show, and onStart retries a failed
 * load. Choosing a spinner entry passes its position to LotteryHelper.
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
import androidx.appcompat.app.AppCompatActivity
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.tokens.TokenRewardGroupThreeTask
import app.ball.SixBallSnapshotC

class WashingtonLotto : AppCompatActivity() {
    val layoutId: Int = R.layout.washingtonlotto
    val self: WashingtonLotto = this
    /**
     * Position of this screen's own entry in R.array.lotto_choices. onCreate preselects it, and
     * every spinner callback passes it along with the chosen position.
     */
    val defaultChoice: Int = 211
    // Track how many tokens the user has
    @JvmField var tokens: Int = 0
    // Counter for how many lottery numbers were checked
    // Once it drops below zero, a review request is shown
    private var reviewCounter: Int = 0
    // AdMob rewarded ad unit ID
    val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    // Declare reference to reward ad
    var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that onStart retries once. It is cleared before the retry, so a
     * later onStart starts a new load only if that retry also fails.
     */
    private var adLoadFailed = false
    // Initialize Rewarded Ad button
    private lateinit var rewardButton: Button

    // Initialize the 6 animated TextViews
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    lateinit var tokenText: TextView
    /**
     * Created in onCreate and released in onDestroy; it plays once for each play that spends a
     * token.
     */
    private lateinit var mediaPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Create animated TextViews
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)

        // Load AdMob and reward ad
        MobileAds.initialize(this)
        // Requests the first rewarded ad at once. The reward button keeps its layout state until
        // one of the load callbacks runs.
        loadRewardedAd()

        //Menu with lotteries for the Spinner to dropdown
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Preselects this screen's entry before any listener exists, because the listener is only
        // attached in onStart.
        spinner.setSelection(defaultChoice)

        // Access the SharedPreferences for the token count and ad review interval
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Get token count and ad review interval, use 0 and 11 respectively as fallbacks
        tokens = prefs.getInt("INT_KEY", defaultValue)
        // With the fallback of 11, a fresh install reaches -1 after twelve taps on play, and the
        // next onStart shows the review prompt.
        reviewCounter = prefs.getInt("AD_REVIEW_KEY", 11)

        // Display the number of tokens on startup
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Spends one token per play: it plays the sound, schedules the ball updates, then saves the
     * lower balance. With no tokens it only shows toast_string. In both cases the review counter
     * drops by one and is saved, so taps with an empty balance also count toward the review
     * prompt.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            val config = SixBallSnapshotC(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50L)
            // Each copy differs only in its delay, so the ten schedule calls below run at 50, 100,
            // 150, 200, 300, 400, 500, 800, 1100 and 1600 ms, with gaps that widen from 50 to 500
            // ms.
            val config100 = config.copy(delayMillis = 100L)
            val config150 = config.copy(delayMillis = 150L)
            val config200 = config.copy(delayMillis = 200L)
            val config300 = config.copy(delayMillis = 300L)
            val config400 = config.copy(delayMillis = 400L)
            val config500 = config.copy(delayMillis = 500L)
            val config800 = config.copy(delayMillis = 800L)
            val config1100 = config.copy(delayMillis = 1100L)
            val config1600 = config.copy(delayMillis = 1600L)
            config.scheduleBallUpdate()
            config100.scheduleBallUpdate()
            config150.scheduleBallUpdate()
            config200.scheduleBallUpdate()
            config300.scheduleBallUpdate()
            config400.scheduleBallUpdate()
            config500.scheduleBallUpdate()
            config800.scheduleBallUpdate()
            config1100.scheduleBallUpdate()
            config1600.scheduleBallUpdate()

            val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The balance is lowered only inside the tokens > 0 branch, so it never goes below 0
            // here. The field, the label and the saved value change together.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens) // value to store
            editor.apply()
        }
        else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        // Decrement the ad review counter
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // The counter keeps falling with every tap. onStart only tests whether it is below zero.
        reviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", reviewCounter) // value to store
        editor.apply()
    }

    // Function called when Rewarded Ad button is pressed
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenRewardGroupThreeTask(this, 4))
        }
        else loadRewardedAd()
    }

    // Function to load a reward ad
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(item: RewardedAd) {
                rewardedAd = item
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(WashingtonLottoCallback(this@WashingtonLotto))
            }
        })
    }

    /**
     * Looks up the product at position index in the main offering and starts a purchase with its
     * id. Index 0 and 1 match the 10-token and 25-token buttons, and an offerings error shows its
     * description in a toast.
     */
    fun purchaseTokens(index: Int) {
        var productId: String? = ""
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                productId = offerings.main?.products?.getOrNull(index)?.qonversionID
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@WashingtonLotto, error.description, Toast.LENGTH_LONG).show()
            }
        })
        val product: String = productId!!

        // index becomes PurchaseCallback's amount. This screen is passed twice: once as the toast
        // context and once as the screen that receives the tokens.
        Qonversion.purchase(this, product, PurchaseCallback(index, this@WashingtonLotto, this))
    }

    /**
     * Maps the purchase index to a token grant. Amount 0 adds 10 tokens and amount 1 adds 25, each
     * with its own toast, and any other value adds nothing. On error it only shows the message.
     */
    class PurchaseCallback(
        private val amount: Int,
        private val activity: WashingtonLotto,
        private val lotto: WashingtonLotto) : QonversionPermissionsCallback {
        override fun onSuccess(updatedPermissions: MutableMap<String, QPermission>) {
            if (amount == 0) {
                Toast.makeText(activity, lotto.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(lotto, 10)
            }
            if (amount == 1) {
                Toast.makeText(activity, lotto.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(lotto, 25)
            }
        }

        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    companion object {
        private const val defaultValue = 0

        /**
         * Adds tokens to the given screen's balance, refreshes its label and saves the new total.
         * tokenText is lateinit, so this works only after that screen's onCreate has run.
         */
        fun addTokens(activity: WashingtonLotto, tokens: Int) {
            val editor = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokens += tokens
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            editor.putInt("INT_KEY", activity.tokens) // value to store
            editor.apply()
        }
    }

    /**
     * Runs each time the screen becomes visible. It reloads the balance so tokens saved by another
     * screen appear, retries a failed ad load, checks the review counter and attaches the spinner
     * listener.
     */
    override fun onStart() {
        super.onStart()
        // The in-memory count is the fallback, so a missing key leaves the balance unchanged.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Show the user a review request once the counter drops below zero
        if (reviewCounter < 0) ReviewPrompt(this@WashingtonLotto).show()

        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Attached after onCreate's setSelection. Every selection callback forwards the chosen
        // position together with defaultChoice and this screen to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, defaultChoice, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text share with the app name as subject and a message followed by a store
     * link ending in packageName. ShareChooserFactory then builds a chooser limited to the listed
     * package names.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val txt: String = "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
        // trimIndent drops the blank first line made by the leading newline, so the text starts
        // with share_message, followed by one blank line and the link.
        sendIntent.putExtra(Intent.EXTRA_TEXT, txt.trimIndent())

        val whiteList: List<String> = arrayOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip",
            "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger",
            "com.google.android.gm").asList()
        val shareIntent = ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), whiteList)

        startActivity(shareIntent)
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WashingtonLottoCallback(private val activity: WashingtonLotto) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the field cleared, a tap while or after the ad shows starts a new load instead
            // of showing the same ad again.
            activity.rewardedAd = null
        }
    }
}
