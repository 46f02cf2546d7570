/*
 * Runs the two-ball lottery screen: it spends a stored token to animate two ball views and earns
 * tokens through rewarded ads or purchases. It uses the same "tokenCount" preferences file and
 * keys as the other screen, so the token balance and review countdown are shared between them.
 * Each handler updates the in-memory field and then persists it. The ad cycle goes through
 * loadRewardedAd, then rewardButtonPressed, then Wyoming2By2ShowAdCallback, which reloads. onStart
 * refreshes the balance and wires the spinner to LotteryHelper.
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
import app.ball.TwoBallSet
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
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
import kotlin.jvm.internal.Ref.ObjectRef
import app.tokens.LotteryTokenBonusA
import app.tokens.WyomingProductIdCallback
import app.lottery.util.LotteryHelper

class Wyoming2By2: AppCompatActivity() {


    /**
     * Public for addTokens in the companion; always saved back to INT_KEY right after it changes.
     */
    @JvmField var tokenCount = 0
    /**
     * Countdown from AD_REVIEW_KEY, default 11, lowered on each play press. It reaches -1 on the
     * twelfth press, and the next onStart then prompts for a review.
     */
    private var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only when a load fails; onStart uses it to make one new load attempt per start.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val activity = this@Wyoming2By2
    /**
     * Serves both as the initial spinner index and as this screen's id for LotteryHelper.
     */
    private val lottoId = 228
    private val layoutId = R.layout.wyoming2by2

    override fun onCreate(savedInstanceState: Bundle?) {


        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        // The SDK is initialized just before the first rewarded-ad request.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Index 228 of lotto_choices must be this game's entry for the spinner to open on it.
        spinner.setSelection(lottoId)
        val prefsRead = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With no saved value the balance starts at DEFAULT_SELECTION, which is 0.
        tokenCount = prefsRead.getInt("INT_KEY", DEFAULT_SELECTION)
        adReviewCount = prefsRead.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)

    }


    fun playButtonPressed(view: View) {

        // With no tokens, a toast replaces the draw and the balance stays unchanged.
        if (tokenCount >= 1) {
            mediaPlayer.start()

        val delay = 50L
        // Ten draw objects on the same two views, scheduled together with delays from 50 ms up to
        // 1600 ms, copied from this one with only delayMillis changed.
        val draw = TwoBallSet(
            Ball01,
            Ball02,
            delay
        )
            val draw100 = draw.copy(delayMillis = 100L)
            val draw150 = draw.copy(delayMillis = 150L)
            val draw200 = draw.copy(delayMillis = 200L)
            val draw300 = draw.copy(delayMillis = 300L)
            val draw400 = draw.copy(delayMillis = 400L)
            val draw500 = draw.copy(delayMillis = 500L)
            val draw800 = draw.copy(delayMillis = 800L)
            val draw1100 = draw.copy(delayMillis = 1100L)
            val draw1600 = draw.copy(delayMillis = 1600L)
            draw.scheduleDraws()
            draw100.scheduleDraws()
            draw150.scheduleDraws()
            draw200.scheduleDraws()
            draw300.scheduleDraws()
            draw400.scheduleDraws()
            draw500.scheduleDraws()
            draw800.scheduleDraws()
            draw1100.scheduleDraws()
            draw1600.scheduleDraws()

            val prefsRead = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val tokenEditor = prefsRead.edit()
            // One token is spent; the label and INT_KEY both get the new value, and apply saves it
            // asynchronously.
            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            tokenEditor.putInt("INT_KEY", tokenCount)
            tokenEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs whether or not a draw happened, so every press counts toward the review prompt.
        val prefsRead = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val reviewEditor = prefsRead.edit()
        adReviewCount--
        reviewEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        reviewEditor.apply()

    }

    fun rewardButtonPressed(view: View) {

        // Shows the loaded ad with a listener built from this screen and 5. If none is held, the
        // press only requests one.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LotteryTokenBonusA(this, 5))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the button is disabled and a new load waits for the next start of the
            // screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@Wyoming2By2.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                // Every loaded ad gets the show callback, which drives the reload after dismissal
                // or a failed show.
                this@Wyoming2By2.rewardedAd?.fullScreenContentCallback = Wyoming2By2ShowAdCallback(this@Wyoming2By2)
            }
        })
    }


    /**
     * productIndex 0 buys the 10-token product and 1 buys the 25-token product.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Shared with the offerings callback, which fills in the product id
        val productId = ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(WyomingProductIdCallback(productId,productIndex,this@Wyoming2By2))

        Qonversion.purchase(this@Wyoming2By2, productId.element!!,
            object : QonversionPermissionsCallback {
                override fun onError(error: QonversionError) {
                    Toast.makeText(this@Wyoming2By2,error.description,
                        Toast.LENGTH_LONG).show()
                }
                override fun onSuccess(permissions: Map<String, QPermission>) {
                    // Only indexes 0 and 1 award tokens; any other value leaves the balance alone.
                    if (productIndex == 0) {
                        Toast.makeText(this@Wyoming2By2,
                            this@Wyoming2By2.resources.getString(R.string.bought_10_tokens),Toast.LENGTH_LONG).show()
                        addTokens(this@Wyoming2By2,10)
                    }
                    if (productIndex == 1) {
                        Toast.makeText(this@Wyoming2By2,
                            this@Wyoming2By2.resources.getString(R.string.bought_25_tokens),Toast.LENGTH_LONG).show()
                        addTokens(this@Wyoming2By2,25)
                    }
                }
            })
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }


    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }


    override fun onStart() {
        super.onStart()
        // The stored balance wins over the field, which serves only as the fallback, so tokens
        // saved from another screen appear here on return.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Checked against the field loaded in onCreate, not reread from preferences.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Replaced on every start; a selection passes its position and lottoId to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, lottoId, activity)
                }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // The player was created once in onCreate and is released here before super.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // Message then store link; trimIndent removes the first blank line, so the text starts
        // directly with the share message.
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT, (
                    "\n${getString(R.string.share_message)}" +
                            "\n\n" +
                            "https://play.google.com/store/apps/details?id=" + packageName
                ).trimIndent()
            )
        }
        // The fifteen package names ShareChooserFactory receives as exclusions from the chooser.
        val excluded = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        val intentChooser = ShareChooserFactory.createChooser(
            packageManager, intent, getString(R.string.share_app_button_string), excluded
        )
        startActivity(intentChooser)
    }

    companion object {

        const val DEFAULT_SELECTION = 0

        /**
         * Adds to the screen's count, refreshes the label and persists it. Buying 25 from 0 leaves
         * 25 saved.
         */
        fun addTokens(context: Wyoming2By2, tokenAmount: Int) {
            val prefsRead = context.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = prefsRead.edit()
            context.tokenCount += tokenAmount
            context.tokenText.text = context.getString(R.string.token_string).format(context.tokenCount)
            editor.putInt("INT_KEY", context.tokenCount)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class Wyoming2By2ShowAdCallback(private val activity: Wyoming2By2) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // The shown ad cannot be reused, so a later press goes to loadRewardedAd.
            activity.rewardedAd = null
        }
    }
}
