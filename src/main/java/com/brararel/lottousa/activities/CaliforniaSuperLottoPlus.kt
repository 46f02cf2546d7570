/*
 * Drives a six-ball draw screen. Each play spends one stored token, and tokens are earned from
 * rewarded ads and from purchases. Counts are kept in the private preference file "tokenCount":
 * INT_KEY holds tokens and AD_REVIEW_KEY holds a countdown to a review prompt. onCreate loads
 * them, playButtonPressed and addTokens store them, and onStart reloads tokens so writes made
 * elsewhere under that key show up. loadRewardedAd, CaliforniaSuperLottoPlusCallback and
 * rewardButtonPressed pass one ad along through rewardedAd and toggle the reward button.
 * purchaseTokens asks Qonversion for offerings and then buys, and PurchaseCallback credits 10 or
 * 25 tokens.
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
import app.ball.Ball5of47Display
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
import app.tokens.CaliforniaProductIdCallback
import app.tokens.LotteryTokenBonusA
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class CaliforniaSuperLottoPlus : AppCompatActivity() {

    companion object {
        /**
         * Fallback for INT_KEY in onCreate, used when no count has been stored yet.
         */
        const val DEFAULT_ZERO = 0

        @JvmStatic
        fun addTokens(activity: CaliforniaSuperLottoPlus, count: Int) {
            val prefs = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = prefs.edit()

            activity.tokens += count
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)

            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    lateinit var rewardButton: Button
    @JvmField var tokens: Int = 0
    /**
     * Falls by one on each play press, with or without a token. Once it is negative, onStart shows
     * the review prompt.
     */
    private var adReviewCount: Int = 0
    /**
     * Non-null only between a successful load and the moment that ad is shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set on a failed load and cleared by onStart, which then retries the load once.
     */
    private var adLoadFailed = false
    private val layoutRes = R.layout.californiasuperlottoplus
    /**
     * This screen's index in lotto_choices; onCreate preselects it and the spinner listener hands
     * it on.
     */
    private val defaultSpinnerPosition = 10
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Inside the listener object in onStart, this means the listener, so this field supplies the
     * activity.
     */
    private val self: CaliforniaSuperLottoPlus = this
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    lateinit var tokenText: TextView
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Bound before loadRewardedAd is called below, because its callbacks enable or disable
        // this button.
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
        // The entry is preselected here, while the listener that reacts to selections is only set
        // in onStart.
        spinner.setSelection(defaultSpinnerPosition)

        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = prefs.getInt("INT_KEY", DEFAULT_ZERO)
        // The countdown starts at 11 when nothing is stored. Eleven presses reach 0 and the
        // twelfth reaches -1, so the prompt appears at the following start.
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // Tokens are only spent while the count is above zero, so this path never stores a
        // negative count. At zero, a toast explains instead.
        if (tokens > 0) {
            mediaPlayer.start()

            // Copies of the display that run the draw animation at staggered delays
            val ball5of47Display = Ball5of47Display(
                ball01, ball02, ball03, ball04, ball05, ball06, 50
            )
            // copy reuses the six ball views and changes only delayMillis, giving ten displays
            // with delays of 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms.
            val display100 = ball5of47Display.copy(delayMillis = 100)
            val display150 = ball5of47Display.copy(delayMillis = 150)
            val display200 = ball5of47Display.copy(delayMillis = 200)
            val display300 = ball5of47Display.copy(delayMillis = 300)
            val display400 = ball5of47Display.copy(delayMillis = 400)
            val display500 = ball5of47Display.copy(delayMillis = 500)
            val display800 = ball5of47Display.copy(delayMillis = 800)
            val display1100 = ball5of47Display.copy(delayMillis = 1100)
            val display1600 = ball5of47Display.copy(delayMillis = 1600)
            // Each of the ten displays gets its own scheduleBallUpdates call, all on the same six
            // views.
            ball5of47Display.scheduleBallUpdates()
            display100.scheduleBallUpdates()
            display150.scheduleBallUpdates()
            display200.scheduleBallUpdates()
            display300.scheduleBallUpdates()
            display400.scheduleBallUpdates()
            display500.scheduleBallUpdates()
            display800.scheduleBallUpdates()
            display1100.scheduleBallUpdates()
            display1600.scheduleBallUpdates()

            // Decrement tokens
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // Field, label and stored value are updated together. apply stores the value
            // asynchronously.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens).apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Decrement adReviewCount regardless of tokens
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            .putInt("AD_REVIEW_KEY", --adReviewCount)
            .apply()
    }

    /**
     * Shows the ready ad with a LotteryTokenBonusA built from this activity and 0. With no ad, it
     * only starts a load, and a second press is needed after the button comes back on.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, LotteryTokenBonusA(this, 0))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Every call starts a new load. onAdLoaded stores the ad and enables the button, and
     * onAdFailedToLoad clears it and disables the button. Callers are onCreate, onStart after a
     * failure, rewardButtonPressed without an ad, and both close paths of
     * CaliforniaSuperLottoPlusCallback.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The button stays disabled and the next start loads again. The button turns back on
            // only when a later load succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The full-screen callback is attached to each ad as it loads, so closing the ad
                // or failing to show it always starts the next load.
                rewardedAd?.setFullScreenContentCallback(CaliforniaSuperLottoPlusCallback(this@CaliforniaSuperLottoPlus))
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class CaliforniaSuperLottoPlusCallback(private val activity: CaliforniaSuperLottoPlus) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Cleared as soon as the ad appears, so pressing the button afterwards starts a load
            // instead of showing this ad again.
            activity.rewardedAd = null
        }
    }

    /**
     * Index 0 comes from btnBuyClicked10 and index 1 from btnBuyClicked25. PurchaseCallback uses
     * it to pick 10 or 25 tokens.
     */
    fun purchaseTokens(productIndex: Int) {
        // A mutable holder shared with CaliforniaProductIdCallback together with productIndex.
        // Qonversion.purchase below takes its element as the product ID.
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""

        Qonversion.offerings(
            CaliforniaProductIdCallback(productId, productIndex, this)
        )

        // element!! throws NullPointerException if the callback has set element to null.
        Qonversion.purchase(
            this,
            productId.element!!,
            PurchaseCallback(productIndex, this, this)
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Reloads INT_KEY, falling back to the current field, so counts stored while the screen was
     * stopped are shown and a missing key leaves the count unchanged.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // The flag is reset before reloading, so a new failure sets it again and the next start
        // retries once more.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Checked only on start. Nothing in this class raises the count, so a negative value
        // prompts at every start until onCreate loads a higher stored one.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // A new listener is installed at each start. It sends the selected position, this screen's
        // own position and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // No action needed
            }
        }
    }

    override fun onDestroy() {
        // Releases the sound player that onCreate created.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the blank first line, leaving the share message, an empty line, and
        // then the store URL ending in packageName.
        share.putExtra(
            Intent.EXTRA_TEXT,
            ("\n${getString(R.string.share_message)}\n\n" + "https://play.google.com/store/apps/details?id=$packageName").trimIndent()
        )

        // Handed to ShareChooserFactory.createChooser along with the share intent and the chooser
        // title.
        val genericApps = listOf(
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

        startActivity(
            ShareChooserFactory.createChooser(packageManager, share, getString(R.string.share_app_button_string), genericApps)
        )
    }

    /**
     * purchaseTokens supplies the same activity as both activity and plus. activity is used for
     * toasts, and plus for strings and addTokens.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: CaliforniaSuperLottoPlus,
        private val plus: CaliforniaSuperLottoPlus
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only indexes 0 and 1 add tokens, 10 and 25 respectively. A success for any other
            // index shows nothing and adds nothing.
            if (productIndex == 0) {
                Toast.makeText(activity, plus.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(plus, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, plus.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(plus, 25)
            }
        }
    }
}
