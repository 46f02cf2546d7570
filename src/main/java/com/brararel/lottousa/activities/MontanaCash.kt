/*
 * Runs a five-ball lottery screen where each play spends one token and schedules ten delayed
 * FiveBallSet45 draws. Tokens come back from a rewarded ad or a Qonversion purchase. The balance
 * ("INT_KEY") and a review countdown ("AD_REVIEW_KEY") are kept in the private preferences file
 * "tokenCount", which onCreate reads, plays and addTokens write, and onStart reads again for the
 * balance. loadRewardedAd, its load callback and the nested full-screen callback pass the ad
 * between them and switch the reward button on and off. Choosing a spinner entry sends its
 * position to LotteryHelper.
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
import app.ball.FiveBallSet45
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MontanaProductIdCallback
import app.tokens.TokenBonusTask2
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

class MontanaCash : AppCompatActivity() {

    companion object {
        @JvmStatic
        fun addTokens(cash: MontanaCash, tokens: Int) {
            val Score = cash.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = Score.edit()
            cash.tokens += tokens
            cash.tokenText.text = cash.getString(R.string.token_string).format(cash.tokens)
            editor.putInt("INT_KEY", cash.tokens)
            editor.apply()
        }



    }


    /**
     * Balance as last read or written, exposed as a plain field so addTokens can change it through
     * the screen reference.
     */
    @JvmField var tokens = 0
    /**
     * Review countdown, 11 by default. Each play tap subtracts one, and onStart shows the prompt
     * once it is negative, which is first possible after the twelfth tap.
     */
    private var adReviewCount = 0
    /**
     * Holds the ad between a successful load and its showing; null tells rewardButtonPressed to
     * load instead of show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load; onStart clears it and loads again.
     */
    private var adLoadFailed = false
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    val layoutId = R.layout.montanacash

    /**
     * Lets the spinner listener pass this screen, since this inside it is the listener.
     */
    val activity: MontanaCash = this
    /**
     * This screen's entry in lotto_choices, selected at creation and passed with each selection.
     */
    val defaultSpinnerIndex = 118
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Must be bound before the first loadRewardedAd, because either load callback touches it.
        rewardButton = findViewById(R.id.rewardButton)
        // The single player used by every play, released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        MobileAds.initialize(this)

        // Load the first rewarded ad
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The spinner opens on this screen's entry; its listener is only set in onStart.
        spinner.setSelection(defaultSpinnerIndex)

        val Score = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // When the keys are absent, the balance starts at 0 and the countdown at 11.
        tokens = Score.getInt("INT_KEY", 0)
        adReviewCount = Score.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * A positive balance plays the sound, schedules ten five-ball draws with numbers from 50 up to
     * 1600, then spends one token and saves it. A zero balance only gets toast_string.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 50)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 100)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 150)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 200)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 300)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 400)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 500)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 800)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 1100)
                .scheduleDraws()
            FiveBallSet45(Ball01, Ball02, Ball03, Ball04, Ball05, 1600)
                .scheduleDraws()
            val Score = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = Score.edit()
            // The tokens > 0 guard stops the balance at zero: from 1 it reaches 0, and further
            // taps show the toast.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            // apply updates the preferences in memory at once and writes to disk in the
            // background.
            editor.apply()
        } else {

            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        }
        val Score = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = Score.edit()
        // Counted on every tap, including ones refused for lack of tokens.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Shows the loaded ad with TokenBonusTask2(this, 2) as the reward listener. With no ad loaded,
     * a new load starts and nothing is shown on this tap.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusTask2(this, 2))
        } ?: run {
            // Ad wasn't ready... load another one

            loadRewardedAd()
        }
    }

    /**
     * Requests a new rewarded ad; the outcome is handled later in the callbacks below.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the button is disabled and a fresh load begins on the next start
            // of the screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false  // disable rewardButton until ad is ready
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true  // enable rewardButton when ad is ready
                // Each loaded ad gets its own full-screen callback, which chains the next load
                // after the ad closes or fails to show.
                rewardedAd?.setFullScreenContentCallback(MontanaCashContentCallback(this@MontanaCash))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class MontanaCashContentCallback(private val activity: MontanaCash) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // Disabled here, the button is enabled again only by onAdLoaded for this new load.
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Drops the used ad so rewardButtonPressed cannot show it twice.
            activity.rewardedAd = null
        }
    }

    /**
     * Asks Qonversion for offerings through MontanaProductIdCallback with the holder and index,
     * then starts the purchase with the holder's value. Success grants 10 tokens for index 0 or 25
     * for index 1, each with a toast; any failure shows the error's description.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Holder for the product id, filled in by the offerings callback.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(
            MontanaProductIdCallback(
                productId,
                productIndex,
                this,
            )
        )

        Qonversion.purchase(this, productId.element!!, object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                if (productIndex == 0) {
                    Toast.makeText(
                        this@MontanaCash,
                        resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(this@MontanaCash, 10)
                }
                // Indexes other than 0 and 1 fall through both checks without granting anything.
                if (productIndex == 1) {
                    Toast.makeText(
                        this@MontanaCash,
                        resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(this@MontanaCash, 25)
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@MontanaCash, error.description, Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    /**
     * Click handler bound in the layout; index 0 maps to 10 tokens.
     */
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }

    /**
     * Click handler bound in the layout; index 1 maps to 25 tokens.
     */
    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    /**
     * Repeats on each start. It refreshes the balance from storage, retries the ad after a failed
     * load, shows the review prompt when the countdown is negative and installs the spinner
     * listener.
     */
    override fun onStart() {
        super.onStart()
        // Picks up any balance saved under the same key elsewhere, falling back to the current
        // value when the key is absent.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown is never reset, so every later start shows the prompt as well.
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
                // Each selection is forwarded with its position and this screen's index.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, activity)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
                // Do nothing.
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Shares a plain-text message that has the app name as subject and the share text followed by
     * a store link for packageName. It uses a chooser from ShareChooserFactory that is given a
     * fixed list of package names.
     */
    fun shareAppLink(view: View) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
        }
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The leading "\n" produces a blank first line that trimIndent removes, so the text starts
        // with the share message.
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
