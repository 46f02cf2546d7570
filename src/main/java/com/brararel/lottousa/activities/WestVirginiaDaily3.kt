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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.TokenBonusAction
import app.tokens.WestVirginiaDaily3OfferingCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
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

/**
 * Screen for the three-ball draw. It shares the "tokenCount" preferences file and its keys with
 * WestVirginiaCash25, so both screens see one balance and one review countdown.
 */
class WestVirginiaDaily3 : AppCompatActivity() {

    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Loaded in onCreate. Play lowers it by one, and PurchaseCallback raises it by 10 or 25.
     */
    @JvmField var tokens = ZERO
    /**
     * Countdown to the review prompt, lowered on every play press whether or not a token was
     * spent.
     */
    private var adReviewCount = ZERO
    lateinit var tokenText: TextView
    private lateinit var ball1: TextView
    private lateinit var ball2: TextView
    private lateinit var ball3: TextView
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var rewardButton: Button

    private val host = this
    private val layoutId = R.layout.westvirginiadaily3
    /**
     * Spinner position for this screen in R.array.lotto_choices. It is also passed to
     * launchLotteryActivity with every selection.
     */
    private val initialSelection = 219


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Initialize UI components
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball1 = findViewById(R.id.Ball01)
        ball2 = findViewById(R.id.Ball02)
        ball3 = findViewById(R.id.Ball03)

        // Initialize Google Mobile Ads SDK and load necessary ads
        MobileAds.initialize(this)
        loadRewardedAd()

        // Setup Spinner with pre-defined choices and initial selection
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(initialSelection)

        // Retrieve SharedPreferences for token and ad review settings
        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Defaults to 0, so on a fresh install play only shows the toast.
        tokens = settings.getInt("INT_KEY", ZERO)
        // Defaults to 11. After twelve presses it reaches -1, and the next onStart shows the
        // review prompt.
        adReviewCount = settings.getInt("AD_REVIEW_KEY", 11)

        // Display initial token count
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Spends at most one token per press and never takes the balance below zero. Every press
     * counts toward the review prompt.
     */
    fun playButtonPressed(view: View) {
        // Animation logic that plays animations with delays for each ball
        if (tokens > ZERO) {
            mediaPlayer.start()
            val ball1Set = BallSet3Sep(ball1, ball2, ball3, 50)
            // Copies share the same three TextViews and differ only in time. The first five (50 to
            // 300) and the last five (400 to 1600) go to playTogether as two separate groups.
            val ball2Set = ball1Set.copy(time = 100)
            val ball3Set = ball1Set.copy(time = 150)
            val ball4Set = ball1Set.copy(time = 200)
            val ball5Set = ball1Set.copy(time = 300)
            val ball6Set = ball1Set.copy(time = 400)
            val ball7Set = ball1Set.copy(time = 500)
            val ball8Set = ball1Set.copy(time = 800)
            val ball9Set = ball1Set.copy(time = 1100)
            val ball10Set = ball1Set.copy(time = 1600)
            // Schedule the updates for all sets
            AnimatorComposerPick3.animate(ball1Set, ball2Set, ball3Set, ball4Set, ball5Set)
            AnimatorComposerPick3.animate(ball6Set, ball7Set, ball8Set, ball9Set, ball10Set)
            val tokenCountPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // Reached only when tokens > ZERO, so the stored balance stays at 0 or above through
            // this path.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            tokenCountPref.putInt("INT_KEY", tokens)
            tokenCountPref.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Outside the if, so an empty balance still counts toward the review prompt.
        val tokenCountPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCount--
        tokenCountPref.putInt("AD_REVIEW_KEY", adReviewCount)
        tokenCountPref.apply()
    }

    /**
     * When rewardedAd is null nothing is shown, and a new load starts instead.
     */
    fun rewardButtonPressed(view: View) {
        // Show the reward ad or load a new one if unavailable
        rewardedAd?.show(this, TokenBonusAction(this, 5))
            ?: loadRewardedAd()
    }

    fun loadRewardedAd() {
        RewardedAd.load(this, adUnitId,
            AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                // Drops the held ad and disables the button; the next start retries the load.
                // The retry reports back to a new object.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // The only place the reward button becomes enabled again.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.setFullScreenContentCallback(WestVirginiaDaily3Callback(this@WestVirginiaDaily3))
                }
            })
    }

    /**
     * The element holder is handed to the offerings callback with productIndex before the purchase reads
     * it.
     */
    fun purchaseProduct(productIndex: Int) {
        val sku = Ref.ObjectRef<String>().apply {
            element = ""  // Initialize with an empty string as a placeholder
        }
        Qonversion.offerings(
            WestVirginiaDaily3OfferingCallback(sku, productIndex, this)
        )
        Qonversion.purchase(
            this,
            sku.element!!,
            PurchaseCallback(productIndex, this, this)
        )
    }

    /**
     * Index 0 yields 10 tokens in PurchaseCallback.
     */
    fun btnBuyClicked10(view: View) =
        purchaseProduct(0)

    /**
     * Index 1 yields 25 tokens in PurchaseCallback.
     */
    fun btnBuyClicked25(view: View) =
        purchaseProduct(1)

    /**
     * host and activity receive the same instance at the only call site. Indexes other than 0 and
     * 1 add nothing.
     */
    class PurchaseCallback(private val productIndex: Int, private val host: WestVirginiaDaily3,
                           private val activity: WestVirginiaDaily3)
        : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(host,
                    activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(10)
            }
            if (productIndex == 1) {
                Toast.makeText(host,
                    activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(25)
            }
        }

        override fun onError(error: QonversionError) {
            Toast.makeText(host, error.description, Toast.LENGTH_LONG).show()
        }

        // Memory, label and storage are updated in that order, so the balance in use is current
        // before the asynchronous apply() completes.
        private fun addTokens(amount: Int) {
            val tokenCountPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokens += amount
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            tokenCountPref.putInt("INT_KEY", activity.tokens)
            tokenCountPref.apply()
        }
    }

    // onStart() is upcalled by the Android framework when Activity becomes visible for the user.
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Ask user to review the App.
        if (adReviewCount < 0) {
            // Nothing shown resets the countdown, so once negative the prompt appears on every
            // onStart.
            ReviewPrompt(this).show()
        }
        // Define the actions to take when an item is selected
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Replaced on every onStart, so only the latest listener is active.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, initialSelection, host)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }



    // Share App Link button
    fun shareAppLink(view: View) {
        // Create an intent with ACTION_SEND action
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"

        // Set the subject of the share intent
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // Build the content string using string resources and the package name
        val contentBuilder = StringBuilder("\n" + getString(R.string.share_message) + "\n\n")
            .append("https://play.google.com/store/apps/details?id=")
            .append(packageName)

        // Set the content as the extra text for the intent
        val text = contentBuilder.toString().trimIndent()
        // The link inside the text is built from packageName rather than a fixed id.
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)

        // Create a list of package names for specific apps
        val whiteListApps = listOf(
            "com.whatsapp", "com.instagram.android",
            "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr",
            "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )

        // Create the share chooser from the intent and the app list
        val filteredShareIntent = ShareChooserFactory.createChooser(this.packageManager, shareIntent, getString(R.string.share_app_button_string), whiteListApps)

        // Start the activity to share the link
        startActivity(filteredShareIntent)
    }

    companion object {
        /**
         * Serves as both the default balance and the lower bound for play.
         */
        private const val ZERO = 0
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WestVirginiaDaily3Callback(private val activity: WestVirginiaDaily3) : FullScreenContentCallback() {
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
}
