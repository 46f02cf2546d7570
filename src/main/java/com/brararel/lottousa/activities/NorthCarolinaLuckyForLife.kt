/*
 * Runs one lottery screen. The play button spends a token to animate six ball views, while a
 * rewarded ad or a Qonversion purchase adds tokens. It uses the same "tokenCount" preferences file
 * and keys as NorthCarolinaCash5, so the balance and review countdown are shared between the two
 * screens; onStart rereads the balance to pick up spending done on the other one. Play presses and
 * purchases update the field, the label and the stored value together. The rewarded ad cycles
 * through load, enable, show, clear and reload, driven by the load callback and
 * LuckyForLifeRewardedAdListener.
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
import app.tokens.TokenBonusAction2
import app.tokens.NorthCarolinaLuckyForLifeOfferingsCallback
import app.ball.LuckyForLifeBalls
import kotlin.jvm.internal.Ref.ObjectRef
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NorthCarolinaLuckyForLife : AppCompatActivity() {
    lateinit var ball06: TextView
    lateinit var ball02: TextView
    lateinit var ball05: TextView
    lateinit var ball04: TextView
    lateinit var ball03: TextView
    lateinit var ball01: TextView

    lateinit var mediaPlayer: MediaPlayer

    /**
     * Token balance, kept equal to the stored INT_KEY value because every change in this class
     * writes it straight back.
     */
    @JvmField var tokenCount = 0
    /**
     * Review countdown read from AD_REVIEW_KEY with a default of 11. Each play press lowers it,
     * and onStart shows the prompt once it is negative, i.e. after the twelfth press on a fresh
     * install.
     */
    var adReviewCount = 0
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    var rewardedAd: RewardedAd? = null
    /**
     * Remembers a failed ad load so the next onStart can request again.
     */
    private var adLoadFailed = false
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * This screen's index in lotto_choices, used to preselect the spinner and handed to
     * LotteryHelper alongside the chosen index.
     */
    val spinnerSelection = 146
    /**
     * Lets anonymous listeners reach the activity, since inside them this refers to the listener.
     */
    val activity = this
    val layoutId = R.layout.northcarolinaluckyforlife
    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Grants purchased tokens by raising the field, refreshing the label and saving the total.
         * For example, 4 plus a 10-token pack gives 14 on screen and in INT_KEY. apply makes the
         * new value visible in memory immediately and writes it to disk asynchronously.
         */
        fun addTokens(activity: NorthCarolinaLuckyForLife, tokensToAdd: Int) {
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
        // A single sound instance serves every play press on this screen and is released in
        // onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        // The ads SDK is initialized before the rewarded ad request that follows.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing balance starts at 0, so a first play press only shows the toast.
        tokenCount = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // Zero tokens means no draw and no spending, only the toast below.
        if (tokenCount > 0) {
            mediaPlayer.start()

            // Base set of the six ball views with a 50 ms delay; each copy keeps the views and
            // changes only the delay.
            val balls50 = LuckyForLifeBalls(
                ball01, ball02, ball03, ball04, ball05, ball06,
                50L
            )

            // same balls, staggered start delays
            val balls100 = balls50.copy(delay = 100L)
            val balls150 = balls50.copy(delay = 150L)
            val balls200 = balls50.copy(delay = 200L)
            val balls300 = balls50.copy(delay = 300L)
            val balls400 = balls50.copy(delay = 400L)
            val balls500 = balls50.copy(delay = 500L)
            val balls800 = balls50.copy(delay = 800L)
            val balls1100 = balls50.copy(delay = 1100L)
            val balls1600 = balls50.copy(delay = 1600L)

            // Ten sets start with delays of 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600
            // ms, so scheduleDraws acts on the same six views ten times at widening intervals.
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
            // One token per play, saved immediately; for example, 1 becomes 0, after which the
            // next press shows the toast.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Decremented on every press, whether or not a token was spent.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // A loaded ad is shown with TokenBonusAction2, given this activity and 3. Otherwise the
        // press just starts a load, and the button is enabled when it succeeds.
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenBonusAction2(activity, 3))
        } else
            loadRewardedAd()
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // Completion is reported later through the callback; rewardedAd is untouched until then.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Clears the ad, disables the button and requests again on the next start. The button is
                // only re-enabled by b.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                // Keeps the ad for rewardButtonPressed, turns the button on and attaches the
                // listener that reloads after use.
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(LuckyForLifeRewardedAdListener(this@NorthCarolinaLuckyForLife))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class LuckyForLifeRewardedAdListener(private val activity: NorthCarolinaLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // Requesting the next ad here lets onAdLoaded enable the button again once it arrives.
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the used ad makes the next press load a fresh one rather than reshow this
            // one.
            activity.rewardedAd = null
        }
    }

    fun purchaseTokens(offering: Int) {
        // key is a mutable holder passed to the offerings callback with the offering index and
        // this activity. Its element is then read as the product for purchase.
        val key = ObjectRef<String>()
        key.element = ""
        Qonversion.offerings(NorthCarolinaLuckyForLifeOfferingsCallback(key, offering, this))
        // The offering index travels to PurchaseCallback, which uses it to pick the grant size.
        Qonversion.purchase(this, key.element!!, PurchaseCallback(offering, this, this))
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        // Offering 0 maps to 10 tokens in PurchaseCallback.
        purchaseTokens(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        // Offering 1 maps to 25 tokens in PurchaseCallback.
        purchaseTokens(1)
    }

    /**
     * Toasts use activity and token grants use owner; purchaseTokens supplies this screen for
     * both.
     */
    class PurchaseCallback(private val offering: Int, private val activity: NorthCarolinaLuckyForLife, private val owner: NorthCarolinaLuckyForLife) : QonversionPermissionsCallback {
        /**
         * Ignores the permissions map and grants by offering alone: 0 gives 10 tokens, 1 gives 25,
         * and other values give none.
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
            // Only the SDK's error description is shown; the balance is unchanged.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    public override fun onStart() {
        super.onStart()
        // Falling back to the current field keeps the balance as it is when the key is absent,
        // instead of dropping it to 0.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // Clears the flag before retrying, so only a fresh failure schedules another retry for a
        // later start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // With the stored default of 11, the twelfth play press is the first to bring this below
        // zero.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Installed in onStart, after onCreate has already set the spinner to this screen's entry.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Hands the chosen position, this screen's position and the activity to
                // LotteryHelper.
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Releases the sound player from onCreate before the base class finishes destruction.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val appPackageName = packageName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the blank leading line and any common indent. A message "Play now"
        // therefore yields "Play now", an empty line, then the store link built from this package
        // name.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ("\n"
            + getString(R.string.share_message) + "\n\n"
            + "https://play.google.com/store/apps/details?id=" + appPackageName
            ).trimIndent())
        // Package names given to ShareChooserFactory together with the send intent and chooser
        // title.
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
