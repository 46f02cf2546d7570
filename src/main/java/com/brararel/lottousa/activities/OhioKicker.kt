/*
 * A lottery screen where stored tokens pay for animated draws of six number balls, and more tokens
 * come from rewarded ads or Qonversion purchases. The token balance and a review countdown live in
 * the "tokenCount" SharedPreferences file. onCreate reads both values; the play and purchase paths
 * write them back; onStart re-reads the balance and shows a review prompt once the countdown drops
 * below zero. One rewarded ad is loaded in onCreate, reloaded through OhioKickerListener after
 * each showing, and retried in onStart after a failed load. A spinner hands each selection to
 * LotteryHelper to open another lottery screen.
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
import app.ball.SixBallSet9
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.OhioKickerProductCallback
import app.tokens.TokenAwardListenerGroupOne
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OhioKicker : AppCompatActivity() {

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView

    /**
     * Current token balance, mirrored under "INT_KEY". Each change is followed by a tokenText
     * update and a preferences write.
     */
    @JvmField var tokens = 0
    /**
     * Plays left before the review prompt. It is stored under "AD_REVIEW_KEY", starts at 11 when
     * nothing is stored, and is allowed to go negative.
     */
    var adReviewCount = 0

    val layoutResId = R.layout.ohiokicker

    /**
     * Holds an ad only from a successful load until that ad is shown. rewardButtonPressed uses it
     * to choose between showing an ad and starting a load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart tries once more; onStart clears it before
     * reloading.
     */
    private var adLoadFailed = false

    lateinit var rewardButton: Button

    private lateinit var soundPlayer: MediaPlayer

    lateinit var tokenText: TextView

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private val activity: OhioKicker = this

    /**
     * Position selected in onCreate and passed to LotteryHelper with every later selection event.
     */
    private val spinnerDefaultIndex = 155

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(layoutResId)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // This must be assigned before loadRewardedAd runs, because both load callbacks write to
        // the button's enabled state.
        rewardButton = findViewById(R.id.rewardButton)

        soundPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)

        // Starts the first ad load. The button keeps its layout state until one of the callbacks
        // sets it.
        loadRewardedAd()

        // Spinner click listener
        val spinner: Spinner = findViewById(R.id.spinner)

        // Creating adapter for spinner
        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(
                this,
                R.array.lotto_choices,
                R.layout.spinner_list)

        // Drop down layout style
        adapter.setDropDownViewResource(R.layout.spinner_list)

        spinner.adapter = adapter

        // The selection is set here, while the item listener is only attached later in onStart.
        spinner.setSelection(spinnerDefaultIndex)

        val sharedPreferences_Objects: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        tokens = sharedPreferences_Objects.getInt("INT_KEY", 0)
        // With the default of 11, a fresh install reaches -1 after 12 presses, and the prompt then
        // appears at the next onStart.
        adReviewCount = sharedPreferences_Objects.getInt("AD_REVIEW_KEY", 11)

        tokenText= findViewById(R.id.token_text) // shows the total amount of tokens

        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Spends one token on a draw when the balance is positive and otherwise shows a toast. Either
     * way the review countdown drops by one, so presses without tokens also count toward the
     * prompt.
     */
    fun playButtonPressed(view: View) {

        if (tokens > 0) {
            soundPlayer.start()

            val delay = 50L
            val ballSet = SixBallSet9(ball01, ball02, ball03, ball04, ball05, ball06, delay)
            // With the first set at 50 ms, this makes ten scheduleDraws calls in all, at 50, 100,
            // 150, 200, 300, 400, 500, 800, 1100 and 1600 ms.
            val standardDelays = listOf(100L, 150L, 200L, 300L, 400L, 500L, 800L, 1100L, 1600L)

            // Each copy draws the balls again after a longer delay
            ballSet.scheduleDraws()
            standardDelays.forEach { d -> ballSet.copy(delay = d).scheduleDraws() }

            val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editorObjects = sharedPreferences.edit()
            tokens -= 1  // Subtract: Remove tokens when playing the lottery
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            // The balance is stored right after the decrement, so a fresh read in onStart sees the
            // spent token.
            editorObjects.putInt("INT_KEY", tokens) // Set the token value to the put int key.
            editorObjects.apply()
        } else {
            // don't have tokens
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // This is outside the if, so it runs on every press, including the toast case.
        val sharedPreferencesAdReview = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editorObjectsAds = sharedPreferencesAdReview.edit()
        adReviewCount -= 1  // Count down the plays until the review prompt
        editorObjectsAds.putInt("AD_REVIEW_KEY", adReviewCount)
        editorObjectsAds.apply()
    }

    /**
     * Shows the loaded ad with a TokenAwardListenerGroupOne built from this activity and 3. With
     * no ad loaded, a press only starts a new load, and the user must press again once it arrives.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            val listener: TokenAwardListenerGroupOne = TokenAwardListenerGroupOne(this, 3)

            rewardedAd?.show(this, listener)
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Each call builds a fresh AdRequest. The result arrives later through the callbacks, which
     * set rewardedAd, the button state and the retry flag.
     */
    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // After a failure, the next start loads again. The button stays disabled until a load
                // succeeds.
                override fun onAdFailedToLoad(
                    adError: LoadAdError,
                ) {

                    // Handle the error
                    rewardedAd = null
                    rewardButton.isEnabled = false

                    // Request a new ad on the next start if the previous one fails to load.
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // The qualified this is needed because the callback parameter has the same
                    // name as the field.
                    this@OhioKicker.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true

                    // Add a listener for ad events
                    this@OhioKicker.rewardedAd?.setFullScreenContentCallback(OhioKickerListener(this@OhioKicker))
                }
            })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class OhioKickerListener(private val activity: OhioKicker) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // The ad is cleared as soon as it appears, so a second press cannot show it again. The
            // reload waits until the ad is dismissed or fails to show.
            activity.rewardedAd = null
        }
    }

    /**
     * Wraps the product id in a Ref.ObjectRef so that OhioKickerProductCallback can write into it.
     * The purchase call reads sku.element right after offerings is requested, and the !! throws if
     * the value is null at that moment.
     */
    fun purchaseTokens(productIndex: Int) {
        // Shared with the offerings callback, which may set the product id
        val sku = Ref.ObjectRef<String?>()
        sku.element = ""
        Qonversion.offerings(OhioKickerProductCallback(sku, productIndex, this))
        Qonversion.purchase(this, sku.element!!, PurchaseCallback(productIndex, this, this))
    }

    /**
     * Both OhioKicker parameters receive the same instance. onSuccess maps productIndex 0 to 10
     * tokens and 1 to 25, and any other index adds nothing.
     */
    class PurchaseCallback constructor(private val productIndex: Int, private val activity: OhioKicker, private val lotteryActivity: OhioKicker) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, lotteryActivity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                // addTokens is private to OhioKicker, but this nested class can still call it.
                lotteryActivity.addTokens(10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, lotteryActivity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                lotteryActivity.addTokens(25)
            }
        }
    }

    /**
     * Adds to the in-memory balance, refreshes the label, then persists with apply, which writes
     * in the background.
     */
    private fun addTokens(token: Int) {
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editorObjects = sharedPreferences.edit()
        tokens += token
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        editorObjects.putInt("INT_KEY", tokens) // Set the token value to the put int key.
        editorObjects.apply() // Apply the changes
    }

    /**
     * Index 0 selects the 10-token branch in PurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 selects the 25-token branch in PurchaseCallback.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The in-memory value serves only as the default, so a balance stored by another screen
        // sharing "tokenCount", such as OhioLuckyForLife, takes precedence.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCount < 0){
            ReviewPrompt(this).show()
        }
        //perform action when the Spinner item is selected
        val spinner: Spinner = findViewById(R.id.spinner)
        // Reassigned on every onStart, replacing the earlier listener. Every selection event
        // passes both the chosen position and spinnerDefaultIndex to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefaultIndex, activity)
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity itself is destroyed.
        soundPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val playStoreAppLink = "https://play.google.com/store/apps/details?id=" + packageName
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the blank first line made by the leading "\n". For example,
            // "\nMsg\n\nlink" becomes "Msg\n\nlink": the message, an empty line, then the store
            // link.
            putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + playStoreAppLink).trimIndent())
        }
        val excludedPackages = listOf(
            "com.whatsapp",
            "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite",
            "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr",
            "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm"  )

        // The chooser is built by ShareChooserFactory from the send intent, the title string and
        // the 15 package names listed above.
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), excludedPackages))
    }

    companion object {
        @JvmField
        val INITIAL_VALUE = 0
    }
}
