/*
 * Runs a six-ball lottery screen where each play spends one token, plays a sound and schedules
 * ball updates. Both the token balance and a review counter live in the private "tokenCount"
 * preferences, under "INT_KEY" and "AD_REVIEW_KEY". onCreate and onStart read these values, and
 * playButtonPressed and addTokens change the field and the stored value together. A rewarded ad is
 * held in rewardedAd, and its load and full-screen callbacks switch rewardButton on and off.
 * Qonversion purchases report to PurchaseCallback, which grants 10 or 25 tokens through addTokens.
 */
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
import app.ball.SixBallSnapshot
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LottoTokenBonusListener
import app.tokens.OregonProductIdCallback
import app.lottery.util.LotteryHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OregonMegabucks : AppCompatActivity() {
    /**
     * Live play balance, kept in step with "INT_KEY". As a JVM field, it can be read and written
     * directly from code outside Kotlin.
     */
    @JvmField var tokens = 0
    /**
     * Read from "AD_REVIEW_KEY", with 11 when absent, so a fresh install first goes negative on
     * its twelfth play press: 11 minus 12 is -1.
     */
    var adReviewCounter = 0
    /**
     * Alias for this, so anonymous objects and nested callbacks can pass the outer activity
     * instead of their own this.
     */
    val activity = this
    /**
     * Holds one loaded ad until it is shown. Null means none is ready, and a press on the reward
     * button then only requests one.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Spinner position set at start-up, also handed to LotteryHelper with every selected position.
     */
    val defaultSelection = 163

    /**
     * These views and the player are assigned in onCreate, so every method that touches them
     * depends on onCreate having run first.
     */
    lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView
    lateinit var ball04: TextView
    lateinit var ball05: TextView
    lateinit var ball06: TextView
    lateinit var tokenText: TextView

    val adUnitId: String = "YOUR_AD_UNIT_ID"

    val layoutId = R.layout.oregonmegabucks

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, which look up views in it.
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // The player is created once per activity and released in onDestroy.
        mediaPlayer = MediaPlayer.create(activity, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // Ads are initialised and the first rewarded ad is requested once per creation; later
        // requests come from the reward button and the full-screen callback.
        MobileAds.initialize(activity)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(defaultSelection)
        val adPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored balance, the count starts at INITIAL_VALUE, 0, so a play press shows the
        // toast until tokens are added.
        tokens = adPrefs.getInt("INT_KEY", INITIAL_VALUE)
        adReviewCounter = adPrefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = java.lang.String.format(
            getString(R.string.token_string), tokens
        )
    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // Only a positive balance plays. At 0 the toast is shown and nothing is spent, so this
        // method never takes the balance below zero.
        if (tokens > 0) {
            mediaPlayer.start()
            val delay = 50L

            // Ten snapshots share the same six views and differ only in time, from 50 up to 1600;
            // copy keeps the views and replaces only time.
            SixBallSnapshot(
                ball01, ball02, ball03, ball04, ball05, ball06, delay
            ).apply {
                scheduleBallUpdate()
                copy(time = 100L).scheduleBallUpdate()
                copy(time = 150L).scheduleBallUpdate()
                copy(time = 200L).scheduleBallUpdate()
                copy(time = 300L).scheduleBallUpdate()
                copy(time = 400L).scheduleBallUpdate()
                copy(time = 500L).scheduleBallUpdate()
                copy(time = 800L).scheduleBallUpdate()
                copy(time = 1100L).scheduleBallUpdate()
                copy(time = 1600L).scheduleBallUpdate()
            }

            val adPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            var ed = adPrefs.edit()
            // The field is decremented first, so the label and the stored value both show the new
            // count. apply writes to disk asynchronously.
            tokens--
            tokenText.text = java.lang.String.format(getString(R.string.token_string), tokens)
            ed.putInt("INT_KEY", tokens)
            ed.apply()
        } else {
            Toast.makeText(
                this, R.string.toast_string, Toast.LENGTH_LONG
            ).show()
        }
        // Every press counts down; once below zero a review prompt is shown on start
        val adPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val ed = adPrefs.edit()
        adReviewCounter--
        ed.putInt("AD_REVIEW_KEY", adReviewCounter)
        ed.apply()
    }

    /**
     * With no ad held, a press only starts a load, and the user has to press again after it
     * arrives.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // The ad is shown with a LottoTokenBonusListener built from this activity and 3.
            rewardedAd!!.show(activity, LottoTokenBonusListener(activity, 3))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Each call issues a new request. Both outcomes replace rewardedAd and enable the button.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            activity,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load clears the held ad and leaves the button enabled, so the next
                // press requests again instead of retrying at once.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attaching the callback on load routes the ad's dismissed, failed-to-show and
                    // shown events back to this activity.
                    rewardedAd?.setFullScreenContentCallback(
                        OregonMegabucksCallback(activity)
                    )
                }
            })
    }

    /**
     * index picks the pack: 0 and 1 come from the 10- and 25-token buttons. productId is a mutable
     * holder handed to OregonProductIdCallback, and its element is then passed to
     * Qonversion.purchase.
     */
    fun purchaseTokens(index: Int) {
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(
            OregonProductIdCallback(
                productId,
                index,
                activity
            )
        )

        Qonversion.purchase(activity, productId.element!!, PurchaseCallback(index, activity, activity))
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The balance is shared with another screen, so it is read again on every start.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokens)
        // Nothing in this class raises the counter, so once it is negative the prompt appears on
        // every start.
        if (adReviewCounter < 0) { ReviewPrompt(activity).show() }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is set again on each start. Every reported selection goes to LotteryHelper
        // together with defaultSelection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(
                    position, defaultSelection, activity
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // The player is released here and is not recreated, so it must not be started after
        // destroy.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent: the app name is the subject, and the body is the share
     * message followed by the store link for this package name.
     */
    fun shareAppLink(view: View) {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        var appLink = ("\n" + getString(R.string.share_message)
                + "\n\n")
        appLink = appLink + "https://play.google.com/store/apps/details?id=" + packageName
        // trimIndent drops the leading empty line, so the text starts with the message, with two
        // line breaks before the link.
        share.putExtra(Intent.EXTRA_TEXT, appLink.trimIndent())

        val whiteList = arrayOf(
            "com.whatsapp", "com.instagram.android",
            "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip",
            "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger",
            "com.google.android.gm"
        )
        // The package-name list and the chooser title are passed to ShareChooserFactory, which
        // builds the intent started here.
        val list = whiteList.toList()

        startActivity(
            ShareChooserFactory.createChooser(
            packageManager,
            share,
            getString(R.string.share_app_button_string),
            list
        ))
    }

    companion object {
        const val INITIAL_VALUE = 0

        /**
         * Adds to the live field, redraws the label and stores the new total. It needs an activity
         * past onCreate, because tokenText must already be assigned.
         */
        fun addTokens(activity: OregonMegabucks, numberOfTokens: Int) {
            val adPrefs = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val ed = adPrefs.edit()
            activity.tokens += numberOfTokens
            activity.tokenText.text =
                java.lang.String.format(
                    activity.getString(R.string.token_string), activity.tokens
                )
            ed.putInt("INT_KEY", activity.tokens)
            ed.apply()
        }
    }

    /**
     * purchaseTokens passes the same activity as both activity and megabucks.
     */
    class PurchaseCallback(
        val index: Int, val activity: OregonMegabucks, val megabucks: OregonMegabucks
    ) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only index 0 grants 10 tokens and index 1 grants 25; any other index succeeds
            // without a toast or tokens.
            if (index == 0) {
                Toast.makeText(
                    activity, megabucks.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG
                ).show()
                addTokens(megabucks, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    activity, megabucks.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG
                ).show()
                addTokens(megabucks, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // The error's description is shown and the balance is left as it was.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OregonMegabucksCallback(private val activity: OregonMegabucks) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabling first keeps the button off until the new load's callback enables it again.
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
