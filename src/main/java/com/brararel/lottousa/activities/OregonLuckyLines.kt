/*
 * Runs a lottery number screen that spends one token per play and keeps the token balance and a
 * review countdown in the "tokenCount" shared preferences under INT_KEY and AD_REVIEW_KEY. Tokens
 * are added through Qonversion purchases, which credit them through addTokens, and through a
 * rewarded ad whose reward listener is TokenBonusAction4. onCreate must run first: it binds the
 * views, starts the first ad load and reads the stored counts. onStart then reloads the balance,
 * retries a failed ad load, may show a review prompt and installs the spinner listener. The ad's
 * state is held in rewardedAd and the reward button's enabled flag, both driven by loadRewardedAd
 * and OregonLuckyLinesCallback.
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
import androidx.core.content.edit
import app.ball.LuckyLinesBalls
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.OregonProductLookup
import app.tokens.TokenBonusAction4
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OregonLuckyLines : AppCompatActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var ball07: TextView
    private lateinit var ball08: TextView

    /**
     * Kept so the anonymous spinner listener in onStart can pass the activity, since inside that
     * object "this" is the listener.
     */
    private val self = this
    /**
     * The in-memory balance; every change to it is written to INT_KEY in the same edit block, and
     * addTokens changes it from outside the instance.
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down once per play press, whether or not a token was spent. Starting from the default
     * 11, twelve presses reach -1, and the next onStart shows the review prompt.
     */
    private var adReviewCount = 0
    lateinit var tokenText : TextView
    lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Preselected in the lotto_choices spinner and also passed to LotteryHelper along with each
     * later selection.
     */
    private val defaultSpinnerPosition = 165
    private val layoutResId = R.layout.oregonluckylines
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load, so that onStart retries the load once and then clears the flag.
     */
    private var adLoadFailed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Every read and write in this class uses this same preferences file.
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        ball07 = findViewById(R.id.Ball07)
        ball08 = findViewById(R.id.Ball08)
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSpinnerPosition)

        // A missing key gives 0 tokens, so a first run starts with an empty balance.
        tokenCount = prefs.getInt("INT_KEY", 0)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // The base draw uses a 50 ms delay. The nine copies reuse the same eight views with
            // delays from 100 to 1600 ms, which makes ten draws in all.
            val balls = LuckyLinesBalls(ball01, ball02, ball03, ball04, ball05, ball06, ball07, ball08, 50L)
            val delays = listOf(100L, 150L, 200L, 300L, 400L, 500L, 800L, 1100L, 1600L)
            // All draws are created first, then started in order
            val draws = listOf(balls) + delays.map { delayMillis -> balls.copy(delayMillis = delayMillis) }
            draws.forEach { it.scheduleDraws() }

            val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
            // The decrement and the label update run inside the edit lambda, so the stored value,
            // the field and the text all show the same count.
            prefs.edit {
                tokenCount--
                tokenText.text = String.format(getString(R.string.token_string), tokenCount)
                putInt("INT_KEY", tokenCount)
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs on both branches, so a press with no tokens still counts toward the review prompt.
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
        prefs.edit {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
        }
    }


    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // Shows the loaded ad once; OregonLuckyLinesCallback clears rewardedAd when the ad is
            // shown and reloads after it is dismissed.
            rewardedAd?.show(this, TokenBonusAction4(this, 3))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        RewardedAd.load(this, adUnitId,
            AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // The button stays disabled until a later load succeeds. The failed load is
                    // retried on the next start.
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // The content callback is attached before any show call, so the dismiss and
                    // failure paths can always trigger a reload.
                    rewardedAd?.setFullScreenContentCallback(OregonLuckyLinesCallback(this@OregonLuckyLines))
                }
            })
    }

    fun purchaseTokens(option: Int) {
        // Holder for the product id that the offerings lookup fills in
        val offeringsId = Ref.ObjectRef<String>()
        offeringsId.element = ""
        Qonversion.offerings(OregonProductLookup(offeringsId, option, this))
        Qonversion.purchase(
            this,
            offeringsId.element!!,
            TokenPurchaseCallback(option, this, this)
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Reads the balance from preferences again, falling back to the in-memory value, so a
        // count written to INT_KEY while the activity was stopped is shown.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is never reset here, so once it goes below zero the prompt is requested on
        // every later start.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is replaced on each start. Every selection, including this screen's own
        // position, goes to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(
                parentView: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long,
            ) {
                LotteryHelper.launchLotteryActivity(pos, defaultSpinnerPosition, self)
            }
        }
    }

    override fun onDestroy() {
        // After release the player can no longer be started, so this must stay the last use of
        // mediaPlayer.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line that the leading newline creates. This leaves the
        // share message, one empty line, and then the store link built from packageName.
        val link = buildString {
            append("\n")
            append(getString(R.string.share_message))
            append("\n")
            append("\n")
            append("https://play.google.com/store/apps/details?id=")
            append(packageName)
        }.trimIndent()
        intent.putExtra(Intent.EXTRA_TEXT, link)

        val excludedAppPackages = listOf(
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
            "com.google.android.gm",
        )

        val menuTitle = getString(R.string.share_app_button_string)
        // The package list and the title go to ShareChooserFactory, which returns the intent that
        // is started.
        val chooserIntent = ShareChooserFactory.createChooser(packageManager, intent, menuTitle, excludedAppPackages)

        startActivity(chooserIntent)
    }

    /**
     * The same activity is passed as both activity and lines. One is used as the toast context and
     * the other for resources and token updates.
     */
    private class TokenPurchaseCallback(
        private val option: Int,
        private val activity: OregonLuckyLines,
        private val lines: OregonLuckyLines,
    ) : QonversionPermissionsCallback {

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Option 0 credits 10 tokens and option 1 credits 25. Any other value shows nothing
            // and adds nothing.
            if (option == 0) {
                Toast.makeText(activity, lines.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(lines, 10)
            }
            if (option == 1) {
                Toast.makeText(activity, lines.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(lines, 25)
            }
        }

        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * Private to the companion but reachable from the nested callback. It adds to the field,
         * refreshes the label and saves under INT_KEY in a single edit. For example, 3 tokens plus
         * a 25-token purchase stores 28.
         */
        private fun addTokens(lines: OregonLuckyLines, tokens: Int) {
            val prefs = lines.getSharedPreferences("tokenCount", MODE_PRIVATE)
            prefs.edit {
                lines.tokenCount += tokens
                lines.tokenText.text = String.format(lines.getString(R.string.token_string), lines.tokenCount)
                putInt("INT_KEY", lines.tokenCount)
            }
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OregonLuckyLinesCallback(private val activity: OregonLuckyLines) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the reference makes the next rewardButtonPressed call load a new ad rather
            // than show the spent one.
            activity.rewardedAd = null
        }
    }
}
