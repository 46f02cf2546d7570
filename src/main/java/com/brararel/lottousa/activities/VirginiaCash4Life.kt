/*
 * Drives one lottery screen where each play spends a token from a saved balance and schedules a
 * six-ball draw animation. Tokens come back through a rewarded ad or a Qonversion purchase. The
 * balance and a review countdown are stored in the "tokenCount" SharedPreferences file. onCreate
 * loads both, play presses and purchases update them, and onStart re-reads the balance, retries a
 * failed ad load and may show the review prompt. A spinner switches to other lotteries, and a
 * share button sends a store link through a chooser.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import app.ball.SixBallCashSet
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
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
import app.lottery.util.LotteryHelper
import app.tokens.TokenBonusTask3
import app.tokens.VirginiaCashOfferingCallback
import kotlin.jvm.internal.Ref

class VirginiaCash4Life : AppCompatActivity() {

    companion object {
        private const val ZERO = 0
        /**
         * Credits purchased tokens: the value is added to the field, the label is redrawn and the
         * new total is saved. It depends on tokenText, which is set late in onCreate.
         */
        private fun VirginiaCash4Life.addTokens(value: Int) {
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            tokens += value
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
    }

    private val activity: VirginiaCash4Life = this
    @JvmField var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Spinner index for this lottery in R.array.lotto_choices. onCreate selects it, and it is
     * passed to LotteryHelper on every selection.
     */
    private val spinnerPosition = 208
    private val layoutId = R.layout.virginiacash4life
    /**
     * The balance is stored under the "INT_KEY" key of the "tokenCount" file, which the other
     * lottery screens also use, so the balance is shared between them.
     */
    @JvmField var tokens = 0
    /**
     * Drops by one on each play press. It is loaded from preferences in onCreate, and onStart
     * shows the review prompt once it is below zero.
     */
    private var adReviewCount = 0
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Get references to the reward button, the media player and the balls
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)

        // Initialization comes first so that the rewarded-ad load that follows can be made.
        MobileAds.initialize(this)

        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        // Create an ArrayAdapter using the string array and the spinner_list layout
        ArrayAdapter.createFromResource(
                this,
                R.array.lotto_choices,
                R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }
        // The selection is applied before onStart installs the listener that navigates away.
        spinner.setSelection(spinnerPosition)

        // Restore preferences
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored value the balance is 0, so a new user must earn or buy tokens before
        // playing.
        tokens = sharedPref.getInt("INT_KEY", ZERO)
        // The countdown starts at 11 when nothing is stored. After twelve presses it is -1, which
        // triggers the prompt on the next start.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        // Set the number of tokens
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Consumes a token and starts the animation when the balance is positive, and shows a toast
     * otherwise. Both paths lower the review countdown.
     */
    fun playButtonPressed(view: View) {
        // First checking if there are enough tokens
        if (tokens > ZERO) {
            mediaPlayer.start() // no need to call prepare(); create() does that for you

            val delay = 50L

            // Ten sets share the same six views and change only the time value: 50, 100, 150, 200,
            // 300, 400, 500, 800, 1100 and 1600 ms. The spacing grows toward the end.
            val animationSet1 = SixBallCashSet(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, delay)
            val animationSet2 = animationSet1.copy(time = 100L)
            val animationSet3 = animationSet1.copy(time = 150L)
            val animationSet4 = animationSet1.copy(time = 200L)
            val animationSet5 = animationSet1.copy(time = 300L)
            val animationSet6 = animationSet1.copy(time = 400L)
            val animationSet7 = animationSet1.copy(time = 500L)
            val animationSet8 = animationSet1.copy(time = 800L)
            val animationSet9 = animationSet1.copy(time = 1100L)
            val animationSet10 = animationSet1.copy(time = 1600L)

            animationSet1.scheduleDraws()
            animationSet2.scheduleDraws()
            animationSet3.scheduleDraws()
            animationSet4.scheduleDraws()
            animationSet5.scheduleDraws()

            animationSet6.scheduleDraws()
            animationSet7.scheduleDraws()
            animationSet8.scheduleDraws()
            animationSet9.scheduleDraws()
            animationSet10.scheduleDraws()

            // Updating tokenAmount SharedPreference
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // This point is reached only with at least one token, so the stored balance stays at
            // zero or above.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
        // No tokens: show a toast
        else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Count down towards the review prompt
        val sharedPref2 = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref2.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // A loaded ad is shown with a token-bonus task. Without one, the press only triggers
        // another load, and the button is enabled again by onAdLoaded.
        if (rewardedAd != null) {
            // Show the ad.
            rewardedAd!!.show(this, TokenBonusTask3(this, 4))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // The outcome arrives only through these overrides, which update rewardedAd, the button
        // and the retry flag.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The button stays disabled until the other override stores an ad. A new load starts
            // on the next start of the screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The full-screen callback is attached to each ad as it arrives.
                rewardedAd?.setFullScreenContentCallback(VirginiaCash4LifeListener(this@VirginiaCash4Life))
            }
        })
    }

    // Functions to add extra tokens
    private fun purchaseTokens(offeringCallbackType: Int) {
        // Product id holder, passed to the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        // The holder, the purchase type and the activity are handed to the offerings callback.
        Qonversion.offerings(VirginiaCashOfferingCallback(productId, offeringCallbackType, activity))

        // The purchase runs immediately after the offerings call, with the value productId.element
        // has at that moment.
        Qonversion.purchase(this, productId.element,
                PurchaseCallback(offeringCallbackType, activity, activity))
    }

    /**
     * Type 0 credits 10 tokens and type 1 credits 25 tokens, each with a matching toast, and any
     * other type credits nothing. On error the library's description is shown as a toast.
     */
    private class PurchaseCallback(private val offeringCallbackType: Int, private val context: Context, private val activity: VirginiaCash4Life) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (offeringCallbackType == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                activity.addTokens(10)
            }
            if (offeringCallbackType == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                activity.addTokens(25)
            }
        }

        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The fallback is the current field value, so a missing key changes nothing. Re-reading
        // picks up tokens spent or earned on other screens that share the key.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // The flag is cleared before the retry, so each start makes at most one new load, and a
        // further failure arms it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Nothing here resets the countdown after it goes negative, so the prompt appears on every
        // later onStart of this instance.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?, pos: Int, id: Long) {
                // The helper receives the chosen position, this screen's position 208 and the
                // activity.
                LotteryHelper.launchLotteryActivity(pos, spinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // An item was not selected, Nothing to do
            }
        }
    }

    override fun onDestroy() {
        // Releases the player that onCreate created, before the superclass teardown.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val appString = getString(R.string.share_message)
        val appLink = StringBuilder()
        // The text is built as a newline, the share message, a blank line and the store URL ending
        // in this app's package name.
        appLink.append("\n" + appString + "\n\n").append("https://play.google.com/store/apps/details?id=").append(
                packageName
        )
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                appLink.toString().trimIndent()
        )

        // Fifteen package names are passed to ShareChooserFactory with the intent and the chooser
        // title.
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
        val chooser = ShareChooserFactory.createChooser(
                packageManager, sendIntent,
                getString(R.string.share_app_button_string), packageNames
        )
        startActivity(chooser)
    }
}
