/*
 * Runs a two-ball draw screen that spends the token balance stored under INT_KEY in the
 * "tokenCount" preferences file, the balance that PennsylvaniaMatch6Lotto also uses. onCreate
 * binds the views, begins the first rewarded-ad load and reads the balance and the review
 * countdown. onStart refreshes the balance, retries a failed load, may show the review prompt and
 * attaches the spinner listener that hands navigation to LotteryHelper. Tokens are spent in
 * playButtonPressed, offered through a rewarded ad with a TokenBonusActionC listener, and bought
 * through Qonversion, where PurchaseCallback credits them with addTokens.
 */
package com.brararel.lottousa.activities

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
import app.ball.TwoBallDisplay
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
import app.tokens.PennsylvaniaProductIdCallback
import app.tokens.TokenBonusActionC
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PennsylvaniaPick2 : AppCompatActivity() {
    companion object {
        /**
         * Doubles as the token threshold and as the default balance when INT_KEY is missing.
         */
        const val DEFAULT_INDEX = 0
        /**
         * Index 0 buys and credits 10 tokens, and index 1 buys and credits 25.
         */
        private const val PRODUCT_INDEX_10 = 0
        private const val PRODUCT_INDEX_25 = 1

        /**
         * Public, unlike the private helper in PennsylvaniaMatch6Lotto. It adds tokenAmount to the
         * in-memory count, shows it and stores that sum: 2 plus 25 stores 27 even if INT_KEY held
         * another value. tokenText must be bound first.
         */
        fun addTokens(pennsylvaniaPick2: PennsylvaniaPick2, tokenAmount: Int) {
            val prefs = pennsylvaniaPick2.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = prefs.edit()
            pennsylvaniaPick2.tokenCount += tokenAmount
            pennsylvaniaPick2.tokenText.text = String.format(
                pennsylvaniaPick2.getString(R.string.token_string),
                pennsylvaniaPick2.tokenCount
            )
            editor.putInt("INT_KEY", pennsylvaniaPick2.tokenCount)
            editor.apply()
        }
    }

    val layoutId: Int = R.layout.pennsylvaniapick2
    val self = this
    /**
     * Spinner position chosen on open and passed to LotteryHelper with every selection.
     */
    val defaultChoice = 174
    @JvmField var tokenCount = 0
    /**
     * Review countdown: it defaults to 11, drops by one on every play press and triggers the
     * prompt in onStart when negative; 12 presses take 11 to -1.
     */
    var adReviewCounter = 0
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    var rewardedAd: RewardedAd? = null
    /**
     * Raised by onAdFailedToLoad and lowered by onStart as it retries.
     */
    private var adLoadFailed = false
    lateinit var rewardButton: Button
    lateinit var mediaPlayer: MediaPlayer
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var tokenText: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Must be bound before loadRewardedAd, whose callbacks set this button's enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Selected while no listener is attached; onStart installs it later.
        spinner.setSelection(defaultChoice)
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = prefs.getInt("INT_KEY", DEFAULT_INDEX)
        adReviewCounter = prefs.getInt("AD_REVIEW_KEY", 11)
        // Bound after the balance read; onStart and addTokens write to it.
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View) {
        // A balance of 0 or less shows the toast and schedules no draw.
        if (tokenCount > DEFAULT_INDEX) {

            mediaPlayer.start()
            // Create the ball displays with different delays
            val ballStartAction = TwoBallDisplay(
                ball01, ball02, 50
            )

            // Create additional actions with slight variations
            val ballVariations = listOf(
                ballStartAction.copy(delayMillis = 100),
                ballStartAction.copy(delayMillis = 150),
                ballStartAction.copy(delayMillis = 200),
                ballStartAction.copy(delayMillis = 300),
                ballStartAction.copy(delayMillis = 400),
                ballStartAction.copy(delayMillis = 500),
                ballStartAction.copy(delayMillis = 800),
                ballStartAction.copy(delayMillis = 1100),
                ballStartAction.copy(delayMillis = 1600)

            )

            // Run all ball display updates
            ballStartAction.scheduleBallUpdates()
            ballVariations.forEach { it.scheduleBallUpdates() }

            // Store token count
            val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = prefs.edit()
            // One token per draw, deducted after scheduling: 5 becomes 4 on screen and in INT_KEY.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Store ad review counter
        val prefsAdCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editorAdCount = prefsAdCount.edit()
        adReviewCounter--
        editorAdCount.putInt("AD_REVIEW_KEY", adReviewCounter)
        editorAdCount.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // The reward listener is built from this activity and 3 and receives the earned-reward
            // event from show.
            rewardedAd!!.show(this, TokenBonusActionC(this, 3))
        } else {
            // Starts a load without showing anything; the button is re-enabled only by onAdLoaded.
            loadRewardedAd();
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load is retried on the next start, and the button stays disabled until one loads.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Hooks the ad's full-screen events to this activity so a spent ad triggers a
                // reload.
                rewardedAd?.fullScreenContentCallback =
                    PennsylvaniaPick2Callback(this@PennsylvaniaPick2)
            }
        })
    }

    /**
     * productId starts as an empty string in a shared box. PennsylvaniaProductIdCallback gets the
     * box, the index and this activity, and purchase reads the box right after offerings returns.
     */
    fun purchaseTokens(index: Int) {
        // Shared with the offerings callback
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(PennsylvaniaProductIdCallback(productId, index, this))
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(index, this, this))
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(PRODUCT_INDEX_10)
    }

    /**
     * context and activity are the same instance. onError toasts the description. onSuccess
     * matches the index against the two product constants, and any other value has no effect.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val context: PennsylvaniaPick2,
        private val activity: PennsylvaniaPick2
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == PRODUCT_INDEX_10) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 10)
            }
            if (productIndex == PRODUCT_INDEX_25) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 25)
            }
        }
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(PRODUCT_INDEX_25)
    }

    public override fun onStart() {
        super.onStart()
        // Falls back to the in-memory count if INT_KEY is absent, and picks up changes to the
        // shared balance made on other screens.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Tests the in-memory counter, which is set in onCreate and decremented by
        // playButtonPressed.
        if (adReviewCounter < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Attached on each start, after onCreate's setSelection. A freshly set listener can be
        // told of the current selection, which is the defaultChoice position on first open.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultChoice, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the leading blank line, leaving the message, a blank line and the
        // store link.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        )
        // Passed to createChooser together with the package manager, the intent and the chooser
        // title.
        val sharePackages = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager, intent, getString(R.string.share_app_button_string), sharePackages
            )
        )
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class PennsylvaniaPick2Callback(private val activity: PennsylvaniaPick2) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays off until a newly loaded ad enables it again.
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
