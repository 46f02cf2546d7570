/*
 * Runs one lottery screen in portrait mode. Each play spends one stored token and schedules draws
 * onto five ball views, and tokens are refilled through a rewarded ad or through Qonversion
 * purchases of 10 or 25. The token total and a review countdown live in the private "tokenCount"
 * preferences under INT_KEY and AD_REVIEW_KEY. onCreate reads both, onStart reads tokens again,
 * and each change made here is written back with apply. The rewarded ad is loaded in onCreate and
 * held in rewardedAd while the reward button is enabled; IndianaCash5Callback reloads it after it
 * is dismissed or fails to show.
 */
package com.brararel.lottousa.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import app.ball.FiveBallSet45
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref.ObjectRef
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IndianaProductIdCallback
import app.tokens.TokenBonusClickListener2
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class IndianaCash5 : AppCompatActivity() {
    //region Variables
    @JvmField var tokens: Int = ZERO
    /**
     * Drops by one on every play press, with or without tokens. From the default of 11 it reaches
     * -1 after 12 presses, and from then on every onStart shows ReviewPrompt.
     */
    private var adReviewCount: Int = ZERO
    /**
     * Non-null from a successful load until the ad is shown; rewardButtonPressed checks it to
     * choose between showing and loading.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load, so onStart retries at most once per start instead of looping on
     * failures.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Gives the spinner listener a reference to the activity, because inside the anonymous object
     * this means the listener.
     */
    private val activity: Activity = this
    /**
     * This screen's position in lotto_choices; it is selected in onCreate and passed to
     * LotteryHelper with every selected position.
     */
    private val spinnerDefault = 60
    private val layoutId = R.layout.indianacash5

    /**
     * Created in onCreate, started on each paid play and released in onDestroy.
     */
    lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView
    lateinit var ball1: TextView
    lateinit var ball2: TextView
    lateinit var ball3: TextView
    lateinit var ball4: TextView
    lateinit var ball5: TextView

    companion object {
        private const val ZERO = 0
        /**
         * Adds amount to the activity's tokens, refreshes tokenText and saves the total under
         * INT_KEY. For example, 3 tokens plus the 10 pack shows and stores 13. tokenText is
         * lateinit, so this needs onCreate to have run first.
         */
        fun addTokens(activity: IndianaCash5, amount: Int) {
            val sharedPreferences: SharedPreferences = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            activity.tokens += amount
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }
    //endregion

    //region Activity Creation
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //region Setting Layout Views
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball1 = findViewById(R.id.Ball01)
        ball2 = findViewById(R.id.Ball02)
        ball3 = findViewById(R.id.Ball03)
        ball4 = findViewById(R.id.Ball04)
        ball5 = findViewById(R.id.Ball05)
        //endregion

        //region Initialize Ads and rewardedAd
        MobileAds.initialize(this)
        // Called only after rewardButton is bound, because both load callbacks set its enabled
        // state.
        loadRewardedAd()
        //endregion

        //region Setting Lotto Spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter1 = ArrayAdapter.createFromResource(this,
                R.array.lotto_choices, R.layout.spinner_list)
        adapter1.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter1
        // The selection listener is attached only in onStart, so setting the position here goes
        // through no listener.
        spinner.setSelection(spinnerDefault)
        //endregion

        //region Initialize Shared Preferences
        val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A first run starts with 0 tokens and a review countdown of 11.
        tokens = sharedPreferences.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        //endregion

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }
    //endregion

    //region Main Button Pressed
    fun playButtonPressed(v: View) {
        // Without tokens only the toast shows; the review countdown below still drops either way.
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten schedulers share the same five views and differ only in delayMillis, from 50 up
            // to 1600, so the draws are spread over time rather than all landing at once.
            val scheduler1 = FiveBallSet45(ball1, ball2, ball3, ball4, ball5, 50)
            val scheduler2 = scheduler1.copy(delayMillis = 100)
            val scheduler3 = scheduler1.copy(delayMillis = 150)
            val scheduler4 = scheduler1.copy(delayMillis = 200)
            val scheduler5 = scheduler1.copy(delayMillis = 300)
            val scheduler6 = scheduler1.copy(delayMillis = 400)
            val scheduler7 = scheduler1.copy(delayMillis = 500)
            val scheduler8 = scheduler1.copy(delayMillis = 800)
            val scheduler9 = scheduler1.copy(delayMillis = 1100)
            val scheduler10 = scheduler1.copy(delayMillis = 1600)

            scheduler1.scheduleDraws()
            scheduler2.scheduleDraws()
            scheduler3.scheduleDraws()
            scheduler4.scheduleDraws()
            scheduler5.scheduleDraws()
            scheduler6.scheduleDraws()
            scheduler7.scheduleDraws()
            scheduler8.scheduleDraws()
            scheduler9.scheduleDraws()
            scheduler10.scheduleDraws()

            // The token is spent as soon as the draws are scheduled. With 1 token left the count
            // becomes 0, and the next press only shows the toast.
            val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        // Runs on every press, paid or not, so the review prompt can come up for a user who has no
        // tokens.
        val sharedPreferences1: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor1 = sharedPreferences1.edit()
        adReviewCount -= 1
        editor1.putInt("AD_REVIEW_KEY", adReviewCount)
        editor1.apply()
    }
    //endregion

    //region Rewarded Ads
    fun rewardButtonPressed(v: View) {
        // With no ready ad the press starts a new load instead of showing anything; a shown ad
        // hands its reward to TokenBonusClickListener2 with 1.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusClickListener2(this, 1))
        } else loadRewardedAd()
    }

    /**
     * Each call sends a fresh request; the result arrives later through the callbacks, which set
     * rewardedAd, the button state and adLoadFailed.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // The button stays disabled until a later load succeeds. The retry waits for the next
                // start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // The result is cast to RewardedAd; a different type here throws ClassCastException.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Registers the callback that reloads after this ad is dismissed or fails to
                    // show, so every load is followed by another.
                    rewardedAd?.setFullScreenContentCallback(IndianaCash5Callback(this@IndianaCash5))
                }
            })
    }
    //endregion

    //region Purchases
    class PurchaseCallback(private val packIndex: Int, val context: IndianaCash5, val activity: IndianaCash5) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (packIndex == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (packIndex == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }
    /**
     * productID is a mutable box that is handed to IndianaProductIdCallback with the pack index,
     * and its element is then passed to purchase. PurchaseCallback gets the same index, so the
     * amount credited matches the button that was pressed.
     */
    private fun purchaseTokens(packIndex: Int) {
        val productID = ObjectRef<String>()
        productID.element = ""
        Qonversion.offerings(IndianaProductIdCallback(productID, packIndex, this))
        Qonversion.purchase(this, productID.element!!, PurchaseCallback(packIndex, this, this))
    }
    /**
     * Click handler for the 10-token pack, index 0; btnBuyClicked25 uses index 1.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    //endregion

    //region View is Visible
    override fun onStart() {
        super.onStart()
        // Re-reads the stored total so a change saved while this screen was hidden shows up; the
        // in-memory value serves only as the default.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // The flag is cleared before the retry, so a retry that fails sets it again for the next
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // This is negative only after more presses than the stored countdown; with the default
        // start that means 12 presses.
        if (adReviewCount < 0) ReviewPrompt(this).show()

        val spinner: Spinner = findViewById(R.id.spinner)
        // A new listener is set on every start. Each selection, including this screen's own
        // position, is passed to LotteryHelper together with spinnerDefault.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, v: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefault, activity)
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player that was created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }
    //endregion

    //region Share App Link
    fun shareAppLink(v: View) {
        val messageText = getString(R.string.share_message)
        // The subject is the app name, and the body is the share message followed by a store link
        // built from packageName.
        val intent1 = Intent("android.intent.action.SEND")
        intent1.type = "text/plain"
        intent1.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        intent1.putExtra(
                Intent.EXTRA_TEXT,
            ("\n$messageText\n\n" +
                    "https://play.google.com/store/apps/details?id=$packageName").trimIndent()
        )
        // A fixed list of package names, passed with the intent and the chooser title to
        // ShareChooserFactory.
        val pkgs: List<String?> = (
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
        ).toList()
        startActivity(ShareChooserFactory.createChooser(packageManager, intent1, getString(R.string.share_app_button_string), pkgs))
    }
    //endregion

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IndianaCash5Callback(private val activity: IndianaCash5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays off from here until onAdLoaded enables it again for the fresh ad.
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
