/*
 * Runs a lottery pick screen: a play spends one token, plays a sound and schedules ten staggered
 * draws onto six ball views. The token balance lives in the tokenCount field and is mirrored to
 * the "tokenCount" preferences under INT_KEY. Play, ad rewards and purchases change the field and
 * write it back; onCreate and onStart read it. loadRewardedAd enables the reward button once an ad
 * is ready, and the nested listener disables it and starts a new load after the ad closes or fails
 * to show. A spinner installed in onStart hands other selections to LotteryHelper, and
 * shareAppLink opens a chooser for a store link.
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

import app.tokens.DistrictProductIdCallback
import app.ball.LuckyForLifeBalls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class DistrictOfColumbiaLuckyForLife : AppCompatActivity() {

    /**
     * Kept as a public JVM field so the companion's addTokens and the purchase callback can change
     * it directly. Every change is followed by writing INT_KEY.
     */
    @JvmField var tokenCount = 0
    // Decremented on every play; a review prompt is shown once it drops below zero.
    private var adReviewCounter = 0
    /**
     * Null until a load succeeds and again once the ad has been shown. rewardButtonPressed uses
     * this to choose between showing an ad and starting a load.
     */
    private var rewardedAd : RewardedAd? = null
    /**
     * Set by a failed load and cleared by onStart, which then loads again.
     */
    private var adLoadFailed = false
    /**
     * Created in onCreate and released in onDestroy. Any use before onCreate throws.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Public because the companion's addTokens rewrites the label after a purchase.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private val AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Holds the activity for the spinner listener, where `this` would mean the listener object.
     */
    private val self = this
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView

    private val layoutId = R.layout.districtofcolumbialuckyforlife
    // Spinner position of this lottery in R.array.lotto_choices.
    private val default = 28

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        this.rewardButton = findViewById<Button>(R.id.rewardButton)
        this.mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        // The SDK is initialised before the first ad load in onCreate.
        MobileAds.initialize(this)
        loadRewardedAd()

        val mySpinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            mySpinner.adapter = adapter }
        // The spinner shows this lottery. The selection listener is attached only later, in
        // onStart, and launchLotteryActivity receives default along with the chosen position.
        mySpinner.setSelection(default)

        val sharedPref = this.getSharedPreferences("tokenCount", MODE_PRIVATE)
        this.tokenCount = sharedPref.getInt("INT_KEY", 0)
        // With a default of 11 and one decrement per play, 12 presses take the counter to -1. The
        // next onStart then shows the review prompt.
        this.adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(this.tokenCount)
    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            this.mediaPlayer.start()
            // gong and its nine copies differ only in delay, which runs from 50 to 1600. All ten
            // share the same six ball views and are scheduled one after another here.
            val gong = LuckyForLifeBalls(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50)
            val g1 = gong.copy(delay = 100)
            val g2 = gong.copy(delay = 150)
            val g3 = gong.copy(delay = 200)
            val g4 = gong.copy(delay = 300)
            val g5 = gong.copy(delay = 400)
            val g6 = gong.copy(delay = 500)
            val g7 = gong.copy(delay = 800)
            val g8 = gong.copy(delay = 1100)
            val g9 = gong.copy(delay = 1600)
            gong.scheduleDraws()
            g1.scheduleDraws()
            g2.scheduleDraws()
            g3.scheduleDraws()
            g4.scheduleDraws()
            g5.scheduleDraws()
            g6.scheduleDraws()
            g7.scheduleDraws()
            g8.scheduleDraws()
            g9.scheduleDraws()
            val sharedPref = this.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The token is deducted after the draws are scheduled. apply() writes the new balance
            // in the background.
            this.tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(this.tokenCount)
            editor.putInt("INT_KEY", this.tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This runs whether or not a token was spent, so presses with an empty balance also move
        // toward the review prompt.
        val sharedPref = this.getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        this.adReviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", this.adReviewCounter)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // The lambda runs when the user earns the reward. It adds exactly one token, whatever
            // the ad's reward amount is, then updates the label and saves the balance.
            rewardedAd?.show(this) { _ ->
                val sharedPref = this.getSharedPreferences("tokenCount", MODE_PRIVATE)
                val editor = sharedPref.edit()
                this.tokenCount += 1
                this.tokenText.text = getString(R.string.token_string).format(this.tokenCount)
                editor.putInt("INT_KEY", this.tokenCount)
                editor.apply()
            }
        } else {
            // Without a ready ad, a press only starts a load. onAdLoaded re-enables the button
            // once the load succeeds.
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, AD_UNIT_ID, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                // The load is retried on the next start, and the button stays disabled until a load
                // succeeds.
                adLoadFailed = true
            }
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The listener is attached to each new ad, so closing or failing to show one
                // starts the next load.
                rewardedAd?.setFullScreenContentCallback(
                    DistrictOfColumbiaLuckyForLifeListener(
                        this@DistrictOfColumbiaLuckyForLife
                    )
                )
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class DistrictOfColumbiaLuckyForLifeListener(private val activity: DistrictOfColumbiaLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A rewarded ad object can be shown only once, so clearing it makes the next press
            // load a fresh ad.
            activity.rewardedAd = null
        }
    }

    /**
     * p is a mutable holder given to DistrictProductIdCallback together with i and the activity.
     * Its element is read straight after offerings returns and passed to purchase as the product
     * id, and the `!!` throws if it is null. PurchaseCallback receives i to pick the toast and the
     * token amount.
     */
    private fun purchaseTokens(i: Int) {
        val p = Ref.ObjectRef<String>()
        p.element = ""
        Qonversion.offerings(DistrictProductIdCallback(p, i, this))
        Qonversion.purchase(this, p.element!!, PurchaseCallback(i, this, this))
    }

    /**
     * Index 0 maps to the 10-token product in PurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 maps to the 25-token product in PurchaseCallback.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The stored balance is re-read on each start, with the in-memory count as the fallback if
        // INT_KEY is absent.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The check uses the in-memory counter, so the prompt appears on each start while it stays
        // negative.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val mySpinner = findViewById<Spinner>(R.id.spinner)
        // A new listener object is assigned on every start.
        mySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, default, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line made by the leading newline. For example,
        // "\nMSG\n\nURL" becomes "MSG\n\nURL": the message, an empty line, then the store link.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (
            "\n${
            getString(
                R.string.share_message)
            }\n\n" + "https://play.google.com/store/apps/details?id=${packageName}"
        ).trimIndent())
        val packageNames = listOf(
                "com.whatsapp",
                "com.instagram.android",
                "com.twitter.android",
                "com.facebook.orca",
                "com.twitter.android.lite",
                "com.snapchat.android",
                "com.facebook.lite",
                "com.facebook.katana",
                "com.facebook.mlite",
                "com.viber.voip",
                "com.tumblr",
                "com.skype.raider",
                "jp.naver.line.android",
                "org.telegram.messenger",
                "com.google.android.gm"
            )
        // The package list and the intent go to ShareChooserFactory with the package manager, and
        // the intent it returns is started unchanged.
        val chooser = ShareChooserFactory.createChooser(
            this.packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            packageNames
        )
        startActivity(chooser)
    }

    /**
     * purchaseTokens passes the same activity as both activity and host. Toasts use activity, and
     * token updates use host.
     */
    private class PurchaseCallback(
        val productIndex: Int,
        val activity: DistrictOfColumbiaLuckyForLife,
        val host: DistrictOfColumbiaLuckyForLife) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG)
                .show()
        }

        /**
         * The permissions map is not read. An index other than 0 or 1 shows nothing and adds no
         * tokens.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if(productIndex == 0) {
                Toast.makeText(activity,
                    host.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(host,10)
            }
            if(productIndex == 1) {
                Toast.makeText(activity,
                    host.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(host,25)
            }
        }
    }

    companion object {
        /**
         * Adds count to the activity's balance, refreshes its label and writes INT_KEY. It is
         * declared private in the companion, and the nested PurchaseCallback can still call it.
         */
        private fun addTokens(activity: DistrictOfColumbiaLuckyForLife, count: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokenCount += count
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokenCount)
            editor.putInt("INT_KEY", activity.tokenCount)
            editor.apply()
        }
        const val noneValue = 0
    }
}
