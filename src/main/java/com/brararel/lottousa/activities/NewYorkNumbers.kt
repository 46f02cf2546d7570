/*
 * Runs a three-ball draw screen where each draw costs one token, and keeps the balance in the
 * "tokenCount" shared preferences under INT_KEY. playButtonPressed spends tokens and starts the
 * ball animations. A rewarded ad is shown with a LotteryTokenBonusA handler, and Qonversion
 * purchases add tokens through addTokens; both the ad and purchase paths work on the same activity
 * fields. onCreate must run first because it binds the views and the media player that the other
 * methods use. onStart then reloads the balance, retries a failed ad load and attaches the spinner
 * listener.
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
import androidx.appcompat.app.AppCompatActivity
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LotteryTokenBonusA
import app.tokens.NewYorkNumbersOfferingCallback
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewYorkNumbers : AppCompatActivity() {

    /**
     * Current token balance, which mirrors INT_KEY. It is a public JVM field, so code outside this
     * class can read and change it directly.
     */
    @JvmField var tokens: Int = 0
    /**
     * Number of play presses left before the review prompt. It drops on every play press, whether
     * or not a token was spent.
     */
    private var ad_review_count: Int = 0
    /**
     * The loaded ad, ready to show. It is null while loading, after a failed load, and once the ad
     * has been shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails, so that the next onStart retries the load once and clears the flag.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val activity = this
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    /**
     * Not private because addTokens, an extension declared outside the class, must update it.
     */
    lateinit var tokenText: TextView
    private val initialSpinnerPosition : Int = 144
    private val layoutId = R.layout.newyorknumbers

    companion object {
        /**
         * Also used as the default token count when INT_KEY has not been stored yet, so a first
         * run starts with 0 tokens.
         */
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy. Each paid play restarts this same player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)

        // Loading starts right away, so an ad may already be ready when the reward button is first
        // pressed.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val stadapt: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(this,
            R.array.lotto_choices, R.layout.spinner_list)
        stadapt.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = stadapt
        // 144 must be a valid index into lotto_choices. The same value is passed to
        // LotteryHelper.launchLotteryActivity in onStart, so both uses change together.
        spinner.setSelection(initialSpinnerPosition)

        val prefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = prefs.getInt("INT_KEY", DEFAULT_INDEX)
        // The default of 11 means the first prompt is due after 12 play presses: 11 presses bring
        // the count to 0, the 12th brings it to -1, and onStart treats any value below zero as
        // due.
        ad_review_count = prefs.getInt("AD_REVIEW_KEY",11)
        tokenText = findViewById(R.id.token_text)
        // token_string is a format pattern that takes the balance as its single argument. Every
        // change to the balance repeats this formatting.
        tokenText.text = getString(R.string.token_string).format(tokens)

    }

    fun playButtonPressed(view: View) {

        // With no tokens left, nothing is animated or charged; only the toast appears.
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten ball sets share the same three views and differ only in time, from 50 up to
            // 1600. They are handed to the animator in two groups of five.
            val ballSet1 = BallSet3Sep(ball01, ball02, ball03, 50)
            val ballSet2 = ballSet1.copy(time = 100)
            val ballSet3 = ballSet1.copy(time = 150)
            val ballSet4 = ballSet1.copy(time = 200)
            val ballSet5 = ballSet1.copy(time = 300)
            val ballSet6 = ballSet1.copy(time = 400)
            val ballSet7 = ballSet1.copy(time = 500)
            val ballSet8 = ballSet1.copy(time = 800)
            val ballSet9 = ballSet1.copy(time = 1100)
            val ballSet10 = ballSet1.copy(time = 1600)

            AnimatorComposerPick3.animate(ballSet1, ballSet2, ballSet3, ballSet4, ballSet5)
            AnimatorComposerPick3.animate(ballSet6, ballSet7, ballSet8, ballSet9, ballSet10)

            val prefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = prefs.edit()
            // The field and the label change at once. apply saves in the background, so the stored
            // value catches up afterwards.
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs on every press, including presses that only showed the out-of-tokens toast.
        val prefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        ad_review_count -= 1
        editor.putInt("AD_REVIEW_KEY", ad_review_count)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // With an ad ready, it is shown with a LotteryTokenBonusA built from this activity and 3.
        // Otherwise the press only starts a new load and shows nothing.
        rewardedAd?.let { ad ->
            ad.show(this, LotteryTokenBonusA(this, 3))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * The results arrive later in the callbacks below. Until then, rewardedAd keeps whatever value
     * it had.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object :
            RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // After a failure the button stays disabled and another load waits for the next start.
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Attaching the full-screen callback makes the next ad load after this one is
                // dismissed or fails to show.
                rewardedAd?.fullScreenContentCallback = NewYorkNumbersCallback(this@NewYorkNumbers)
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewYorkNumbersCallback(private val activity: NewYorkNumbers) : FullScreenContentCallback() {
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

    fun purchaseTokens(productIndex: Int) {
        // Holder that the offerings callback fills with the chosen product id
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(NewYorkNumbersOfferingCallback(productId, productIndex, activity))
        // The purchase uses the id held in the holder at this point and reports to
        // PurchaseCallback, which turns the index into a token amount.
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(productIndex, activity, this))
    }

    /**
     * Index 0 maps to the 10-token branch in PurchaseCallback, and index 1 to the 25-token branch.
     */
    fun btnBuyClicked10(view : View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view : View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The stored value wins. The in-memory count is used only as the fallback when the key is
        // missing.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing in this class raises the counter again, so once it is below zero the prompt is
        // shown on every start.
        if (ad_review_count < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is attached here, after onCreate's setSelection. Each selection passes its
        // position together with initialSpinnerPosition to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, initialSpinnerPosition, activity)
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
        // trimIndent removes the blank first line created by the leading newline. The store link
        // is built from this app's package name.
        val textToShare = ("\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, textToShare)
        }
        // Package names passed to ShareChooserFactory together with the send intent and the
        // chooser title.
        val blackList = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm")
        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager, shareIntent, getString(R.string.share_app_button_string), blackList)
        startActivity(chooserIntent)
    }

    /**
     * purchaseTokens passes the same activity instance as both activity and numbers. One supplies
     * the toast context; the other supplies resources and addTokens.
     */
    class PurchaseCallback(
        val productIndex: Int, private val activity: NewYorkNumbers,
        val numbers: NewYorkNumbers) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only indexes 0 and 1 add tokens. Any other index succeeds without a toast or any
            // change to the balance.
            if (productIndex == 0) {
                Toast.makeText( activity, numbers.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                numbers.addTokens(10)
            }

            if (productIndex == 1) {
                Toast.makeText( activity, numbers.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                numbers.addTokens(25)

            }
        }
        /**
         * A failure only shows the error text and leaves the balance unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }
}


/**
 * Keeps the field, the label and INT_KEY in step. For example, a balance of 2 plus a 25-token
 * purchase gives 27, which is both shown and stored.
 */
fun NewYorkNumbers.addTokens(amount: Int) {
    val prefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
    val editor = prefs.edit()
    tokens += amount
    tokenText.text = getString(R.string.token_string).format(tokens)
    editor.putInt("INT_KEY", tokens)
    editor.apply()
}
