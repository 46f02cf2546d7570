/*
 * Drives one lottery screen where a stored token pays for a ball animation, a watched rewarded ad
 * earns a token, and Qonversion purchases add bundles of 10 or 25. tokenCount is kept in memory
 * and in the "tokenCount" SharedPreferences file under "INT_KEY"; every method here that changes
 * it writes both and refreshes tokenText. Ad state moves through loadRewardedAd, its load callback
 * and IdahoLuckyForLifeListener, which together toggle rewardButton and hold or drop rewardedAd. A
 * review counter under "AD_REVIEW_KEY" falls with each play press, and onStart shows a review
 * prompt once it goes negative.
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
import app.ball.LuckyForLifeBalls
import app.lottery.util.LotteryHelper
import app.share.ShareChooserFactory
import app.tokens.IdahoLuckyForLifeProductCallback
import app.tokens.DisposeUtil
import app.tokens.LuckyTokenBonusTask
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

class IdahoLuckyForLife : AppCompatActivity() {
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val thisActivity = this
    /**
     * This screen's position in R.array.lotto_choices. It is selected in the spinner on create and
     * sent to LotteryHelper alongside each chosen position.
     */
    private val lotteryIndex = 49
    private val layoutId = R.layout.idaholuckyforlife
    /**
     * Public JVM field. Each method here that changes it saves the result to "INT_KEY".
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down one per play press from a default of 11. After 12 presses it is -1, which makes
     * the next onStart show the review prompt.
     */
    private var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised only when a load fails. onStart clears it and retries once.
     */
    private var adLoadFailed = false
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    /**
     * Not private, so the nested listener can change the reward button and these views.
     */
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    @SuppressLint("StringFormatMatches", "MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        /* initialise variables*/
        rewardButton = findViewById(R.id.rewardButton)
        // Created once and replayed on each play press. onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        /* initailise AdMob SDK*/MobileAds.initialize(this)
        /* load first reward ad*/loadRewardedAd()
        /* initialise and populate spinner*/
        val mySpinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        mySpinner.adapter = adapter
        // The selection listener is only attached in onStart, so this preselection runs with no
        // handler installed.
        mySpinner.setSelection(lotteryIndex)
        /* Declare SharedPreferences*/
        val prefs = getSharedPreferences(
            "tokenCount", MODE_PRIVATE
        )
        // NONE (0) is used when no value is stored, so a fresh install has no tokens.
        tokenCount = prefs.getInt("INT_KEY", NONE)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text =
            java.lang.String.format(getString(R.string.token_string), tokenCount)
    }

    /* CALLED IN XML function for BUTTON click*/
    fun playButtonPressed(view: View) {
        // Only a count above NONE allows a play. Otherwise a toast tells the user there are no
        // tokens.
        if (tokenCount > NONE) {
            mediaPlayer.start()
            // Ten ball sets that differ only in delay, from 50 to 1600 ms, are passed to
            // DisposeUtil.releaseAll in two groups of five.
            val lottoBalls = LuckyForLifeBalls(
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
            DisposeUtil.releaseAll(
                lottoBalls, lottoBalls100, lottoBalls150,
                lottoBalls200, lottoBalls300
            )
            DisposeUtil.releaseAll(
                lottoBalls400,
                lottoBalls500,
                lottoBalls800,
                lottoBalls1100,
                lottoBalls1600
            )
            /* Save data to SharedPreferences*/
            val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // The decrement comes before the label and storage writes, so both get the new value.
            // For example, 1 becomes 0, and the next press shows the toast.
            tokenCount--
            tokenText.text =
                java.lang.String.format(getString(R.string.token_string), tokenCount)
            prefs.putInt("INT_KEY", tokenCount)
            // apply() stores asynchronously. The field already holds the count, so the screen does
            // not depend on the write finishing.
            prefs.apply()
        } else {
            val noTokenToast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            noTokenToast.show()
        }

        /*Rate App*/
        val reviewPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCount--
        reviewPrefs.putInt("AD_REVIEW_KEY", adReviewCount)
        reviewPrefs.apply()
    }

    /* CALLED IN XML function for AD BUTTON click*/
    fun rewardButtonPressed(view: View) {
        // A press without a ready ad just requests one. onAdLoaded enables the button when it
        // arrives.
        if (rewardedAd != null) {
            // LuckyTokenBonusTask is the reward listener handed to show(), which the SDK calls
            // once the reward is earned.
            rewardedAd!!.show(this,
                LuckyTokenBonusTask(this, 1)
            )
        } else {
            loadRewardedAd()
        }
    }

    /* load a reward-based video ad*/
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // The request completes through the callback. rewardedAd is assigned only on success and
        // cleared on failure or by the listener.
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // On failure the button stays disabled and a new load is requested on the next start.
                // The next successful load re-enables it.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // The listener is attached to each loaded ad, so closing it or a failed show
                    // starts the next load.
                    rewardedAd?.setFullScreenContentCallback(IdahoLuckyForLifeListener(this@IdahoLuckyForLife))
                }
            })
    }

    /* TOKEN BUY BUTTON METHODS*/
    private fun doAction(tokenBundle: Int) {
        // A mutable holder that the offerings callback and this method both reach. It begins as an
        // empty string.
        val productKey = Ref.ObjectRef<String>()
        productKey.element = ""
        val productIndex =
            tokenBundle //The index selector for the tokens bundle
        // The offerings callback gets the holder, the bundle index and the activity.
        Qonversion.offerings(IdahoLuckyForLifeProductCallback(productKey, productIndex, this))
        val purchaseCallback = object : QonversionPermissionsCallback {
            override fun onError(error: QonversionError) {
                val errorMessage =
                    Toast.makeText(this@IdahoLuckyForLife, error.description, Toast.LENGTH_LONG)
                errorMessage.show()
            }

            @SuppressLint("StringFormatInvalid")
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // Bundle 0 adds 10 tokens and bundle 1 adds 25. Only these two indexes come from
                // the buy buttons, and others add nothing.
                if (productIndex == 0) {
                    Toast.makeText(
                        this@IdahoLuckyForLife,
                        resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(10)
                }
                if (productIndex == 1) {
                    Toast.makeText(
                        this@IdahoLuckyForLife,
                        resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(25)
                }
            }
        }
        Qonversion.purchase(this, productKey.element!!, purchaseCallback)
    }

    /**
     * Click handlers named in the layout XML. Each supplies the bundle index that onSuccess turns
     * into a token amount.
     */
    fun btnBuyClicked10(view: View) {
        doAction(0)
    }

    fun btnBuyClicked25(view: View) {
        doAction(1)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the count on each start, falling back to the current field, so the label matches
        // what is stored when the screen returns.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // Only a failed load leads to a retry here. A successful or still-pending load is left
        // alone.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        /* call dialog to rate app*/
        if (adReviewCount < 0) {
            // adReviewCount is private and never increased here, so once below zero the prompt
            // appears on every later start of this instance.
            ReviewPrompt(this).show()
        }

        /* intercept spinner command*/
        val myLottoSpinner = findViewById<Spinner>(R.id.spinner)
        // Replaced on every start. Each selection hands the position and this screen's index to
        // LotteryHelper.
        myLottoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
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
        // The media player is released before the superclass teardown.
        mediaPlayer.release()
        super.onDestroy()
    }

    /* SHARE BUTTON METHODS */
    fun shareAppLink(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val link = "https://play.google.com/store/apps/details?id=$packageName"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "\n${getString(R.string.share_message)}\n\n$link".trimIndent()
        )
        // Passed to ShareChooserFactory with the send intent and the chooser title.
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
     * Used by purchase success with 10 or 25. It updates the field, the label and "INT_KEY"
     * together.
     */
    private fun addTokens(tokensPerPurchase: Int) {
        /* Call to save in shared prefs*/
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        tokenCount += tokensPerPurchase
        tokenText.text =
            java.lang.String.format(getString(R.string.token_string), tokenCount)
        prefs.putInt("INT_KEY", tokenCount)
        prefs.apply()
    }

    companion object {
        /**
         * Used both as the default stored count and as the bound a play must exceed.
         */
        const val NONE = 0
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IdahoLuckyForLifeListener(private val activity: IdahoLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // Nested classes in Kotlin can use the outer class's private members, which is how
            // loadRewardedAd and rewardedAd are reached here.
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
