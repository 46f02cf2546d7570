/*
 * Runs the four-ball Match 4 screen: each play spends one token and staggers ball reveals, and
 * tokens come from a rewarded ad or a purchase. It reads and writes the same "tokenCount"
 * preferences and keys as WashingtonLotto, so the balance and review countdown are shared between
 * the screens. The rewarded-ad cycle is a loop: a load enables the button,
 * WashingtonMatch4Callback disables it and loads again after the ad, and onStart retries a failed
 * load. Spinner choices are passed to LotteryHelper with this screen's default position.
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
import app.tokens.TokenBonusListener
import app.ball.BallRevealA

class WashingtonMatch4 : AppCompatActivity() {
    val layoutId: Int = R.layout.washingtonmatch4
    val self: WashingtonMatch4 = this
    /**
     * Position of this screen's entry in R.array.lotto_choices. onCreate preselects it, and the
     * spinner listener passes it with each chosen position.
     */
    val defaultChoice: Int = 214

    // Tracks how many tokens the user has
    @JvmField var tokens: Int = 0
    // A counter that tracks how many lotteries were checked by the user
    // Once it drops below zero, a review request is shown
    private var reviewCounter: Int = 0
    // AdMob rewarded ad unit ID
    val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    // Declare reference to reward ad
    var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so the next onStart retries. onStart clears it first, so only a new
     * failure sets it again.
     */
    private var adLoadFailed = false
    // Initialize Rewarded Ad button
    private lateinit var rewardButton: Button

    // Initialize the 4 animated TextViews
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    lateinit var tokenText: TextView
    /**
     * Created in onCreate and released in onDestroy; it starts once for each play that spends a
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

        // Load AdMob and reward ad
        MobileAds.initialize(this)
        // Starts the first ad request. The reward button state changes only when a load callback
        // runs.
        loadRewardedAd()

        //Menu with lotteries for the Spinner to dropdown
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        val adapter = ArrayAdapter.createFromResource(
                this, R.array.lotto_choices,
                R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Preselects this screen's entry. No listener is attached yet; onStart adds it.
        spinner.setSelection(defaultChoice)
        //This is Washington Match 4


        // Access the SharedPreferences for the token count and ad review interval
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Get token count and ad review interval, use 0 and 11 respectively as fallbacks
        tokens = prefs.getInt("INT_KEY", WashingtonMatch4.defaultValue)
        // Fallback 11 means twelve taps on play bring a fresh counter to -1, and the next onStart
        // then shows the review prompt.
        reviewCounter = prefs.getInt("AD_REVIEW_KEY", 11)

        // Display the number of tokens on startup
        tokenText = findViewById<View>(R.id.token_text) as TextView
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Spends one token per play: it starts the sound, schedules the reveals and saves the lower
     * balance. With none left it shows toast_string instead. Either way the review counter drops
     * by one and is saved.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            val config = BallRevealA(Ball01, Ball02, Ball03, Ball04, 50L)
            // Copies differ only in timeMillis, so the ten scheduleReveal calls below are spread
            // from 50 to 1600 ms, with gaps of 50, 50, 50, 100, 100, 100, 300, 300 and 500 ms.
            val config100 = config.copy(timeMillis = 100L)
            val config150 = config.copy(timeMillis = 150L)
            val config200 = config.copy(timeMillis = 200L)
            val config300 = config.copy(timeMillis = 300L)
            val config400 = config.copy(timeMillis = 400L)
            val config500 = config.copy(timeMillis = 500L)
            val config800 = config.copy(timeMillis = 800L)
            val config1100 = config.copy(timeMillis = 1100L)
            val config1600 = config.copy(timeMillis = 1600L)
            config.scheduleReveal()
            config100.scheduleReveal()
            config150.scheduleReveal()
            config200.scheduleReveal()
            config300.scheduleReveal()
            config400.scheduleReveal()
            config500.scheduleReveal()
            config800.scheduleReveal()
            config1100.scheduleReveal()
            config1600.scheduleReveal()

            val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Reached only when tokens > 0, so the balance stays at 0 or above. The label and the
            // saved value are updated with it.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens) // value to store
            editor.apply()
        }
        else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        // Decrement the ad review counter
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // The counter falls on every tap, including taps with no tokens, and is not reset here.
        reviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", reviewCounter) // value to store
        editor.apply()
    }

    // Function called when Rewarded Ad button is pressed
    fun rewardButtonPressed(view: View) {
        // Shows the loaded ad with TokenBonusListener, built from this screen and 5. Without a
        // loaded ad, the tap only requests one, and a later tap shows it.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusListener(this, 5))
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
                rewardedAd?.setFullScreenContentCallback(WashingtonMatch4Callback(this@WashingtonMatch4))
            }
        })
    }

    /**
     * Looks up the product at position index in the main offering and purchases it. The buttons
     * pass 0 for 10 tokens and 1 for 25, and an offerings error is shown as a toast.
     */
    fun purchaseTokens(index: Int) {
        var productId: String? = ""
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                productId = offerings.main?.products?.getOrNull(index)?.qonversionID
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@WashingtonMatch4, error.description, Toast.LENGTH_LONG).show()
            }
        })
        val product: String = productId!!

        // index is passed on as PurchaseCallback's amount. This screen serves both as the toast
        // context and as the screen credited with tokens.
        Qonversion.purchase(this, product, PurchaseCallback(index, this@WashingtonMatch4, this))
    }

    /**
     * Credits a completed purchase by index: amount 0 adds 10 tokens and amount 1 adds 25, each
     * with a toast. Other values add nothing, and errors only show their description.
     */
    class PurchaseCallback(
        private val amount: Int,
        private val activity: WashingtonMatch4,
        private val match: WashingtonMatch4) : QonversionPermissionsCallback {
        override fun onSuccess(updatedPermissions: MutableMap<String, QPermission>) {
            if (amount == 0) {
                Toast.makeText(activity, match.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(match, 10)
            }
            if (amount == 1) {
                Toast.makeText(activity, match.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(match, 25)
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
         * Raises the screen's balance, refreshes its label and saves the total. tokenText must
         * already be set by that screen's onCreate.
         */
        fun addTokens(activity: WashingtonMatch4, tokens: Int) {
            val editor = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokens += tokens
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            editor.putInt("INT_KEY", activity.tokens) // value to store
            editor.apply()
        }
    }

    /**
     * Each time the screen becomes visible, it reloads the shared balance, retries a failed ad
     * load, shows the review prompt once the counter is below zero and sets the spinner listener.
     */
    override fun onStart() {
        super.onStart()
        // The current in-memory balance is the fallback, so a missing key leaves it as it is.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Show the user a review request once the counter drops below zero
        if (reviewCounter < 0) ReviewPrompt(this@WashingtonMatch4).show()

        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Set after onCreate's setSelection. Every selection callback hands the position,
        // defaultChoice and this screen to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, this@WashingtonMatch4.defaultChoice, this@WashingtonMatch4.self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Releases the player from onCreate before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Shares a plain-text message with the app name as subject, followed by a store link built
     * from packageName. The chooser comes from ShareChooserFactory, limited to the listed
     * packages.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val txt: String = "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
        // trimIndent removes the blank first line that the leading newline creates, leaving
        // share_message, a blank line and the link.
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
    class WashingtonMatch4Callback(private val activity: WashingtonMatch4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the ad makes a later tap load a new ad instead of showing this one again.
            activity.rewardedAd = null
        }
    }
}
