/*
 * Runs a four-ball lottery screen where each play spends one token, plays a sound and passes timed
 * ball sets to AnimationRunner. The token balance and a review counter are kept in the private
 * "tokenCount" preferences under "INT_KEY" and "AD_REVIEW_KEY". onCreate and onStart read them,
 * and playButtonPressed and addTokens update them. The rewarded ad in rewardedAd enables
 * rewardButton only after a successful load. A failed load sets adLoadFailed, and onStart checks
 * that flag to retry. Qonversion purchases report to PurchaseCallback, which grants 10 or 25
 * tokens through addTokens.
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
import app.animation.AnimationRunner
import app.ball.BallSet4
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
import app.tokens.OregonPick4ProductCallback
import app.tokens.TokenBonusTask3
import app.lottery.util.LotteryHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OregonPick4 : AppCompatActivity() {
    /**
     * Live play balance, kept in step with "INT_KEY". As a JVM field, it can be read and written
     * directly from code outside Kotlin.
     */
    @JvmField var tokens = 0
    /**
     * Loaded from "AD_REVIEW_KEY", with 11 when absent, and lowered by one on each play press. The
     * twelfth press on a fresh install takes it to -1.
     */
    var adReviewCounter = 0
    /**
     * Alias for this, so anonymous objects and nested callbacks can pass the outer activity.
     */
    val activity = this
    /**
     * Holds one loaded ad until it is shown. Null means none is ready.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared in onStart just before retrying, so each failure leads
     * to at most one extra request per start.
     */
    private var adLoadFailed = false
    /**
     * Spinner position set at start-up, also handed to LotteryHelper with every selected position.
     */
    val defaultSelection = 166

    /**
     * Assigned in onCreate; every later use relies on onCreate having run first.
     */
    lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView
    lateinit var ball04: TextView
    lateinit var tokenText: TextView

    val adUnitId: String = "YOUR_AD_UNIT_ID"

    val layoutId = R.layout.oregonpick4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, which look up views in it.
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(activity, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)

        // Initialises ads and requests the first rewarded ad once per creation.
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
        tokenText!!.text = java.lang.String.format(
            getString(R.string.token_string), tokens
        )
    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // Only a positive balance plays. At 0 the toast is shown and nothing is spent, so the
        // balance never goes below zero here.
        if (tokens > 0) {
            mediaPlayer.start()
            val delay = 50L

            // The base set uses 50 as its time. The copies below keep the same four views and
            // change only time.
            val ballSet = BallSet4(
                ball01, ball02, ball03, ball04, delay
            )
            // Ten sets with times 50, 100, 150, 200, 300, then 400, 500, 800, 1100, 1600 are
            // passed in two groups of five, in rising order.
            AnimationRunner.animate(
                ballSet, ballSet.copy(time = 100L), ballSet.copy(time = 150L),
                ballSet.copy(time = 200L), ballSet.copy(time = 300L)
            )
            AnimationRunner.animate(
                ballSet.copy(time = 400L), ballSet.copy(time = 500L), ballSet.copy(time = 800L),
                ballSet.copy(time = 1100L), ballSet.copy(time = 1600L)
            )
            val adPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            var ed = adPrefs.edit()
            // The field is decremented first, so the label and the stored value show the same new
            // count.
            tokens--
            tokenText.text = java.lang.String
                .format(getString(R.string.token_string), tokens)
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
     * With no ad held, a press only starts a load. The button stays disabled after a failure, so
     * this branch is reached only when the button is enabled.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // The ad is shown with a TokenBonusTask3 built from this activity and 3.
            rewardedAd!!.show(activity, TokenBonusTask3(activity, 3))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Each call issues a new request. Success stores the ad and enables the button; failure is
     * handled below.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            activity,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // On failure the ad is dropped, the button disabled and a new request made
                // on the next start. The button comes back only after a successful load.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attaching the callback on load routes the ad's dismissed, failed-to-show and
                    // shown events back to this activity.
                    rewardedAd?.setFullScreenContentCallback(
                        OregonPick4Callback(activity)
                    )
                }
            })
    }

    /**
     * index picks the pack: 0 and 1 come from the 10- and 25-token buttons. The productId holder
     * goes to OregonPick4ProductCallback, and its element is then used as the product to buy.
     */
    fun purchaseTokens(index: Int) {
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(
            OregonPick4ProductCallback(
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
        // Rereads the shared balance on every start. The current field is the fallback, so a
        // missing key keeps the in-memory value.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        // Kotlin's format on the string gives the same text as the java.lang.String.format calls
        // elsewhere.
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            // The flag is cleared before the call, so a new failure can set it again for the next
            // start.
            adLoadFailed = false
            loadRewardedAd()
        }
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
        // The player is released and not recreated, so it must not be started after destroy.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text whose subject is the app name and whose body is the share message followed
     * by the store link for this package name.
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
        // The package-name list and the chooser title are passed to ShareChooserFactory, whose
        // intent is started here.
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
         * past onCreate, because tokenText must be assigned.
         */
        fun addTokens(activity: OregonPick4, numberOfTokens: Int) {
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
     * purchaseTokens passes the same activity as both activity and pick.
     */
    class PurchaseCallback(
        val index: Int, val activity: OregonPick4,
        val pick: OregonPick4
    ) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only index 0 grants 10 tokens and index 1 grants 25; any other index does nothing on
            // success.
            if (index == 0) {
                Toast.makeText(
                    activity, pick.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    activity, pick.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // Shows the error's description and leaves the balance as it was.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OregonPick4Callback(private val activity: OregonPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabling first keeps the button off until a successful load enables it again.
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
