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
import app.ball.BallSet6Draw25
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.TokenCreditHandler
import app.tokens.WestVirginiaCash25ProductCallback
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
 * Screen for the six-ball draw. Its token balance is the same stored value that WestVirginiaDaily3
 * uses: both read and write the "tokenCount" preferences file under the same keys.
 */
class WestVirginiaCash25 : AppCompatActivity() {

    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Loaded from preferences in onCreate. Play lowers it by one, and PurchaseCallback raises it
     * by 10 or 25.
     */
    @JvmField var tokens = ZERO
    /**
     * Countdown to the review prompt. Every play press lowers it by one, whether or not a token
     * was spent.
     */
    private var adReviewCount = ZERO
    lateinit var tokenText: TextView
    private lateinit var ball1: TextView
    private lateinit var ball2: TextView
    private lateinit var ball3: TextView
    private lateinit var ball4: TextView
    private lateinit var ball5: TextView
    private lateinit var ball6: TextView
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var rewardButton: Button

    private val host = this
    private val layoutId = R.layout.westvirginiacash25
    /**
     * Position in R.array.lotto_choices that the spinner opens on. It is also passed to
     * launchLotteryActivity with every selection.
     */
    private val initialSelection = 217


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
        ball4 = findViewById(R.id.Ball04)
        ball5 = findViewById(R.id.Ball05)
        ball6 = findViewById(R.id.Ball06)

        // Initialize Google Mobile Ads SDK and load necessary ads
        MobileAds.initialize(this)
        loadRewardedAd()

        // Setup Spinner with pre-defined choices and initial selection
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // This runs before onStart attaches the item listener.
        spinner.setSelection(initialSelection)

        // Retrieve SharedPreferences for token and ad review settings
        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With no stored value the balance starts at 0, so the first play press only shows the
        // toast.
        tokens = settings.getInt("INT_KEY", ZERO)
        // With no stored value the countdown starts at 11. Twelve presses bring it to -1, and the
        // next onStart shows the review prompt.
        adReviewCount = settings.getInt("AD_REVIEW_KEY", 11)

        // Display initial token count
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Spends one token per draw and never lets the balance go below zero. Every press counts
     * toward the review prompt, even when no token is spent.
     */
    fun playButtonPressed(view: View) {
        // Animation logic that plays animations with delays for each ball
        if (tokens > ZERO) {
            mediaPlayer.start()
            val ball1Set = BallSet6Draw25(
                ball1, ball2, ball3,
                ball4, ball5, ball6, 50)
            // The ten sets differ only in time, with delays of 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600. copy() reuses the same six TextViews, so every set writes to the
            // same balls.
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
            ball1Set.scheduleUpdates()
            ball2Set.scheduleUpdates()
            ball3Set.scheduleUpdates()
            ball4Set.scheduleUpdates()
            ball5Set.scheduleUpdates()
            ball6Set.scheduleUpdates()
            ball7Set.scheduleUpdates()
            ball8Set.scheduleUpdates()
            ball9Set.scheduleUpdates()
            ball10Set.scheduleUpdates()
            val tokenCountPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // Decremented only inside the tokens > ZERO branch, so the stored balance stays at 0
            // or above along this path.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            tokenCountPref.putInt("INT_KEY", tokens)
            tokenCountPref.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val tokenCountPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        // This runs on both branches, so pressing with an empty balance still moves the review
        // prompt closer.
        adReviewCount--
        tokenCountPref.putInt("AD_REVIEW_KEY", adReviewCount)
        tokenCountPref.apply()
    }

    /**
     * A null rewardedAd skips showing anything and starts a new load instead.
     */
    fun rewardButtonPressed(view: View) {
        // Show the reward ad or load a new one if unavailable
        rewardedAd?.show(this, TokenCreditHandler(this, 5))
            ?: loadRewardedAd()
    }

    fun loadRewardedAd() {
        RewardedAd.load(this, adUnitId,
            AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                // Clears the held ad and disables the button so a press cannot reach a dropped ad.
                // Another load begins when the screen next starts, and its result comes back to
                // a new object.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // The reward button is enabled only here, once an ad is held.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.setFullScreenContentCallback(WestVirginiaCash25Callback(this@WestVirginiaCash25))
                }
            })
    }

    fun purchaseProduct(productIndex: Int) {
        // The holder is passed to the offerings callback together with productIndex. The purchase
        // below then reads its element value.
        val sku = Ref.ObjectRef<String>().apply {
            element = ""  // Initialize with an empty string as a placeholder
        }
        Qonversion.offerings(
            WestVirginiaCash25ProductCallback(sku, productIndex, this)
        )
        Qonversion.purchase(
            this,
            sku.element!!,
            PurchaseCallback(productIndex, this, this)
        )
    }

    /**
     * Index 0 is the product that PurchaseCallback maps to 10 tokens.
     */
    fun btnBuyClicked10(view: View) =
        purchaseProduct(0)

    /**
     * Index 1 is the product that PurchaseCallback maps to 25 tokens.
     */
    fun btnBuyClicked25(view: View) =
        purchaseProduct(1)

    /**
     * Both call sites pass the same activity as host and activity. Only indexes 0 and 1 add
     * tokens; any other index succeeds silently.
     */
    class PurchaseCallback(private val productIndex: Int, private val host: WestVirginiaCash25,
                           private val activity: WestVirginiaCash25)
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

        // Updates the in-memory balance first, then the label, then the stored value. A later play
        // press therefore sees the new amount even before apply() finishes writing.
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
            // No code here resets adReviewCount, so once it is negative the prompt is shown on
            // every onStart.
            ReviewPrompt(this).show()
        }
        // Define the actions to take when an item is selected
        val spinner = findViewById<Spinner>(R.id.spinner)
        // A new listener is built on every onStart and replaces the one set on the previous start.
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
        // The store link is built from packageName, so it follows whatever package the app is
        // installed under.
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
         * Used both as the default token balance and as the floor that play checks against.
         */
        private const val ZERO = 0
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WestVirginiaCash25Callback(private val activity: WestVirginiaCash25) : FullScreenContentCallback() {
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
