/*
 * A lottery screen where tokens buy animated draws of six balls through LuckyForLifeBalls, with
 * more tokens earned from rewarded ads or bought through Qonversion. It shares the "tokenCount"
 * SharedPreferences file, with its "INT_KEY" balance and "AD_REVIEW_KEY" countdown, with other
 * lottery screens. onStart therefore re-reads the balance each time the screen returns, then
 * retries a failed ad load and shows a review prompt once the countdown is negative. Ad state
 * moves from a load in onCreate, to showing on a button press, to a reload from
 * OhioLuckyForLifeListener. Spinner selections go to LotteryHelper to switch screens.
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
import app.ball.LuckyForLifeBalls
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
import app.tokens.LotteryTokenBonusB
import app.tokens.OhioLuckyForLifeProductCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OhioLuckyForLife : AppCompatActivity() {

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView

    /**
     * In-memory token balance. Every change also rewrites "INT_KEY" and the tokenText label.
     */
    @JvmField var tokens = 0
    /**
     * Countdown to the review prompt, loaded with 11 as the fallback. It keeps decreasing past
     * zero with each press.
     */
    var adReviewCount = 0

    val layoutResId = R.layout.ohioluckyforlife

    /**
     * Non-null only from a successful load until the ad appears on screen.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that onStart starts a single retry.
     */
    private var adLoadFailed = false

    lateinit var rewardButton: Button

    private lateinit var soundPlayer: MediaPlayer

    lateinit var tokenText: TextView

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private val activity: OhioLuckyForLife = this

    /**
     * Initial spinner position, also passed to LotteryHelper on every selection.
     */
    private val spinnerDefaultIndex = 154

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(layoutResId)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Found before the first load, since both load callbacks change this button's enabled
        // state.
        rewardButton = findViewById(R.id.rewardButton)

        soundPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)

        // The first ad request is sent here; the reward button's state is settled only when a
        // callback arrives.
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

        // Set before any item listener exists, because the listener is attached in onStart.
        spinner.setSelection(spinnerDefaultIndex)

        val sharedPreferences_Objects: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        tokens = sharedPreferences_Objects.getInt("INT_KEY", 0)
        // Starting at 11, the twelfth press takes this to -1, and onStart then shows the prompt.
        adReviewCount = sharedPreferences_Objects.getInt("AD_REVIEW_KEY", 11)

        tokenText= findViewById(R.id.token_text) // shows the total amount of tokens

        tokenText.text = String.format(getString(R.string.token_string), tokens)

    }

    /**
     * With a positive balance, plays the sound, schedules the draws and spends one token. With
     * none, it shows a toast. The review countdown drops by one in both branches.
     */
    fun playButtonPressed(view: View) {

        if (tokens > 0) {
            soundPlayer.start()

            val ballSet = LuckyForLifeBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50L)
            // Together with the 50 ms set this gives ten scheduled draws, the last at 1600 ms.
            val standardDelays = listOf(100, 150, 200, 300, 400, 500, 800, 1_100, 1_600).map { it.toLong() }
            // Each copy draws the balls again after a longer delay
            ballSet.scheduleDraws()
            standardDelays.forEach { d -> ballSet.copy(delay = d).scheduleDraws() }

            val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editorObjects = sharedPreferences.edit()
            tokens -= 1  // Subtract: Remove tokens when playing the lottery
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            // Persisted straight after the decrement, so the next onStart read matches the shown
            // balance.
            editorObjects.putInt("INT_KEY", tokens) // Set the token value to the put int key.
            editorObjects.apply()
        } else {
            // don't have tokens
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // This runs after the if/else, so every press moves the review countdown.
        val sharedPreferencesAdReview = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editorObjectsAds = sharedPreferencesAdReview.edit()
        adReviewCount -= 1  // Count down the plays until the review prompt
        editorObjectsAds.putInt("AD_REVIEW_KEY", adReviewCount)
        editorObjectsAds.apply()
    }

    /**
     * With an ad ready, shows it through a LotteryTokenBonusB built from this activity and 3.
     * Otherwise the press only requests a new ad, and the user has to press again once it loads.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            val listener: LotteryTokenBonusB = LotteryTokenBonusB(this, 3)
            rewardedAd?.show(this, listener)
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Builds a new AdRequest on each call. Success stores the ad and enables the button; failure
     * clears it, disables the button and sets the retry flag.
     */
    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // On failure the button is disabled, and each later start tries a new load
                // until one succeeds.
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
                    // Qualified with the outer class because the callback parameter shadows the
                    // field.
                    this@OhioLuckyForLife.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true

                    // Add a listener for ad events
                    this@OhioLuckyForLife.rewardedAd?.setFullScreenContentCallback(OhioLuckyForLifeListener(this@OhioLuckyForLife))
                }
            })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class OhioLuckyForLifeListener(private val activity: OhioLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the ad once it appears means a repeated press starts a load instead of
            // reshowing it. The actual reload happens on dismissal or on a failure to show.
            activity.rewardedAd = null
        }
    }

    /**
     * Puts the product id in a Ref.ObjectRef that OhioLuckyForLifeProductCallback can update. The
     * purchase then reads sku.element immediately after requesting offerings, and the !! throws if
     * it is null then.
     */
    fun purchaseTokens(productIndex: Int) {
        // Shared with the offerings callback, which may set the product id
        val sku = Ref.ObjectRef<String?>()
        sku.element = ""
        Qonversion.offerings(OhioLuckyForLifeProductCallback(sku, productIndex, this))
        Qonversion.purchase(this, sku.element!!, PurchaseCallback(productIndex, this, this))
    }

    /**
     * activity and lotteryActivity are the same instance here. onSuccess credits 10 tokens for
     * index 0 and 25 for index 1, and no branch covers any other index.
     */
    class PurchaseCallback constructor(private val productIndex: Int, private val activity: OhioLuckyForLife, private val lotteryActivity: OhioLuckyForLife) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, lotteryActivity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                // The private addTokens is reachable because PurchaseCallback is nested inside
                // OhioLuckyForLife.
                lotteryActivity.addTokens(10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, lotteryActivity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                lotteryActivity.addTokens(25)
            }
        }
    }

    /**
     * Raises the balance, updates the label and saves with apply, so the disk write finishes in
     * the background.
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
     * Index 0 is the 10-token product in PurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 is the 25-token product in PurchaseCallback.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // A stored balance wins over the field, which picks up spends or purchases made on other
        // screens using "tokenCount". The field is used only when nothing is stored.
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
        // A new listener replaces the old one on each onStart. Each selection event forwards the
        // position and spinnerDefaultIndex to LotteryHelper.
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
        // Releases the player created in onCreate before the activity is torn down.
        soundPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val playStoreAppLink = "https://play.google.com/store/apps/details?id=" + packageName
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The leading "\n" makes a blank first line that trimIndent removes, leaving the
            // message, one empty line and the store link.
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

        // ShareChooserFactory receives the send intent, the chooser title and the 15 package names
        // in excludedPackages.
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), excludedPackages))
    }

    companion object {
        @JvmField
        val INITIAL_VALUE = 0
    }
}
