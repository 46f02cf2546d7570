/*
 * Runs one lottery screen where a play costs one token and starts five ball views animating
 * through staggered copies of a panel, while tokens come from rewarded ads or in-app purchases.
 * The token count and a review countdown live as fields, and each change is written back to the
 * "tokenCount" preferences store under INT_KEY and AD_REVIEW_KEY. onCreate reads both values,
 * while onStart re-reads tokens, retries a failed ad load and attaches the spinner listener. The
 * rewarded ad moves through loadRewardedAd, the load callback that enables the button, and
 * MichiganFantasy5Listener, which clears and reloads it.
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
import androidx.core.content.edit
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import app.ball.FiveBallDelayedPanel
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.share.ShareChooserFactory
import app.tokens.MichiganProductIdCallback
import app.tokens.ResetHelper
import app.tokens.TokenBonusListener2
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MichiganFantasy5 : AppCompatActivity() {

    @JvmField var tokenCount = 0
    /**
     * Countdown to the review prompt: it starts at 11 and drops on every play press, so from 11
     * the twelfth press reaches -1 and the next onStart shows ReviewPrompt.
     */
    var adReviewCount = 0
    var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Kept so anonymous callbacks, where this means the callback object, can still pass the
     * activity.
     */
    private val activity: MichiganFantasy5 = this
    private val layoutId = R.layout.michiganfantasy5
    private val defaultSelection = 102
    lateinit var tokenText: TextView
    lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button

    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView
    lateinit var ball04: TextView
    lateinit var ball05: TextView

    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter: ArrayAdapter<*> = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection)
        // The same store name and keys are used in every method that reads or writes tokens.
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Each copy keeps the same five balls and changes only delayMillis, giving ten panels
            // from 50 up to 1600 ms.
            val cycler: FiveBallDelayedPanel = FiveBallDelayedPanel(ball01, ball02, ball03, ball04, ball05, 50)
            val cycler2 = cycler.copy(delayMillis = 100)
            val cycler3 = cycler.copy(delayMillis = 150)
            val cycler4 = cycler.copy(delayMillis = 200)
            val cycler5 = cycler.copy(delayMillis = 300)
            val cycler6 = cycler.copy(delayMillis = 400)
            val cycler7 = cycler.copy(delayMillis = 500)
            val cycler8 = cycler.copy(delayMillis = 800)
            val cycler9 = cycler.copy(delayMillis = 1100)
            val cycler10 = cycler.copy(delayMillis = 1600)

            ResetHelper.releaseAll(cycler, cycler2, cycler3, cycler4, cycler5)
            ResetHelper.releaseAll(cycler6, cycler7, cycler8, cycler9, cycler10)

            // The field, the label and the stored value change together, so the three stay equal.
            getSharedPreferences("tokenCount", MODE_PRIVATE).edit {
                tokenCount--
                tokenText.text = String.format(getString(R.string.token_string), tokenCount)
                putInt("INT_KEY", tokenCount)
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs whether or not a token was spent, so even presses with zero tokens bring the review
        // prompt closer.
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // Copied to a local so the null check and the show call see the same ad, even if a
        // callback clears the field.
        val ad = rewardedAd
        if (ad != null) {
            ad.show(this, TokenBonusListener2(this, 2))
        } else {
            // With no ad ready, a press only starts a new load; the button is enabled again by
            // onAdLoaded.
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        RewardedAd.load(this, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button stays disabled until a later load succeeds, and the next load starts
                // on the next start of the screen.
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(p0: RewardedAd) {
                rewardedAd = p0
                rewardButton.isEnabled = true
                // The listener clears rewardedAd once the ad shows and loads the next one after
                // dismissal, so an ad is never shown twice.
                rewardedAd?.setFullScreenContentCallback(MichiganFantasy5Listener(activity))
            }
        })
    }

    private fun purchaseTokens(productIndex: Int) {
        // A mutable holder lets MichiganProductIdCallback write the product id it picks for
        // productIndex; the purchase call reads the holder as soon as offerings returns.
        val productId = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(MichiganProductIdCallback(productId, productIndex, this))

        Qonversion.purchase(this, productId.element!!, object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // Index 0 grants 10 tokens and index 1 grants 25; any other index succeeds without
                // adding tokens.
                if (productIndex == 0) {
                    Toast.makeText(this@MichiganFantasy5, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                    addTokens(10)
                }
                if (productIndex == 1) {
                    Toast.makeText(this@MichiganFantasy5, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                    addTokens(25)
                }
            }
            override fun onError(error: QonversionError) {
                // On failure only the message is shown, and the token count stays unchanged.
                Toast.makeText(this@MichiganFantasy5, error.description, Toast.LENGTH_LONG).show()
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
        // The current field is the fallback, so a missing key keeps the shown count, while a value
        // stored while the screen was hidden is picked up.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // The flag is cleared before the load, so each failure causes at most one retry per start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Attached here rather than in onCreate, after setSelection has placed the spinner on
        // defaultSelection; each pick passes the position and that default to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }
            override fun onNothingSelected(p0: AdapterView<*>?) { // Nothing Selected
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        // A plain-text send intent with the app name as subject and a store link built from this
        // package name.
        val whatsappIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, (
                "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        }
        // These package names go to ShareChooserFactory together with the intent and the chooser
        // title.
        val blackList = listOf(*arrayOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"))
        startActivity(ShareChooserFactory.createChooser(packageManager, whatsappIntent, getString(R.string.share_app_button_string), blackList))
    }

    /**
     * Used for purchases and may be called from other classes, such as the reward listener; it
     * updates the field, the label and the store together.
     */
    fun addTokens(tokensToBeAdded: Int) {
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit {
            tokenCount += tokensToBeAdded
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            putInt("INT_KEY", tokenCount)
        }
    }

    companion object {
        const val ZERO = 0
    }

    /**
     * Holds the activity so it can reach its public rewardedAd field, rewardButton and
     * loadRewardedAd.
     */
    class MichiganFantasy5Listener(private val activity: MichiganFantasy5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Dismissal and show failure take the same path: the button is disabled and a fresh ad
            // is requested, and onAdLoaded enables it again.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // The shown ad cannot be used again, so it is dropped and a later press waits for the
            // reload.
            activity.rewardedAd = null
        }
    }
}
