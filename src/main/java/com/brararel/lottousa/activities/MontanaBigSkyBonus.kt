/*
 * Runs a lottery screen that spends one stored token per play to start ten delayed BallRevealB
 * reveals over four ball views, and earns tokens back through a rewarded ad or a Qonversion
 * purchase. The balance and a review countdown live in the private preferences file "tokenCount"
 * under "INT_KEY" and "AD_REVIEW_KEY". onCreate reads both, each play and addTokens write them
 * back, and onStart rereads the balance so a change saved by another screen using the same key
 * shows up here. Ad state passes from loadRewardedAd to its load callback and then to the nested
 * full-screen callback, which together toggle the reward button and set or clear rewardedAd. A
 * spinner selection hands control to LotteryHelper.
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
import app.ball.BallRevealB
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MontanaBigSkyBonusProductIdCallback
import app.tokens.TokenGrantTaskB
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MontanaBigSkyBonus : AppCompatActivity() {

    @JvmField var tokens = 0
    /**
     * Countdown to the review prompt: it starts at 11 when nothing is stored and drops by one on
     * every play tap. Twelve taps from a fresh state give -1, and the next onStart shows the
     * prompt.
     */
    private var adReviewCount = 0
    /**
     * The loaded ad, or null while none is loaded or once it has been shown; rewardButtonPressed
     * treats null as the cue to start a load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart makes one retry; onStart clears it before
     * retrying.
     */
    private var adLoadFailed = false
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    val layoutId = R.layout.montanabigskybonus

    /**
     * Self reference for the spinner listener, where this would mean the listener object.
     */
    val activity: MontanaBigSkyBonus = this
    /**
     * Position of this screen in lotto_choices; onCreate selects it and LotteryHelper receives it
     * with every selection.
     */
    val defaultSpinnerIndex = 119
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Bound before loadRewardedAd is called because both load callbacks set its enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        // One player is created here, restarted on each play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        MobileAds.initialize(this)

        // Load the first rewarded ad
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Starts the spinner on this screen's own entry; the listener is attached later, in
        // onStart.
        spinner.setSelection(defaultSpinnerIndex)

        val Score = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Missing keys give a balance of 0 and a countdown of 11.
        tokens = Score.getInt("INT_KEY", 0)
        adReviewCount = Score.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * With a positive balance it plays the sound, schedules ten reveals whose numbers run from 50
     * to 1600 with wider gaps toward the end (50, 50, 50, 100, 100, 100, 300, 300, 500), then
     * spends and saves one token. With none it only shows toast_string.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 50)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 100)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 150)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 200)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 300)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 400)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 500)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 800)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 1100)
                .scheduleReveal()
            BallRevealB(Ball01, Ball02, Ball03, Ball04, 1600)
                .scheduleReveal()
            val Score = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = Score.edit()
            // Guarded by tokens > 0, so this path cannot take the balance below zero: 1 becomes 0,
            // and the next tap gets the toast.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {

            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        }
        val Score = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = Score.edit()
        // Runs whether or not a token was spent, so taps with an empty balance also count toward
        // the review prompt.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * A loaded ad is shown with a TokenGrantTaskB built from this activity and 2 as its reward
     * listener. Without a loaded ad, this tap only starts a new load and shows nothing.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, TokenGrantTaskB(this, 2))
        } ?: run {
            // Ad wasn't ready... load another one

            loadRewardedAd()
        }
    }

    /**
     * Loads asynchronously. The result arrives in one of the two callbacks below, which run after
     * this method has returned.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load leaves the button disabled and a new load waits for the next start
            // of the screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false  // disable rewardButton until ad is ready
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true  // enable rewardButton when ad is ready
                // The full-screen callback is attached to each newly loaded ad, so every shown ad
                // triggers the next load when it closes or fails.
                rewardedAd?.setFullScreenContentCallback(MontanaBigSkyBonusContentCallback(this@MontanaBigSkyBonus))
            }
        })
    }


    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class MontanaBigSkyBonusContentCallback(private val activity: MontanaBigSkyBonus) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // The button stays off until onAdLoaded for the new load turns it back on.
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the used ad cleared, a tap that arrives before the next load finishes takes the
            // load branch in rewardButtonPressed.
            activity.rewardedAd = null
        }
    }

    /**
     * Fetches offerings through MontanaBigSkyBonusProductIdCallback with the holder and index,
     * then starts a purchase. On success, index 0 grants 10 tokens and index 1 grants 25, each
     * with a toast; on error, the SDK's description is shown.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Holder for the product id, filled in by the offerings callback.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(
            MontanaBigSkyBonusProductIdCallback(
                productId,
                productIndex,
                this,
            )
        )

        Qonversion.purchase(this, productId.element!!, object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // Any index other than 0 or 1 grants nothing and shows no toast.
                if (productIndex == 0) {
                    Toast.makeText(
                        this@MontanaBigSkyBonus,
                        resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(this@MontanaBigSkyBonus, 10)
                }
                if (productIndex == 1) {
                    Toast.makeText(
                        this@MontanaBigSkyBonus,
                        resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(this@MontanaBigSkyBonus, 25)
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@MontanaBigSkyBonus, error.description, Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * Layout click handler for the 10-token product, which is index 0 in purchaseTokens.
     */
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }

    /**
     * Layout click handler for the 25-token product, index 1.
     */
    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    companion object {
        @JvmStatic
        fun addTokens(bonus: MontanaBigSkyBonus, tokens: Int) {
            val Score = bonus.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = Score.edit()
            bonus.tokens += tokens
            bonus.tokenText.text = bonus.getString(R.string.token_string).format(bonus.tokens)
            editor.putInt("INT_KEY", bonus.tokens)
            editor.apply()
        }
    }

    /**
     * Runs on every return to the screen. It reloads the balance, retries one failed ad load,
     * checks the review countdown and reattaches the spinner listener.
     */
    override fun onStart() {
        super.onStart()
        // The in-memory value is the default, so a missing key leaves the balance unchanged.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing resets the countdown, so while it stays below zero the prompt is built and shown
        // on every start.
        if (adReviewCount < 0) {
            val rp = ReviewPrompt(this)
            rp.show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                // Every selection event goes to LotteryHelper together with this screen's own
                // index.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, activity)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
                // Do nothing.
            }
        }
    }

    override fun onDestroy() {
        // Frees the player made in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent that carries the app name as subject and the share message
     * plus a store link built from packageName. It then starts the chooser that
     * ShareChooserFactory creates with a fixed list of package names.
     */
    fun shareAppLink(view: View) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line made by the leading "\n", so "\nmsg\n\nlink"
        // becomes "msg\n\nlink" when the message has no indent.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, (
                "\n" + getString(R.string.share_message) + "\n\n" +
                        "https://play.google.com/store/apps/details?id=" + packageName
            ).trimIndent()
        )
        val shareAppList = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                sendIntent,
                getString(R.string.share_app_button_string),
                shareAppList
            )
        )
    }

}
