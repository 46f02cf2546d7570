/*
 * Runs one lottery screen where the user spends tokens to roll six ball views, earns tokens by
 * watching a rewarded ad, or buys them through Qonversion. The token balance lives in the field
 * tokenCount and in the "tokenCount" preferences file under "INT_KEY"; each change updates the
 * field, the label and the stored value together. A separate counter under "AD_REVIEW_KEY" drops
 * on every play press, and a review prompt appears in onStart once it goes negative. The ad is
 * loaded in onCreate, shown on request, and reloaded by the nested listener after each dismissal
 * or failure.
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
import app.ball.LottoAmericaBalls
import androidx.appcompat.app.AppCompatActivity
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NullChecks
import app.tokens.MinnesotaLottoAmericaOfferingCallback
import app.tokens.TokenBonusAction3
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
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MinnesotaLottoAmerica : AppCompatActivity() {
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    /**
     * Kept as a plain JVM field so that the nested callbacks and the addTokens extension can read
     * and change the balance directly.
     */
    @JvmField var tokenCount: Int = INITIAL_ZERO
    /**
     * Counts down play presses until a review prompt is due; it is loaded from preferences with a
     * default of 11.
     */
    private var adReviewCount: Int = INITIAL_ZERO
    private val activity = this
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only when a load fails, so onStart knows whether it should try again.
     */
    private var adLoadFailed = false
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Index of this screen's entry in R.array.lotto_choices; it is selected at startup and given
     * to LotteryHelper along with each later selection.
     */
    private val defaultSpinnerPosition = 104
    private val contentLayout: Int = R.layout.minnesotalottoamerica
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(contentLayout)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT //preventing orientation change
        rewardButton = findViewById<Button>(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        MobileAds.initialize(this)
        // Loading starts at creation, so rewardButton must already be bound, because the load
        // callbacks enable or disable it.
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(defaultSpinnerPosition)
        val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokenCount = pref.getInt("INT_KEY", INITIAL_ZERO)
        // With the default of 11, a fresh install needs 12 play presses to reach -1, and the
        // review prompt then shows on the next onStart.
        adReviewCount = pref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // With no tokens the press only shows a toast, but the review counter below still
        // decreases.
        if(tokenCount > INITIAL_ZERO) {
            mediaPlayer.start()
            // Every rolling stage shares the same balls and differs only in its duration
            val balls = LottoAmericaBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            val balls100 = balls.copy(delay = 100)
            val balls150 = balls.copy(delay = 150)
            val balls200 = balls.copy(delay = 200)
            val balls300 = balls.copy(delay = 300)
            val balls400 = balls.copy(delay = 400)
            val balls500 = balls.copy(delay = 500)
            val balls800 = balls.copy(delay = 800)
            val balls1100 = balls.copy(delay = 1100)
            val balls1600 = balls.copy(delay = 1600)
            // Both calls together take all ten ball sets, so every stage from 50 ms to 1600 ms is
            // handed over.
            NullChecks.disposeAll(balls, balls100, balls150, balls200, balls300)
            NullChecks.disposeAll(balls400, balls500, balls800, balls1100, balls1600)
            val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = pref.edit()
            // The prefix decrement changes the field before formatting, so a balance of 3 shows
            // and stores 2.
            tokenText.text = getString(R.string.token_string).format(--tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This runs for every press, whether or not a token was spent.
        val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = pref.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (rewardedAd != null) {
            // The reward listener gets this activity and the value 2; if no ad is ready, the press
            // starts a new load instead of showing anything.
            rewardedAd?.show(this, TokenBonusAction3(this, 2))
        } else {
            loadRewardedAd()
        }
    }
    private fun loadRewardedAd() {
        RewardedAd.load(this, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            // A failed load disables the button and retries on each later start until an ad loads.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The listener is attached to each newly loaded ad so that closing or failing that
                // ad leads to the next load.
                rewardedAd?.fullScreenContentCallback = MinnesotaLottoAmericaListener(this@MinnesotaLottoAmerica)
            }
        })//LoadRewardedAd
    }
    fun purchaseTokens(position: Int) {
        // The offerings callback writes the product id into this holder
        val result = Ref.ObjectRef<String?>()
        // Starts as an empty string so the non-null assertion in the purchase call below does not
        // throw.
        result.element = ""
        // The offerings callback gets the holder, the pack position and this activity; the
        // purchase then uses whatever product id the holder contains at that moment.
        Qonversion.offerings(MinnesotaLottoAmericaOfferingCallback(result, position, activity))
        Qonversion.purchase(activity, result.element!!,  PurchaseCallback(position, activity, this))
    }
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current field value is the fallback if the key is absent, so the balance never
        // resets to zero just because nothing was saved yet.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < INITIAL_ZERO) {
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is attached here, after onCreate has already set the default selection, and
        // it passes both the chosen position and the default position to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                //nothing
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        val product = getString(R.string.app_name)
        val shareFeed = Intent(Intent.ACTION_SEND).setType("text/plain")
        shareFeed.putExtra(Intent.EXTRA_SUBJECT, product)
        // trimIndent drops the leading blank line, so the text begins with the share message, then
        // has a blank line, then the store link for this package.
        shareFeed.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=$packageName").trimIndent())
        val arrPackage: List<String?> = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        // The chooser is built from the send intent, a localized title and the listed app
        // packages.
        val chooser = ShareChooserFactory.createChooser(packageManager, shareFeed, getString(R.string.share_app_button_string), arrPackage)
        startActivity(chooser)
    }
    /**
     * Maps the purchased pack to tokens: position 0 adds 10 and position 1 adds 25, while any
     * other position shows no toast and adds nothing.
     */
    class PurchaseCallback(private val position: Int, private val activity: MinnesotaLottoAmerica, private val owner: MinnesotaLottoAmerica) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (position == 0) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(10)
            }
            if (position == 1) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(25)
            }
        }
    }

    companion object {
        const val INITIAL_ZERO = 0

        /**
         * Adds to the in-memory balance, refreshes the label and saves the new total; for example,
         * 4 tokens plus a 25-token pack shows and stores 29.
         */
        fun MinnesotaLottoAmerica.addTokens(amount: Int) {
            val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = pref.edit()
            tokenCount += amount
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        }
    }

    class MinnesotaLottoAmericaListener(private val activity: MinnesotaLottoAmerica) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays disabled until onAdLoaded enables it for the next ad.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the shown ad makes the next button press start a load rather than try to
            // show the same ad again.
            activity.rewardedAd = null
        }
    }
}
