/*
 * Runs one lottery screen. The play button spends a saved token to animate five ball views, and
 * the other buttons earn tokens through a rewarded ad or buy them through Qonversion. The token
 * balance and a review countdown live in the "tokenCount" shared preferences under INT_KEY and
 * AD_REVIEW_KEY. onCreate reads both, play presses and purchases write them back, and onStart
 * rereads the balance so changes made while another screen was in front show up. Ad state moves in
 * a loop: loadRewardedAd fills rewardedAd and enables the button, showing the ad clears it, and
 * dismissal or a show failure starts the next load.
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.lottery.util.LotteryHelper
import app.tokens.TokenBonusClickListener2
import app.tokens.NorthCarolinaCash5ProductIdCallback
import app.ball.FiveBallSet43
import kotlin.jvm.internal.Ref.ObjectRef
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NorthCarolinaCash5 : AppCompatActivity() {
    lateinit var ball02: TextView
    lateinit var ball05: TextView
    lateinit var ball04: TextView
    lateinit var ball03: TextView
    lateinit var ball01: TextView

    lateinit var mediaPlayer: MediaPlayer

    /**
     * Balance of play tokens, mirrored in preferences under INT_KEY. Each change in this class is
     * followed by a write, so the field and the stored value stay equal.
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down toward a review prompt. It starts at 11 from preferences and drops by one on
     * each play press. onStart shows the prompt once it is below zero, so on a fresh install the
     * twelfth press is the first to trigger it.
     */
    var adReviewCount = 0
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    var rewardedAd: RewardedAd? = null
    /**
     * Set when an ad load fails, so onStart retries when the screen comes back instead of the
     * failure callback retrying by itself.
     */
    private var adLoadFailed = false
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Position of this screen's own entry in the lotto_choices array. It is preselected in the
     * spinner and passed to LotteryHelper along with the position the user picks.
     */
    val spinnerSelection = 145
    /**
     * Holds the activity so the anonymous listeners below, where this would mean the listener, can
     * still reach it.
     */
    val activity = this
    val layoutId = R.layout.northcarolinacash5

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Adds purchased tokens by updating the in-memory balance, refreshing the label and
         * storing the new total. For example, a balance of 2 plus a 25-token purchase shows and
         * saves 27. apply updates the preference in memory at once and writes to disk in the
         * background.
         */
        fun addTokens(activity: NorthCarolinaCash5, tokensToAdd: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokenCount += tokensToAdd
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokenCount)
            editor.putInt("INT_KEY", activity.tokenCount)
            editor.apply()
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // One sound instance is created per screen and reused on each play; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        // The ads SDK is initialized before the first rewarded ad request just below.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored balance the screen starts at 0 tokens, so the first play press shows the
        // out-of-tokens toast.
        tokenCount = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // Play needs at least one token. With 0, only the toast is shown and nothing is drawn or
        // spent.
        if (tokenCount > 0) {
            mediaPlayer.start()
            // First set of the five ball views, with a 50 ms delay. The copies below reuse the
            // same views and differ only in delay.
            val balls50 = FiveBallSet43(
                ball01, ball02, ball03, ball04, ball05,
                50L
            )
            // same balls, staggered start delays
            val balls100 = balls50.copy(delayMillis = 100L)
            val balls150 = balls50.copy(delayMillis = 150L)
            val balls200 = balls50.copy(delayMillis = 200L)
            val balls300 = balls50.copy(delayMillis = 300L)
            val balls400 = balls50.copy(delayMillis = 400L)
            val balls500 = balls50.copy(delayMillis = 500L)
            val balls800 = balls50.copy(delayMillis = 800L)
            val balls1100 = balls50.copy(delayMillis = 1100L)
            val balls1600 = balls50.copy(delayMillis = 1600L)

            // Ten sets are scheduled, with delays of 50, 100, 150, 200, 300, 400, 500, 800, 1100
            // and 1600 ms, so scheduleDraws runs on the same five views ten times with widening
            // gaps between start delays.
            balls50.scheduleDraws()
            balls100.scheduleDraws()
            balls150.scheduleDraws()
            balls200.scheduleDraws()
            balls300.scheduleDraws()
            balls400.scheduleDraws()
            balls500.scheduleDraws()
            balls800.scheduleDraws()
            balls1100.scheduleDraws()
            balls1600.scheduleDraws()

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // Spends one token and persists it at once; for example, 3 becomes 2 both on screen
            // and in INT_KEY.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Runs on every press, with or without tokens, so plays refused for lack of tokens also
        // move the review countdown.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // A ready ad is shown with a listener given this activity and 3. Without one, the press
        // only starts a new load, and the button is enabled again when that load succeeds.
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenBonusClickListener2(activity, 3))
        } else
            loadRewardedAd()
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // The result arrives later through the callback; until then rewardedAd keeps its previous
        // value.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Drops the ad and disables the button, then asks again on the next start. The button stays
                // disabled until b runs.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                // Stores the ad so rewardButtonPressed can show it, and attaches the full-screen
                // listener that drives the next load.
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(TokenBonusRewardedAdListener(this@NorthCarolinaCash5))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class TokenBonusRewardedAdListener(private val activity: NorthCarolinaCash5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // Loading right away lets onAdLoaded turn the button back on as soon as the next ad is
            // ready.
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the shown ad makes a later press start a new load instead of showing this
            // one again.
            activity.rewardedAd = null
        }
    }

    fun purchaseTokens(offering: Int) {
        // key is a mutable holder handed to the offerings callback together with the offering
        // index and this activity. Its element is then read to name the product passed to
        // purchase.
        val key = ObjectRef<String>()
        key.element = ""
        Qonversion.offerings(NorthCarolinaCash5ProductIdCallback(key, offering, this))
        // PurchaseCallback gets the offering index so it knows how many tokens to add on success.
        Qonversion.purchase(this, key.element!!, PurchaseCallback(offering, this, this))
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        // Index 0 is the 10-token pack in PurchaseCallback.
        purchaseTokens(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        // Index 1 is the 25-token pack in PurchaseCallback.
        purchaseTokens(1)
    }

    /**
     * activity is used for toasts and owner for addTokens; purchaseTokens passes the same screen
     * for both.
     */
    class PurchaseCallback(private val offering: Int, private val activity: NorthCarolinaCash5, private val owner: NorthCarolinaCash5) : QonversionPermissionsCallback {
        /**
         * The permissions map is not read; the grant depends only on offering. 0 adds 10, 1 adds
         * 25, and any other value adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (offering == 0) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 10)
            }
            if (offering == 1) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // Shows the SDK's error text; no tokens are added.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    public override fun onStart() {
        super.onStart()
        // The current field value is the fallback, so a missing key leaves the balance unchanged
        // instead of resetting it to 0.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // Retries one load after a failure. The flag is cleared first, so a new failure sets it
        // again for the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // With the default of 11, this first happens after the twelfth play press.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is set here, after onCreate has already preselected this screen's entry.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Passes the picked position, this screen's own position and the activity to
                // LotteryHelper.
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Frees the sound created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val appPackageName = packageName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line and any common indent. A share message "Try it"
        // therefore gives "Try it", a blank line, then the store link for this package.
        sendIntent.putExtra(Intent.EXTRA_TEXT, (
             "\n"
                + getString(R.string.share_message) + "\n\n"
                + "https://play.google.com/store/apps/details?id=" + appPackageName
                ).trimIndent())
        // Package names handed to ShareChooserFactory along with the intent and the chooser title.
        val excludedApps = 
            arrayOf(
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
        .toList()
        startActivity(ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), excludedApps))
    }
}
