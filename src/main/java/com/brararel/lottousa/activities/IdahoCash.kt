/*
 * Runs one lottery draw screen that spends tokens on animated five-ball draws and adds tokens
 * through in-app purchases, with a rewarded ad offered from a button. The balance and a review
 * countdown are kept in the "tokenCount" preferences file. onCreate and onStart read them, and
 * every play, purchase credit or companion addTokens call saves them with apply. A rewarded ad is
 * loaded in onCreate; a failed load disables the reward button and sets adLoadFailed, and the next
 * onStart retries. A spinner set to this screen's index passes selections to LotteryHelper.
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref.ObjectRef
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import app.share.ShareChooserFactory
import app.tokens.IdahoProductIdCallback
import app.tokens.TokenRewardGroupOneTask
import app.ball.FiveBallSet45
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IdahoCash : AppCompatActivity() {
    @JvmField var tokens = 0
    /**
     * Review countdown, stored under AD_REVIEW_KEY with 11 as the starting value. Each play press
     * lowers it by one, so after twelve presses it reaches -1 and ReviewPrompt appears on the
     * following start.
     */
    private var adReviewCount = 0
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    lateinit var rewardButton: Button
    private val adUnitId = "YOUR_AD_UNIT_ID"
    /**
     * Loaded ad waiting to be shown; null sends a reward press into loadRewardedAd instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails. The next onStart clears it and loads again, because the button stays
     * disabled and cannot trigger a load itself.
     */
    private var adLoadFailed = false
    private val activity: IdahoCash = this

    /**
     * Spinner index selected in onCreate and passed to LotteryHelper with every selection.
     */
    private val defaultSpinnerPosition = 48
    val layoutResId: Int
        get() = R.layout.idahocash

    companion object {
        /**
         * Adds incomingTokens to the balance, updates the label and saves under INT_KEY. tokenText
         * must already be assigned, so callers need onCreate to have run; any sign of amount is
         * applied unchanged.
         */
        fun addTokens(
            activity: IdahoCash,
            incomingTokens: Int,
        ) {
            val sharedPreferences = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            activity.tokens += incomingTokens
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }

        const val ZERO = 0
    }

    /**
     * rewardButton is found before loadRewardedAd, because the load callbacks set its enabled
     * state, and tokenText is found before it is written.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        // Set screen orientation to portrait
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter =
            ArrayAdapter.createFromResource(
                this,
                R.array.lotto_choices,
                R.layout.spinner_list,
            )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSpinnerPosition)
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Without a stored value the balance starts at ZERO.
        tokens = sharedPreferences.getInt("INT_KEY", ZERO)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * One press costs one token: it plays the sound, schedules the ball animation, then lowers and
     * saves the balance. At zero tokens it only shows toast_string. Both branches lower the review
     * countdown.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val frames = 50

            // The base set takes frames (50) as its last argument. The copies differ only in
            // delayMillis, 100 up to 1600, so ten scheduleDraws calls run on the same five views,
            // with gaps between delays of 50, 50, 100, 100, 100, 300, 300 and 500.
            val fiveBallSet45 =
                FiveBallSet45(
                    ball01,
                    ball02,
                    ball03,
                    ball04,
                    ball05,
                    frames.toLong(),
                )
            fiveBallSet45.scheduleDraws()

            fiveBallSet45.copy(delayMillis = 100).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 150).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 200).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 300).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 400).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 500).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 800).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 1100).scheduleDraws()

            fiveBallSet45.copy(delayMillis = 1600).scheduleDraws()

            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Lowered after the draws are scheduled; the tokens > 0 check keeps the result at 0 or
            // above.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Outside the if, so a press with no tokens still moves the review countdown.
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Shows the loaded ad with TokenRewardGroupOneTask given this activity and 1. Without an ad,
     * the press starts a load instead.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // Show the ad
            rewardedAd?.show(
                this,
                TokenRewardGroupOneTask(activity, 1),
            )
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Every call sends a fresh request. Success enables the button and attaches IdahoCashListener,
     * which starts the next load when the ad is dismissed or fails to show.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                // A failure clears the ad and disables the button, then reloads on the next start of the
                // screen.
                adLoadFailed = true
            }

            override fun onAdLoaded(interstitialAd: RewardedAd) {
                rewardedAd = interstitialAd
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(IdahoCashListener(this@IdahoCash))
            }
        })
    }

    /**
     * Places an empty product id in a mutable holder and gives the holder and option to
     * IdahoProductIdCallback through Qonversion.offerings. It then hands the holder's element to
     * Qonversion.purchase, with PurchaseCallback crediting according to option.
     */
    private fun purchaseTokens(option: Int) {
        val productID = ObjectRef<String>()
        productID.element = ""
        Qonversion.offerings(IdahoProductIdCallback(productID, option, this))
        Qonversion.purchase(
            this,
            productID.element!!,
            PurchaseCallback(option, this, this),
        )
    }

    /**
     * Option 0 leads to a 10-token credit; btnBuyClicked25 passes option 1 for 25.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * On error it shows a toast with the library's description. On success it shows a toast and
     * calls addTokens with 10 for option 0 or 25 for option 1; other options change nothing.
     */
    private class PurchaseCallback(
        private val option: Int,
        private val activity: IdahoCash,
        private val owner: IdahoCash,
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (option == 0) {
                Toast
                    .makeText(
                        activity,
                        owner.resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG,
                    ).show()
                addTokens(owner, 10)
            }
            if (option == 1) {
                Toast
                    .makeText(
                        activity,
                        owner.resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG,
                    ).show()
                addTokens(owner, 25)
            }
        }
    }

    /**
     * Rereads the saved balance each start, falling back to the current field, so tokens written
     * to the shared tokenCount file by other screens appear here.
     */
    public override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // The flag is cleared before the reload, so a new failure sets it again for the following
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Appears on every start while the countdown is below ZERO; this screen never resets it.
        if (adReviewCount < ZERO) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Replaced on every onStart. Each selection hands its position, this screen's index and
        // this activity to LotteryHelper.
        spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    LotteryHelper.launchLotteryActivity(
                        position,
                        defaultSpinnerPosition,
                        activity,
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    /**
     * Releases the player made in onCreate before the activity is destroyed.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text made of share_message and this app's store page address built from
     * packageName. The chooser comes from ShareChooserFactory with the package manager and the
     * package list.
     */
    fun shareAppLink(view: View) {
        /* This is a link sharing template */
        val shareMessage =
            "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName
        val shareIntent =
            Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .apply {
                    putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                    // trimIndent removes the blank first line from the leading newline, so the
                    // shared text opens with the message.
                    putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())
                }
        // Package names given to ShareChooserFactory; how they are used for the chooser is decided
        // there.
        val emailApps =
            listOf(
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
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                emailApps,
            ),
        )
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IdahoCashListener(private val activity: IdahoCash) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * After this, a reward press made before the reload finishes starts a new load rather than
         * reusing the shown ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
