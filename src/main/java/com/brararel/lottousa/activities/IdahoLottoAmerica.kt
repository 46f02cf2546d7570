/*
 * Runs one lottery screen where a player spends a stored token to start a ball animation, earns a
 * token by watching a rewarded ad, or buys a token bundle through Qonversion. The count lives in
 * the field tokenCount and in the "tokenCount" SharedPreferences file under "INT_KEY". onCreate,
 * onStart, playButtonPressed and addTokens each read or write both, so the label and the stored
 * value agree. Rewarded ads cycle through loadRewardedAd, its load callback and
 * IdahoLottoAmericaListener, which switch rewardButton on or off and set or clear rewardedAd. A
 * second counter under "AD_REVIEW_KEY" drops by one per play press, and onStart shows a review
 * prompt once it is below zero.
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
import app.ball.LottoAmericaBalls
import app.lottery.util.LotteryHelper
import app.share.ShareChooserFactory
import app.tokens.NullChecks
import app.tokens.IdahoLottoAmericaProductCallback
import app.tokens.TokenGrantTaskA
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IdahoLottoAmerica : AppCompatActivity() {
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val thisActivity = this
    /**
     * Position of this screen in R.array.lotto_choices. onCreate selects it in the spinner, and it
     * is passed to LotteryHelper with every selected position.
     */
    private val lotteryIndex = 47
    private val layoutId = R.layout.idaholottoamerica
    /**
     * Public and exposed as a plain JVM field. Every method here that changes it also writes the
     * new value to "INT_KEY" in the same prefs file.
     */
    @JvmField var tokenCount = 0
    /**
     * Play presses left before the review prompt. With the default of 11, the 12th press takes it
     * to -1, and the next onStart shows the prompt.
     */
    private var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared by onStart when it retries, so each start makes at
     * most one retry.
     */
    private var adLoadFailed = false
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    /**
     * Not private, so the listener class can change the label and the button state.
     */
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer

    @SuppressLint("StringFormatMatches", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        /** initialise variables */
        rewardButton = findViewById(R.id.rewardButton)
        // One player is created per activity and reused by every play press. onDestroy releases
        // it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)

        /** initailise AdMob SDK */
        MobileAds.initialize(this)

        /** load first reward ad */
        loadRewardedAd()

        /** initialise and populate spinner */
        val mySpinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        mySpinner.adapter = adapter
        // The spinner listener is attached later, in onStart, so this preselection happens before
        // any handler is set.
        mySpinner.setSelection(lotteryIndex)

        /** Declare SharedPreferences */
        val prefs = getSharedPreferences(
            "tokenCount", MODE_PRIVATE
        )
        // Falls back to NONE (0) when nothing is stored, so a first run starts with no tokens.
        tokenCount = prefs.getInt("INT_KEY", NONE)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        // token_string takes one integer argument. With 3 tokens the label shows that text filled
        // with 3.
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)

    }

    /** CALLED IN XML function for BUTTON click */
    fun playButtonPressed(view: View) {
        // A play costs one token, so only a positive count starts the animation. Zero or less
        // shows the no-token toast instead.
        if (tokenCount > NONE) {
            mediaPlayer.start()
            // Ten ball sets that differ only in delay, from 50 to 1600 ms, are handed to
            // disposeAll in two groups of five.
            val lottoBalls = LottoAmericaBalls(
                Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50L
            )
            val lottoBalls100 = lottoBalls.copy(delay = 100)
            val lottoBalls150 = lottoBalls.copy(delay = 150)
            val lottoBalls200 = lottoBalls.copy(delay = 200)
            val lottoBalls300 = lottoBalls.copy(delay = 300)
            val lottoBalls400 = lottoBalls.copy(delay = 400)
            val lottoBalls500 = lottoBalls.copy(delay = 500)
            val lottoBalls800 = lottoBalls.copy(delay = 800)
            val lottoBalls1100 = lottoBalls.copy(delay = 1100)
            val lottoBalls1600 = lottoBalls.copy(delay = 1600)
            NullChecks.disposeAll(
                lottoBalls, lottoBalls100, lottoBalls150,
                lottoBalls200, lottoBalls300
            )
            NullChecks.disposeAll(
                lottoBalls400, lottoBalls500,
                lottoBalls800, lottoBalls1100,
                lottoBalls1600
            )
            /** Save data to SharedPreferences */
            val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // The count is decremented before the label and the prefs are written, so both show
            // the new value. For example, 3 becomes 2 on screen and in storage.
            tokenCount--
            tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)
            prefs.putInt("INT_KEY", tokenCount)
            // apply() writes in the background. The field already holds the new count, so the UI
            // does not wait for it.
            prefs.apply()
        } else {
            val noTokenToast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            noTokenToast.show()
        }
        // This runs on both branches, so a press with no tokens also counts toward the review
        // prompt.
        val reviewPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCount--
        reviewPrefs.putInt("AD_REVIEW_KEY", adReviewCount)
        reviewPrefs.apply()
    }

    /** CALLED IN XML function for AD BUTTON click */
    fun rewardButtonPressed(view: View) {
        // With no ad ready, a press only starts a new load. The button becomes usable again when
        // onAdLoaded runs.
        if (rewardedAd != null) {
            // TokenGrantTaskA is passed as the reward listener, which the SDK calls when the user
            // earns the reward.
            rewardedAd!!.show(this,
                TokenGrantTaskA(this, 1)
            )
        } else {
            loadRewardedAd()
        }
    }

    /** load a reward-based video ad */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // The result arrives later through the callback. rewardedAd is set only in onAdLoaded and
        // cleared by the load failure or by the listener.
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load disables the button and requests another ad on the next start. Only a
                // successful load enables it again.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attaching the listener makes dismissal or a failed show trigger the next
                    // load.
                    rewardedAd?.setFullScreenContentCallback(IdahoLottoAmericaListener(this@IdahoLottoAmerica))
                }
            })
    }

    /** TOKEN BUY BUTTON METHODS*/
    private fun purchaseTokens(tokenBundle: Int) {
        // The holder lets the offerings callback write a product key into a value this method also
        // reads. It starts as an empty string.
        val productKey = Ref.ObjectRef<String>()
        productKey.element = ""
        val productIndex = tokenBundle             //The index selector for the tokens bundle
        // The holder, the bundle index and the activity go to the offerings callback.
        Qonversion.offerings(IdahoLottoAmericaProductCallback(productKey, productIndex, this))

        val purchaseCallback = object : QonversionPermissionsCallback {
            override fun onError(error: QonversionError) {
                val errorMessage = Toast.makeText(this@IdahoLottoAmerica, error.description, Toast.LENGTH_LONG)
                errorMessage.show()
            }
            @SuppressLint("StringFormatInvalid")
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // Index 0 grants 10 tokens and index 1 grants 25. btnBuyClicked10 and
                // btnBuyClicked25 pass these two values, and any other index grants nothing.
                if (productIndex == 0) {
                    Toast.makeText(this@IdahoLottoAmerica, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                    addTokens(10)
                }
                if (productIndex == 1) {
                    Toast.makeText(this@IdahoLottoAmerica, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                    addTokens(25)
                }
            }
        }
        Qonversion.purchase(this, productKey.element!!, purchaseCallback)
    }

    /**
     * The buy buttons are wired from the layout XML. Each passes the bundle index that onSuccess
     * maps to a token amount.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the stored count on every start, with the current field as the fallback, so a
        // value written to "INT_KEY" while the screen was hidden shows on return.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // Retries only after a failed load. A load that succeeded or is still pending is not
        // repeated.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        /** call dialog to rate app */
        if (adReviewCount < 0) {
            // Nothing in this class raises adReviewCount, so once it is below zero the prompt
            // shows on every later onStart of this instance.
            ReviewPrompt(this).show()
        }

        /** intercept spinner command */
        val myLottoSpinner = findViewById<Spinner>(R.id.spinner)
        // Assigned on each start, which replaces the previous listener. Each selection passes the
        // chosen position and this screen's index to LotteryHelper.
        myLottoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(
                    position,
                    lotteryIndex,
                    thisActivity
                )
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy, and no play press can reach it after
        // this.
        mediaPlayer.release()
        super.onDestroy()
    }

    /** SHARE BUTTON METHODS */
    fun shareAppLink(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val link = "https://play.google.com/store/apps/details?id=$packageName"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "\n${getString(R.string.share_message)}\n\n$link".trimIndent()
        )
        // These package names go to ShareChooserFactory together with the intent and the chooser
        // title.
        val appList = listOf(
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

        startActivity(
            ShareChooserFactory.createChooser(
                packageManager, intent, getString(R.string.share_app_button_string),
                appList
            )
        )
    }

    /**
     * Called from a successful purchase with 10 or 25. It adds the amount, then updates the label
     * and the stored value in the same way playButtonPressed does.
     */
    private fun addTokens(tokensPerPurchase: Int) {
        /** Call to save in shared prefs */
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        tokenCount += tokensPerPurchase
        tokenText.text =
            java.lang.String.format(getString(R.string.token_string), tokenCount)
        prefs.putInt("INT_KEY", tokenCount)
        prefs.apply()
    }

    companion object {
        /**
         * Serves as both the stored-count default and the minimum a play must exceed.
         */
        const val NONE = 0
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IdahoLottoAmericaListener(private val activity: IdahoLottoAmerica) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // A Kotlin nested class can reach the outer class's private members, which is how this
            // listener calls loadRewardedAd and clears rewardedAd.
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
