/*
 * Runs a six-ball draw screen that is paid for with tokens kept in the "tokenCount" preferences
 * file under INT_KEY. PennsylvaniaPick2 uses the same file and key, so both screens spend one
 * balance. onCreate binds the views, starts the first rewarded-ad load and reads the balance and
 * the review countdown. onStart rereads the balance, retries a failed ad load, may show the review
 * prompt and attaches the spinner listener that hands navigation to LotteryHelper.
 * playButtonPressed spends tokens, the rewarded ad is shown with a TokenCreditHandlerC as its
 * reward listener, and Qonversion purchases add tokens through PurchaseCallback and addTokens.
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
import app.ball.SixBallSnapshotC
import com.google.android.gms.ads.AdRequest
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
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.PennsylvaniaMatch6LottoProductIdCallback
import app.tokens.TokenCreditHandlerC
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PennsylvaniaMatch6Lotto : AppCompatActivity() {
    companion object {
        /**
         * Used as the token threshold: a draw needs a balance strictly above 0.
         */
        const val DEFAULT_INDEX = 0
        /**
         * Product indices select both the offering and the credit: index 0 adds 10 tokens and
         * index 1 adds 25 in PurchaseCallback.onSuccess.
         */
        private const val PRODUCT_INDEX_10 = 0
        private const val PRODUCT_INDEX_25 = 1

        /**
         * Works from the activity's in-memory tokenCount, not the stored value. It adds
         * tokenAmount, refreshes the label and writes the sum back to INT_KEY, so 4 in memory plus
         * 10 stores 14 whatever prefs held. tokenText must already be bound, which onCreate does.
         */
        private fun addTokens(pennsylvaniaMatch6Lotto: PennsylvaniaMatch6Lotto, tokenAmount: Int) {
            val prefs = pennsylvaniaMatch6Lotto.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = prefs.edit()
            pennsylvaniaMatch6Lotto.tokenCount += tokenAmount
            pennsylvaniaMatch6Lotto.tokenText.text = String.format(
                pennsylvaniaMatch6Lotto.getString(R.string.token_string),
                pennsylvaniaMatch6Lotto.tokenCount
            )
            editor.putInt("INT_KEY", pennsylvaniaMatch6Lotto.tokenCount)
            editor.apply()
        }
    }

    val layoutId: Int = R.layout.pennsylvaniamatch6lotto
    val self = this
    /**
     * Spinner position selected on open and passed with every selection to
     * LotteryHelper.launchLotteryActivity.
     */
    val defaultChoice = 167
    @JvmField var tokenCount = 0
    /**
     * Countdown to the review prompt. It is read from AD_REVIEW_KEY with a default of 11 and
     * lowered on every play press, and onStart shows the prompt once it is below 0. For example,
     * 11 reaches -1 after 12 presses.
     */
    var adReviewCounter = 0
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load; onStart clears it before retrying, so each failure triggers one retry
     * per start.
     */
    private var adLoadFailed = false
    lateinit var rewardButton: Button
    lateinit var mediaPlayer: MediaPlayer
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView
    lateinit var ball04: TextView
    lateinit var ball05: TextView
    lateinit var ball06: TextView
    lateinit var tokenText: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Bound before loadRewardedAd runs, because both load callbacks enable or disable this
        // button.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Set before any listener exists; the listener is attached only in onStart.
        spinner.setSelection(defaultChoice)
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = prefs.getInt("INT_KEY", 0)
        adReviewCounter = prefs.getInt("AD_REVIEW_KEY", 11)
        // Bound after the balance is read, and needed by onStart and addTokens, which both write
        // to it.
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View) {
        if (tokenCount > DEFAULT_INDEX) {

            // Plays only on a paid draw; an empty balance gets the toast instead.
            mediaPlayer.start()
            // Create the ball displays with different delays
            val sixBallDisplay = SixBallSnapshotC(
                ball01, ball02, ball03, ball04, ball05, ball06, 50
            )
            // Nine copies of the first display, with delayMillis from 100 to 1600. Together with
            // the original at 50, one press schedules ten updates of the same six ball views.
            val ballDisplays = listOf(
                sixBallDisplay.copy(delayMillis = 100),
                sixBallDisplay.copy(delayMillis = 150),
                sixBallDisplay.copy(delayMillis = 200),
                sixBallDisplay.copy(delayMillis = 300),
                sixBallDisplay.copy(delayMillis = 400),
                sixBallDisplay.copy(delayMillis = 500),
                sixBallDisplay.copy(delayMillis = 800),
                sixBallDisplay.copy(delayMillis = 1100),
                sixBallDisplay.copy(delayMillis = 1600)
            )

            // Run all ball display updates
            sixBallDisplay.scheduleBallUpdate()
            ballDisplays.forEach { it.scheduleBallUpdate() }

            // Store token count
            val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = prefs.edit()
            // The balance is decremented after the updates are scheduled; for example, 3 becomes
            // 2, which is shown and then stored.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Store ad review counter
        val prefsAdCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editorAdCount = prefsAdCount.edit()
        adReviewCounter--
        editorAdCount.putInt("AD_REVIEW_KEY", adReviewCounter)
        editorAdCount.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // show takes the activity and the reward listener; the listener is built from this
            // activity and 3.
            rewardedAd!!.show(this, TokenCreditHandlerC(this, 3))
        } else {
            // No ad is ready, so this press only starts a new load; onAdLoaded re-enables the
            // button once it arrives.
            loadRewardedAd();
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load is retried on the next start. The button stays disabled until a load
            // succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Routes show, dismiss and failed-to-show events of this ad back to this activity.
                rewardedAd?.fullScreenContentCallback =
                    PennsylvaniaMatch6LottoCallback(this@PennsylvaniaMatch6Lotto)
            }
        })
    }

    /**
     * productId is a shared box that starts as an empty string. The offerings callback receives
     * the box, the index and the activity, and purchase is called with whatever the box holds when
     * offerings returns.
     */
    fun purchaseTokens(index: Int) {
        // Shared with the offerings callback
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(PennsylvaniaMatch6LottoProductIdCallback(productId, index, this))
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(index, this, this))
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(PRODUCT_INDEX_10)
    }

    /**
     * purchaseTokens passes the same activity as both context and activity. onError toasts the
     * error's description. onSuccess credits 10 tokens for index 0 and 25 for index 1; any other
     * index shows nothing and adds nothing.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val context: PennsylvaniaMatch6Lotto,
        private val activity: PennsylvaniaMatch6Lotto
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == PRODUCT_INDEX_10) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 10)
            }
            if (productIndex == PRODUCT_INDEX_25) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 25)
            }
        }
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(PRODUCT_INDEX_25)
    }

    public override fun onStart() {
        super.onStart()
        // The current in-memory value is the default, so a missing key keeps the count. Reading
        // here picks up spending done on other screens that share INT_KEY while this one was
        // stopped.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Checks the in-memory counter, which is loaded only in onCreate and lowered by
        // playButtonPressed.
        if (adReviewCounter < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is set here rather than in onCreate and replaced on each start. A spinner
        // can report its current selection to a newly set listener, so launchLotteryActivity may
        // receive the defaultChoice position.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultChoice, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading empty line, so the text starts with the message, followed
        // by a blank line and then the store link.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        )
        // Package names handed, with the package manager and the send intent, to createChooser.
        val sharePackages = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager, intent, getString(R.string.share_app_button_string), sharePackages
            )
        )
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class PennsylvaniaMatch6LottoCallback(private val activity: PennsylvaniaMatch6Lotto) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Kept disabled until the next onAdLoaded, so the spent ad cannot be pressed again.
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
