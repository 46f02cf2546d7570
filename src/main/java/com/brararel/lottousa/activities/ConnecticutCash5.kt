/*
 * Runs one lottery screen that spends a token balance to run reveals over five ball views, sells
 * token packs through Qonversion and offers rewarded ads. The balance lives in the "tokenCount"
 * preferences file under INT_KEY: onCreate and onStart read it, and playButtonPressed and
 * addTokens write it. ConnecticutLotto below uses the same file and keys, so both screens share
 * one balance. A rewarded ad is loaded in onCreate and kept in rewardedAd until it is shown. The
 * listener callbacks load the next ad after each show or failure. A countdown under AD_REVIEW_KEY
 * drops on every play press, and onStart shows a review prompt once it goes below zero.
 */
package com.brararel.lottousa.activities

import androidx.appcompat.app.AppCompatActivity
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
import app.ball.BallReveal5A
import app.lottery.util.LotteryHelper
import app.tokens.ConnecticutCash5OfferingsCallback
import app.tokens.TokenBonusAction2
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
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class ConnecticutCash5: AppCompatActivity() {
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * In-memory copy of the balance, kept in step with INT_KEY by every method in this file that
     * changes it. It is a plain public field, so addTokens and the callbacks can change it
     * directly.
     */
    @JvmField var tokenCount = 0
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    /**
     * Bound in onCreate; addTokens writes to it, so calling addTokens before onCreate has run
     * throws on the uninitialized lateinit.
     */
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Countdown to the review prompt, loaded in onCreate and lowered by each play press.
     */
    var adReviewCount = 0
    /**
     * Enabled only in onAdLoaded; disabled on a load failure, on a dismiss and on a failed show.
     */
    lateinit var rewardButton: Button
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails and consumed by onStart, which retries once per start.
     */
    private var adLoadFailed = false
    /**
     * Lets the anonymous spinner listener pass the activity, where a bare this would mean the
     * listener itself.
     */
    val activity = this
    // Position of this lottery in the lotto_choices spinner
    val defaultChoice = 19
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.connecticutcash5)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // The button and views are bound before loadRewardedAd, because the load callbacks touch
        // rewardButton.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        val spinner: Spinner = findViewById(R.id.spinner)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        // The SDK is initialized before the first RewardedAd.load below.
        MobileAds.initialize(this)
        loadRewardedAd()
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }
        // Preselects this lottery's entry; the listener that reacts to selections is attached only
        // later, in onStart.
        spinner.setSelection(defaultChoice)

        //Initialize integer variable "tokenCount" based on value contained in the Shared Preferences
        val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = sharedPreferences.getInt("INT_KEY", 0)
        // With the default of 11, a fresh install reaches -1 after the 12th play press, and the
        // prompt appears at the next onStart.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }
    /**
     * With a positive balance, this plays the sound, schedules the reveals and spends one token;
     * otherwise it shows a toast. The review countdown drops on both branches.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Builds ten revealers over the same five views that differ only in timeMillis (50 up
            // to 1600 ms), then schedules each one in turn.
            val revealer = BallReveal5A(
                Ball01,
                Ball02,
                Ball03,
                Ball04,
                Ball05,
                50L
            )
            val revealer100 = revealer.copy(timeMillis = 100L)
            val revealer150 = revealer.copy(timeMillis = 150L)
            val revealer200 = revealer.copy(timeMillis = 200L)
            val revealer300 = revealer.copy(timeMillis = 300L)
            val revealer400 = revealer.copy(timeMillis = 400L)
            val revealer500 = revealer.copy(timeMillis = 500L)
            val revealer800 = revealer.copy(timeMillis = 800L)
            val revealer1100 = revealer.copy(timeMillis = 1100L)
            val revealer1600 = revealer.copy(timeMillis = 1600L)
            revealer.scheduleReveal()
            revealer100.scheduleReveal()
            revealer150.scheduleReveal()
            revealer200.scheduleReveal()
            revealer300.scheduleReveal()
            revealer400.scheduleReveal()
            revealer500.scheduleReveal()
            revealer800.scheduleReveal()
            revealer1100.scheduleReveal()
            revealer1600.scheduleReveal()

            //Update the values in Shared Preferences
            val sharedPrefEditor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // Example: a balance of 1 becomes 0 and is stored, so the next press takes the toast
            // branch.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPrefEditor.putInt("INT_KEY", tokenCount)
            // apply writes in the background; meanwhile the tokenCount field is the value the
            // screen uses.
            sharedPrefEditor.apply()
        } else {
            Toast.makeText(
                this@ConnecticutCash5,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }
        // Runs even when no token was spent, so presses with an empty balance also count toward
        // the review prompt.
        val sharedPrefEditor2 = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCount--
        sharedPrefEditor2.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPrefEditor2.apply()
    }
    fun rewardButtonPressed(view: View) {
        // The local copy lets Kotlin smart-cast the mutable property to non-null. With no ad
        // loaded, a press starts a new load instead.
        val ra = rewardedAd
        if (ra != null) {
            ra.show(activity, TokenBonusAction2(this, 0))
        } else {
            loadRewardedAd()
        }
    }
    /**
     * Each call sends a fresh request. The result arrives later on exactly one of the two
     * callbacks below.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Retries on the next start after every failure. The button
                // stays disabled until a load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true

                    // Attaching the listener here means every loaded ad reports its show, dismiss
                    // and failure back to this activity.
                    rewardedAd?.setFullScreenContentCallback(CashRewardEarnedListener(this@ConnecticutCash5))
                }
            }
        )
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class CashRewardEarnedListener(private val activity: ConnecticutCash5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // The button stays off until the reload reaches onAdLoaded.
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A shown RewardedAd cannot be shown again. Clearing it makes a later press start a
            // load instead of reusing it.
            activity.rewardedAd = null
        }
    }
    companion object {
        //Adds Tokens from Qonversion
        fun addTokens(cashActivity: ConnecticutCash5, additionalTokens: Int) {
            val sharedPrefEditor = cashActivity.getSharedPreferences(
                "tokenCount",
                Context.MODE_PRIVATE
            ).edit()
            cashActivity.tokenCount += additionalTokens
            cashActivity.tokenText.text = String.format(
                cashActivity.getString(R.string.token_string),
                cashActivity.tokenCount
            )
            sharedPrefEditor.putInt("INT_KEY", cashActivity.tokenCount)
            sharedPrefEditor.apply()
        }
    }
    //This callback is called after the purchase is completed
    class CashPurchaseCallback(
        private val index: Int,
        private val errorActivity: ConnecticutCash5,
        private val cashActivity: ConnecticutCash5
    ): QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            // Shows the library's error text and leaves the balance unchanged.
            Toast.makeText(errorActivity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(
                    errorActivity,
                    cashActivity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(cashActivity, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    errorActivity,
                    cashActivity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(cashActivity, 25)
            }
        }
    }
    fun purchaseTokens(index: Int) {
        // The Ref holder is shared with the offerings callback, which also receives index and this
        // activity. purchase then reads the holder's element as the product id.
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        val productCallback = ConnecticutCash5OfferingsCallback(productId, index, this)
        Qonversion.offerings(productCallback)
        Qonversion.purchase(this, productId.element!!, CashPurchaseCallback(index, this, this))
    }
    /**
     * Button handlers map the 10-token pack to index 0 and the 25-token pack to index 1.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    override fun onStart() {
        super.onStart()
        // Rereads the balance, using the current field as the fallback, so a spend or grant
        // written by ConnecticutLotto while this screen was stopped shows up on return.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            // This file never raises adReviewCount, so once it is negative every onStart calls the
            // prompt.
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Reassigned on every start, which replaces the previous listener. Each selection passes
        // the picked position with defaultChoice (19) and this activity to LotteryHelper.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultChoice, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
    }

    override fun onDestroy() {
        // The player is released here because nothing uses it after the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        intent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name))
        // trimIndent drops the blank first line made by the leading newline but keeps the blank
        // line between the message and the store link for packageName.
        intent.putExtra("android.intent.extra.TEXT", ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        val targets = listOf(
            "com.whatsapp", "com.instagram.android",
            "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm"
        )
        // The intent, the chooser title and a fixed list of 15 package names go to
        // ShareChooserFactory, and the chooser it returns is started.
        val chooser = ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), targets)
        startActivity(chooser)
    }
}
