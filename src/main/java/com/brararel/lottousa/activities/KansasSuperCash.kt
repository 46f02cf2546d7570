/*
 * Runs a lottery-number screen on a shared token balance. Each play spends one token and schedules
 * ten staggered redraws of six ball views. Tokens come back from rewarded ads or from two in-app
 * purchases. The balance and a review countdown live in the "tokenCount" preferences; they are
 * written on every change and the balance is reread in onStart, so other screens using the same
 * file and keys see the same count. onCreate binds every view used later, so it must run first.
 * loadRewardedAd, the nested listener and onStart together keep an ad loaded and retry after a
 * failed load.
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import app.ball.Ball5of32Display
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.KansasSuperCashOfferingCallback
import app.tokens.TokenAwardCallbackTwo
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class KansasSuperCash : AppCompatActivity() {
    private lateinit var ballView1: TextView
    private lateinit var ballView2: TextView
    private lateinit var ballView3: TextView
    private lateinit var ballView4: TextView
    private lateinit var ballView5: TextView
    private lateinit var ballView6: TextView
    /**
     * Current token balance, mirroring the INT_KEY preference; it is replaced from that preference
     * in onCreate and again in onStart.
     */
    @JvmField var tokens = 0
    /**
     * Play countdown toward the review prompt, read from AD_REVIEW_KEY and checked against zero in
     * onStart.
     */
    private var adReviewCount = 0
    /**
     * Kept so the anonymous spinner listener in onStart can pass the activity, because this inside
     * that object refers to the listener.
     */
    private val self = this
    private val layoutId = R.layout.kansassupercash
    /**
     * This screen's position in the lotto_choices array; it is selected on create and passed to
     * LotteryHelper with every selection.
     */
    private val defaultSelection = 70
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    /**
     * Null until a load succeeds and again once an ad has been shown, which is how
     * rewardButtonPressed chooses between showing and reloading.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart retries once; it is cleared before that retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    // Function to add tokens
    fun addTokens(by: Int) {
        // Adds by to the balance, refreshes the label and stores the new count asynchronously with
        // apply. tokenText must already be bound by onCreate, or this throws. With 3 tokens and by
        // = 10, both the label and INT_KEY become 13.
        val customTokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val toEdit = customTokenCount.edit()
        tokens += by
        tokenText.text = String.format(getString(R.string.token_string), tokens)

        toEdit.putInt("INT_KEY", tokens)
        toEdit.apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Prepared once here, started on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ballView1 = findViewById(R.id.Ball01)
        ballView2 = findViewById(R.id.Ball02)
        ballView3 = findViewById(R.id.Ball03)
        ballView4 = findViewById(R.id.Ball04)
        ballView5 = findViewById(R.id.Ball05)
        ballView6 = findViewById(R.id.Ball06)

        // The ads SDK is started before the first rewarded load request just below.
        MobileAds.initialize(this)

        // Load the rewarded ad
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)

        // Create an ArrayAdapter using the string array and the spinner_list layout
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list)

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_list)

        // Apply the adapter to the spinner
        spinner.adapter = adapter

        // Selects this screen's own entry; the selection listener is only attached later, in
        // onStart.
        spinner.setSelection(defaultSelection)

        // Reads the shared balance with 0 on a first run, and the countdown with 11, so the
        // twelfth press takes it from 0 to -1 and the prompt can appear.
        val customTokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = customTokenCount.getInt("INT_KEY", ZERO)
        adReviewCount = customTokenCount.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // Only a positive balance pays for a play, so this path never takes the balance below
        // zero; with no tokens a toast is shown instead.
        if (tokens > ZERO) {
            mediaPlayer.start()
            // Ten schedules in all: this base at 50 ms and nine copies that differ only in
            // delayMillis, ending at 1600 ms. The gaps widen from 50 ms to 100, 300 and then 500
            // ms.
            val base = Ball5of32Display(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 50L)
            base.scheduleBallUpdates()
            base.copy(delayMillis = 100L).scheduleBallUpdates()
            base.copy(delayMillis = 150L).scheduleBallUpdates()
            base.copy(delayMillis = 200L).scheduleBallUpdates()
            base.copy(delayMillis = 300L).scheduleBallUpdates()
            base.copy(delayMillis = 400L).scheduleBallUpdates()
            base.copy(delayMillis = 500L).scheduleBallUpdates()
            base.copy(delayMillis = 800L).scheduleBallUpdates()
            base.copy(delayMillis = 1100L).scheduleBallUpdates()
            base.copy(delayMillis = 1600L).scheduleBallUpdates()

            val customTokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val toEdit = customTokenCount.edit()
            // Spends one token and saves it the same way addTokens does.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            toEdit.putInt("INT_KEY", tokens)
            toEdit.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs whether or not a play happened, so presses with no tokens also move the review
        // countdown.
        val customTokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val toEdit = customTokenCount.edit()
        adReviewCount--
        toEdit.putInt("AD_REVIEW_KEY", adReviewCount)
        toEdit.apply()
    }

    fun rewardButtonPressed(view: View) {
        // A ready ad is shown with a reward callback given this activity and 1. Otherwise the
        // press only starts a new load, and the user must press again once it arrives.
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                TokenAwardCallbackTwo(this, 1) // Pass an instance of KansasSuperCash
            )
        } else {

            loadRewardedAd()
        }
    }


    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // The result arrives asynchronously. A loaded ad enables the button and gets the nested
        // listener, which reloads after the ad is dismissed or fails to show.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The button is disabled and a new load is requested on the next start of the screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = KansasSuperCashListener(this@KansasSuperCash)
            }
        })
    }


    /**
     * Index 0 and 1 select the 10-token and 25-token branches of KansasSuperCashPurchaseCallback,
     * which credits the balance on success.
     */
    private fun purchaseTokens(index: Int) {
        val prodReference = Ref.ObjectRef<String>().apply { element = "" }

        Qonversion.offerings(KansasSuperCashOfferingCallback(prodReference, index, this))

        Qonversion.purchase(this, prodReference.element!!, KansasSuperCashPurchaseCallback(index, this, this))

    }

    fun btnBuyClicked10(view:View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view:View) {
        purchaseTokens(1)
    }


    override fun onStart() {
        super.onStart()
        // Rereads the shared balance, keeping the in-memory value only if the key is absent, so
        // tokens spent or bought on another screen appear on return.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // Retries once per start after a failed load, instead of reloading from inside the failure
        // callback.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Shows the review prompt on each start while the countdown stays below zero.
        if (adReviewCount < ZERO) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // Attached after onCreate's setSelection. Each selected position goes to LotteryHelper
        // together with this screen's default position and the activity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
        }
    }

    override fun onDestroy() {
        // Frees the player before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view:View) {
        val sendIntent = Intent()
        // A plain-text send whose subject is the app name.
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // trimIndent drops the blank first line left by the leading newline. The text therefore
        // starts with the share message, then a blank line, then the store link built from
        // packageName.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        )

        // Package names handed to ShareChooserFactory along with the send intent to shape the
        // chooser.
        val whitelistedApps = listOf(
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

        val shareIntent = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            whitelistedApps
        )

        startActivity(shareIntent)
    }

    companion object {
        /**
         * Threshold for the balance and countdown checks, and the default balance on a first run.
         */
        const val ZERO = 0
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class KansasSuperCashListener(private val activity: KansasSuperCash) : FullScreenContentCallback() {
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
