/*
 * Runs a four-ball lottery screen that spends one token per play and schedules ten delayed reveals
 * of the ball views. It shares its balance and review countdown with other screens through the
 * "tokenCount" preferences, writing on every change and rereading the balance in onStart. Tokens
 * are added by rewarded ads and by two purchases handled in KentuckyCashBallPurchaseCallback.
 * onCreate binds the views every other method uses. The ad loader, the nested listener and onStart
 * keep one ad ready and retry after a failed load.
 */
package com.brararel.lottousa.activities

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
import android.content.Intent
import app.ball.FourBallViews
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.KentuckyProductLookup
import app.tokens.TokenRewardGroupTwoTask
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class KentuckyCashBall : AppCompatActivity() {
    private lateinit var ballView1: TextView
    private lateinit var ballView2: TextView
    private lateinit var ballView3: TextView
    private lateinit var ballView4: TextView
    /**
     * Token balance kept equal to the INT_KEY preference; it is reloaded in onCreate and onStart.
     */
    @JvmField var tokens = 0
    /**
     * Counts plays down from the stored AD_REVIEW_KEY value; onStart shows the review prompt while
     * it is negative.
     */
    private var adReviewCount = 0
    /**
     * Lets the spinner listener object in onStart hand the activity to LotteryHelper, where this
     * would mean the listener.
     */
    private val self = this
    private val layoutId = R.layout.kentuckycashball
    /**
     * Position of this screen in lotto_choices, selected on create and sent with every selection.
     */
    private val defaultSelection = 75
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    /**
     * Holds the ad to show, or null before a successful load and after the ad has been shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so onStart can request one more.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    // Function to add tokens
    fun addTokens(by: Int) {
        // Raises the balance by the given amount, updates the label and saves with apply; with 5
        // tokens and by = 25 both become 30. It throws if called before onCreate binds tokenText.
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
        // The sound played on each paid play; released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ballView1 = findViewById(R.id.Ball01)
        ballView2 = findViewById(R.id.Ball02)
        ballView3 = findViewById(R.id.Ball03)
        ballView4 = findViewById(R.id.Ball04)

        // The SDK is initialised before loadRewardedAd issues its first request.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection)

        val customTokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // A first run starts with 0 tokens and a countdown of 11, so the prompt becomes possible
        // after twelve presses.
        tokens = customTokenCount.getInt("INT_KEY", ZERO)
        adReviewCount = customTokenCount.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // A play needs at least one token; otherwise only a toast appears and the balance stays at
        // zero.
        if (tokens > ZERO) {
            mediaPlayer.start()

            // Ten reveals are scheduled: the original at 50 ms and nine copies with later delays
            // up to 1600 ms, spaced more widely toward the end.
            val balls = FourBallViews(ballView1, ballView2, ballView3, ballView4, 50L)
            balls.scheduleReveal()
            balls.copy(delayMillis = 100L).scheduleReveal()
            balls.copy(delayMillis = 150L).scheduleReveal()
            balls.copy(delayMillis = 200L).scheduleReveal()
            balls.copy(delayMillis = 300L).scheduleReveal()
            balls.copy(delayMillis = 400L).scheduleReveal()
            balls.copy(delayMillis = 500L).scheduleReveal()
            balls.copy(delayMillis = 800L).scheduleReveal()
            balls.copy(delayMillis = 1100L).scheduleReveal()
            balls.copy(delayMillis = 1600L).scheduleReveal()

            val customTokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val toEdit = customTokenCount.edit()
            // Deducts the spent token and stores it in INT_KEY.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            toEdit.putInt("INT_KEY", tokens)
            toEdit.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val customTokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val toEdit = customTokenCount.edit()
        // The countdown drops on every press, including presses refused for lack of tokens.
        adReviewCount--
        toEdit.putInt("AD_REVIEW_KEY", adReviewCount)
        toEdit.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // Shows the ready ad with a reward task built from this activity and 1; with no ad,
            // the press only triggers a fresh load.
            rewardedAd?.show(
                this,
                TokenRewardGroupTwoTask(this, 1) // Pass an instance of KentuckyCashBall
            )
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // Completion is asynchronous: success enables the button and installs the nested listener,
        // while failure leaves the button off until onStart retries.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Disables the button and asks for another ad on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = KentuckyCashBallListener(this@KentuckyCashBall)
            }
        })
    }

    /**
     * Indexes 0 and 1 correspond to the 10-token and 25-token branches of the purchase callback.
     */
    private fun purchaseTokens(index:Int) {
        val prodReference = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(KentuckyProductLookup(prodReference, index, this))
        Qonversion.purchase(this, prodReference.element!!, KentuckyCashBallPurchaseCallback(index, this, this))
    }

    fun btnBuyClicked10(view:View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view:View) {
        purchaseTokens(1)
    }


    override fun onStart() {
        super.onStart()
        // Refreshes from preferences, falling back to the current value, so a balance changed
        // elsewhere is shown on return.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // At most one reload per start follows a failed load.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The prompt is shown on each start while the countdown remains negative.
        if (adReviewCount < ZERO) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is set after the initial setSelection; every selected position, this
        // screen's default and the activity go to LotteryHelper.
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
        // The player is released before the superclass teardown.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view:View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // Because trimIndent removes the blank first line from the leading newline, the text is
        // the share message, a blank line, then the store link for this package.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        )

        // Packages passed to ShareChooserFactory together with the plain-text intent.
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
         * Zero, used both as the default balance and as the bound for the token and countdown
         * checks.
         */
        const val ZERO = 0
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class KentuckyCashBallListener(private val activity: KentuckyCashBall) : FullScreenContentCallback() {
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
