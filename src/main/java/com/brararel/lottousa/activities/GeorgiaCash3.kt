/*
 * A portrait screen that spends one stored token per press on a three-ball animation and earns
 * tokens from a rewarded ad or a Qonversion purchase. The balance sits in the private preferences
 * file tokenCount under INT_KEY, the same key GeorgiaCash4 uses, so onCreate and onStart reload it
 * and each change is written straight back. loadRewardedAd, its load callback and
 * GeorgiaCash3Callback keep rewardedAd and the reward button's enabled state in step. Each play
 * press also counts down AD_REVIEW_KEY, and onStart shows a ReviewPrompt once that count is below
 * zero.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import androidx.appcompat.app.AppCompatActivity
import app.review.ReviewPrompt
import app.ball.BallSet3Sep
import app.animation.AnimatorComposerPick3
import app.share.ShareChooserFactory
import app.tokens.TokenCreditHandlerC
import app.tokens.GeorgiaCash3OfferingCallback
import app.lottery.util.LotteryHelper
import kotlin.jvm.internal.Ref

class GeorgiaCash3 : AppCompatActivity() {
    @JvmField var tokens = initialValue
    /**
     * Play presses left before the review prompt. It is read from AD_REVIEW_KEY with a default of
     * 11 and only ever lowered here, so from a fresh store the twelfth press reaches -1 and the
     * next onStart shows the prompt.
     */
    private var adReviewCount = 0
    private val self: GeorgiaCash3 = this
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Index of this screen's lotto_choices entry: onCreate preselects it, and the spinner listener
     * passes it to LotteryHelper with the chosen position.
     */
    private val spinnerPosition = 46
    /**
     * Holds an ad only from a successful load until it starts showing; while it is null, a reward
     * press loads an ad instead of showing one.
     */
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val layoutResId = R.layout.georgiacash3
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    lateinit var tokenText: TextView

    /**
     * Binds rewardButton first, which both load callbacks use. The balance and review count are
     * read before tokenText is filled, so the first text already shows the stored balance.
     */
    @SuppressLint("SourceLockedOrientationActivity", "SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter =
            ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.setAdapter(adapter)
        spinner.setSelection(spinnerPosition)
        val tokencount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = tokencount.getInt("INT_KEY", initialValue)
        adReviewCount = tokencount.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById<View>(R.id.token_text) as TextView
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Spends a token only while the balance is positive, and otherwise shows toast_string. Either
     * way the review countdown drops by one and is saved, so presses with no tokens also bring the
     * prompt closer.
     */
    @Suppress("UNUSED_PARAMETER")
    @SuppressLint("SetTextI18n")
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer!!.start()
            val animationDuration = 50L
            // Preparing animation AnimatorSet
            val animatorSet1 =
                BallSet3Sep(ball01!!, ball02!!, ball03!!, animationDuration)
            // Copies differ from animatorSet1 only in time, giving ten sets from 50 to 1600 that
            // are played as two groups of five.
            val animatorSet2 = animatorSet1.copy(time = 100L)
            val animatorSet3 = animatorSet1.copy(time = 150L)
            val animatorSet4 = animatorSet1.copy(time = 200L)
            val animatorSet5 = animatorSet1.copy(time = 300L)
            val animatorSet6 = animatorSet1.copy(time = 400L)
            val animatorSet7 = animatorSet1.copy(time = 500L)
            val animatorSet8 = animatorSet1.copy(time = 800L)
            val animatorSet9 = animatorSet1.copy(time = 1100L)
            val animatorSet10 = animatorSet1.copy(time = 1600L)
            // playing the AnimatorSet
            AnimatorComposerPick3.animate(
                animatorSet1,
                animatorSet2,
                animatorSet3,
                animatorSet4,
                animatorSet5
            )
            AnimatorComposerPick3.animate(
                animatorSet6,
                animatorSet7,
                animatorSet8,
                animatorSet9,
                animatorSet10
            )
            val tokencount = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokencount.edit()
            // The balance drops after the animation starts; apply updates the stored value in
            // memory at once and writes it to disk in the background.
            tokens--
            tokenText!!.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this@GeorgiaCash3, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val tokencount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = tokencount.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * show returns Unit, so the Elvis branch runs only when rewardedAd is null. A press then just
     * requests a new ad, and the button is re-enabled when that ad loads.
     */
    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        rewardedAd?.show(this, TokenCreditHandlerC(this, 0))
        ?: run {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Drops the old ad and disables the button, then the next start of the screen requests
            // again.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.setEnabled(false)
                adLoadFailed = true
            }

            // Attaching the full-screen callback here is what starts the next load after this ad
            // is dismissed or fails to show.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.setEnabled(true)
                rewardedAd?.fullScreenContentCallback = GeorgiaCash3Callback(self)
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class GeorgiaCash3Callback(private val activity: GeorgiaCash3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the reference once the ad is up makes a later press load a fresh ad rather than
         * reuse this one.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    /**
     * Index 0 credits 10 tokens, 1 credits 25, and any other index does nothing on success.
     * purchaseTokens passes the same activity for both activity and cash3.
     */
    class PurchaseCallback(private val productIndex: Int, val activity: GeorgiaCash3, val cash3: GeorgiaCash3) :
        QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity,cash3.resources.getString(R.string.bought_10_tokens),Toast.LENGTH_LONG).show()
                addTokens(cash3, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity,cash3.resources.getString(R.string.bought_25_tokens),Toast.LENGTH_LONG).show()
                addTokens(cash3, 25)
            }
        }
        override fun onError(error: QonversionError) {
            Toast.makeText(activity,error.description,Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The holder is handed to GeorgiaCash3OfferingCallback through Qonversion.offerings, and
     * Qonversion.purchase then reads whatever string it holds at that moment. btnBuyClicked10
     * passes index 0 and btnBuyClicked25 passes index 1.
     */
    @SuppressLint("SetTextI18n")
    fun purchaseTokens(productIndex: Int) {
        val offeringId = Ref.ObjectRef<String>()
        offeringId.element = ""
        Qonversion.offerings(GeorgiaCash3OfferingCallback(offeringId, productIndex,this))
        Qonversion.purchase(this, offeringId.element!!, PurchaseCallback(productIndex, this,this))
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Runs on each return to the screen. It reloads INT_KEY, falling back to the current field, so
     * tokens credited on another screen show up. It also retries a failed ad load once and shows
     * the prompt on every start while the countdown is below zero.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is attached only after onCreate has preselected spinnerPosition.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, spinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER", "DEPRECATION")
    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val shareMessage = "\n" +
                getString(R.string.share_message) +
                "\n\n" + "https://play.google.com/store/apps/details?id=" + this.packageName
        // trimIndent removes the blank first line made by the leading newline, so the text starts
        // with share_message; the blank line before the address stays.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        val blacklist = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm"
        )

        val chooserTitle = getString(R.string.share_app_button_string)
        val chooserIntent = ShareChooserFactory.createChooser(
            this.packageManager,
            shareIntent,
            chooserTitle,
            blacklist
        )
        startActivity(chooserIntent)
    }

    companion object {
        const val initialValue = 0
        /**
         * Adds to the in-memory balance, not the stored one, then shows and saves the sum: a
         * balance of 3 plus a 25-token purchase gives 28.
         */
        fun addTokens(cash3: GeorgiaCash3, i: Int) {
            val tokencount = cash3.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokencount.edit()
            cash3.tokens = cash3.tokens + i
            cash3.tokenText!!.text = cash3.getString(R.string.token_string).format(cash3.tokens)
            editor.putInt("INT_KEY", cash3.tokens)
            editor.apply()
        }
    }
}
