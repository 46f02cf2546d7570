/*
 * Runs a three-ball lottery screen in portrait mode. A play costs one stored token and feeds ten
 * ball sets to AnimatorComposerPick3 in two groups, and tokens are refilled through a rewarded ad
 * or through Qonversion packs of 10 or 25. The token count (INT_KEY) and a review countdown
 * (AD_REVIEW_KEY) are kept in the private "tokenCount" preferences. They are read in onCreate,
 * tokens are read again in onStart, and each change made here is saved with apply. The rewarded ad
 * is loaded at creation, held in rewardedAd while the reward button is enabled, and reloaded by
 * IndianaDaily3Callback after dismissal or a failed show.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref.ObjectRef
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IndianaProductLookup
import app.tokens.TokenBonusAction2
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class IndianaDaily3 : AppCompatActivity() {
    //region Variables
    @JvmField var tokens: Int = ZERO
    /**
     * Decremented on each play press whether or not a token is spent. Starting from 11 it goes
     * negative on the 12th press, after which onStart shows ReviewPrompt each time.
     */
    private var adReviewCount: Int = ZERO
    /**
     * Holds a loaded ad until it is shown; null means rewardButtonPressed loads instead of
     * showing.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so the next onStart makes one retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Lets the anonymous spinner listener pass the activity to LotteryHelper.
     */
    private val activity: Activity = this
    private val spinnerDefault = 64 //IndianaDaily3
    private val layoutId = R.layout.indianadaily3

    /**
     * Made in onCreate, played on each paid play, released in onDestroy.
     */
    lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView
    lateinit var ball1: TextView
    lateinit var ball2: TextView
    lateinit var ball3: TextView

    companion object {
        private const val ZERO = 0
        /**
         * Adds amount to act.tokens, updates the label and saves the new total under INT_KEY; for
         * example, 0 tokens and a 25 pack gives 25. It relies on tokenText being bound, which
         * happens in onCreate.
         */
        fun addTokens(act: IndianaDaily3, amount: Int) {
            val sp: SharedPreferences = act.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val ed = sp.edit()
            act.tokens += amount
            act.tokenText.text = String.format(act.getString(R.string.token_string), act.tokens)
            ed.putInt("INT_KEY", act.tokens)
            ed.apply()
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
        //endregion

        //region Initialize Ads and rewardedAd
        MobileAds.initialize(this)
        // The button must already be bound at this point, since the load callbacks enable or
        // disable it.
        loadRewardedAd()
        //endregion

        //region Setting Lotto Spinner
        val mSpinner: Spinner = findViewById(R.id.spinner)
        val adapter1 = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices, R.layout.spinner_list
        )
        adapter1.setDropDownViewResource(R.layout.spinner_list)
        mSpinner.adapter = adapter1
        // No listener is attached yet, because onStart sets it, so this selection goes through
        // none.
        mSpinner.setSelection(spinnerDefault)
        //endregion

        //region Initialize Shared Preferences
        val sh = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Defaults on first run are 0 tokens and a review countdown of 11.
        tokens = sh.getInt("INT_KEY", 0)
        adReviewCount = sh.getInt("AD_REVIEW_KEY", 11)
        //endregion

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }
    //endregion

    //region Main Button Pressed
    fun playButtonPressed(v: View) {
        // When no token is left only the toast appears, but the countdown below still decrements.
        if (tokens > 0) {
            mediaPlayer.start()
            // All ten sets use the same three views with times from 50 to 1600; the first five and
            // the last five go to AnimatorComposerPick3.animate as two separate groups.
            val scheduler1 = BallSet3Sep(ball1, ball2, ball3, 50)
            val scheduler2 = scheduler1.copy(time = 100)
            val scheduler3 = scheduler1.copy(time = 150)
            val scheduler4 = scheduler1.copy(time = 200)
            val scheduler5 = scheduler1.copy(time = 300)
            val scheduler6 = scheduler1.copy(time = 400)
            val scheduler7 = scheduler1.copy(time = 500)
            val scheduler8 = scheduler1.copy(time = 800)
            val scheduler9 = scheduler1.copy(time = 1100)
            val scheduler10 = scheduler1.copy(time = 1600)

            AnimatorComposerPick3.animate(
                scheduler1,
                scheduler2,
                scheduler3,
                scheduler4,
                scheduler5
            )

            AnimatorComposerPick3.animate(
                scheduler6,
                scheduler7,
                scheduler8,
                scheduler9,
                scheduler10
            )

            // The token is deducted at once and saved. With 1 token the label shows 0, and the
            // next press gets the toast.
            val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        // This is outside the token check, so presses with no tokens also move toward the review
        // prompt.
        val sharedPreferences1: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor1 = sharedPreferences1.edit()
        adReviewCount -= 1
        editor1.putInt("AD_REVIEW_KEY", adReviewCount)
        editor1.apply()
    }
    //endregion

    //region Rewarded Ads
    fun rewardButtonPressed(v: View) {
        // Shows the ready ad with TokenBonusAction2 and 1 as the reward handler; otherwise it
        // starts a load, and the button stays usable only after onAdLoaded.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusAction2(this, 1))
        } else loadRewardedAd()
    }

    /**
     * Sends a new request each time; the callbacks later fill or clear rewardedAd and toggle the
     * button.
     */
    private fun loadRewardedAd() {
        val request = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, request,
            object : RewardedAdLoadCallback() {
                // The button stays disabled until a later load succeeds; the retry waits for the next start.
                override fun onAdFailedToLoad(error: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attaches the callback that reloads once this ad closes or cannot be shown.
                    rewardedAd?.setFullScreenContentCallback(IndianaDaily3Callback(this@IndianaDaily3))
                }
            })
    }
    //endregion

    //region Purchases
    class PurchaseCallback(private val packIndex: Int, val context: IndianaDaily3, val activity: IndianaDaily3) : QonversionPermissionsCallback {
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
     * The ObjectRef box goes to IndianaProductLookup with the pack index, and its element is then
     * used as the product ID for purchase. PurchaseCallback receives the same index to pick the
     * amount.
     */
    private fun purchaseTokens(packIndex: Int) {
        val productID = ObjectRef<String>()
        productID.element = ""
        Qonversion.offerings(IndianaProductLookup(productID, packIndex, this))
        Qonversion.purchase(this, productID.element!!, PurchaseCallback(packIndex, this, this))
    }

    /**
     * Bound to the 10-token button and uses index 0; the 25-token handler uses 1.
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
        // Reloads the saved total on each start so purchases or rewards saved elsewhere appear;
        // the current field is only the fallback.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        // One reload attempt per start after a failure; the flag is reset first, so a failure sets
        // it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The prompt appears once the countdown is below zero, which takes 12 presses from the
        // default.
        if (adReviewCount < 0) ReviewPrompt(this).show()

        val mSpinner: Spinner = findViewById(R.id.spinner)
        // The listener is reattached on every start and sends each chosen position, along with
        // spinnerDefault, to LotteryHelper.
        mSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?, v: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefault, activity)
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player made in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }
    //endregion

    //region Share App Link
    fun shareAppLink(v: View) {
        val messageText = getString(R.string.share_message)
        // A plain-text send intent whose subject is the app name and whose text is the share
        // message plus a store link for packageName.
        val intent1 = Intent("android.intent.action.SEND")
        intent1.type = "text/plain"
        intent1.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        intent1.putExtra(
                Intent.EXTRA_TEXT,
            ("\n$messageText\n\n" +
                    "https://play.google.com/store/apps/details?id=$packageName").trimIndent()
        )
        // Package names handed to ShareChooserFactory along with the intent and the chooser title.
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
    class IndianaDaily3Callback(private val activity: IndianaDaily3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Keeps the button disabled until the reload triggered next reaches onAdLoaded.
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
