/*
 * Runs a five-ball pick screen where each play costs one token, keeping the balance in the
 * "tokenCount" preferences file under "INT_KEY" and a review countdown under "AD_REVIEW_KEY".
 * onCreate binds the views, reads both counters and starts the first rewarded-ad load.
 * playButtonPressed spends a token, schedules ten staggered BallSet5Sep updates and persists the
 * result, while a Qonversion purchase reaches addTokens through PurchaseCallback. loadRewardedAd,
 * its load callback and FloridaPick5Callback pass rewardedAd and the reward button's enabled state
 * between them. onStart reloads the balance, retries a failed load, may show a review prompt and
 * wires the spinner to LotteryHelper.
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
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.FloridaProductIdCallback
import app.tokens.LotteryTokenBonusC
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
import kotlin.jvm.internal.Ref

class FloridaPick4 : AppCompatActivity() {

    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    lateinit var tokenText: TextView
    @JvmField var tokenCount = 0
    private var reviewCounter = 0
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "YOUR_REWARDED_AD_UNIT_ID"
    private val activity = this
    private val spinnerPosition = 38
    private val layoutId = R.layout.floridapick4

    companion object {
        const val NONE = 0

        @JvmStatic
        fun addTokens(pick: FloridaPick4, amount: Int) {
            val tokenData = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            pick.tokenCount += amount
            pick.tokenText.text = String.format(pick.getString(R.string.token_string), pick.tokenCount)
            tokenData.putInt("INT_KEY", pick.tokenCount)
            tokenData.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerPosition)

        val tokenData = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = tokenData.getInt("INT_KEY", NONE)
        reviewCounter = tokenData.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)

    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()

            val baseBallSet = BallSet4(ball01, ball02, ball03, ball04, 50L)
            val ballSet2 = baseBallSet.copy(time = 100L)
            val ballSet3 = baseBallSet.copy(time = 150L)
            val ballSet4 = baseBallSet.copy(time = 200L)
            val ballSet5 = baseBallSet.copy(time = 300L)
            val ballSet6 = baseBallSet.copy(time = 400L)
            val ballSet7 = baseBallSet.copy(time = 500L)
            val ballSet8 = baseBallSet.copy(time = 800L)
            val ballSet9 = baseBallSet.copy(time = 1100L)
            val ballSet10 = baseBallSet.copy(time = 1600L)

            baseBallSet.scheduleUpdate()
            ballSet2.scheduleUpdate()
            ballSet3.scheduleUpdate()
            ballSet4.scheduleUpdate()
            ballSet5.scheduleUpdate()
            ballSet6.scheduleUpdate()
            ballSet7.scheduleUpdate()
            ballSet8.scheduleUpdate()
            ballSet9.scheduleUpdate()
            ballSet10.scheduleUpdate()

            val tokenData = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            tokenData.putInt("INT_KEY", tokenCount)
            tokenData.apply()
        }
        else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        val tokenData = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        reviewCounter--
        tokenData.putInt("AD_REVIEW_KEY", reviewCounter)
        tokenData.apply()
    }

    fun rewardButtonPressed(view: View) {

        rewardedAd?.let { ad ->
            ad.show(this, LotteryTokenBonusC(this, NONE))
        } ?: run {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The button stays disabled and loading is retried on the next start after each failure.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = FloridaPick4Callback(this@FloridaPick4)
            }
        })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class FloridaPick4Callback(private val activity: FloridaPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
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

    fun purchaseTokens(productIndex: Int) {
        // filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(FloridaProductIdCallback(productId, productIndex, this))
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(
            productIndex,
            this@FloridaPick4,
            this
        ))
    }

    class PurchaseCallback(
        private val productIndex: Int,
        private val context: FloridaPick4,
        private val pick: FloridaPick4
    ): QonversionPermissionsCallback {

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick, 25)
            }
        }

        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (reviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val spinnerCall = findViewById<Spinner>(R.id.spinner)
        spinnerCall.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, spinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    // sharing the app
    fun shareAppLink(view: View) {

        val myIntent2 = Intent()
        myIntent2.action = Intent.ACTION_SEND
        myIntent2.type = "text/plain"
        myIntent2.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name))
        myIntent2.putExtra(
            Intent.EXTRA_TEXT, (
                "\n" + this.getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + this.packageName
            ).trimIndent()
        )
        val preferred = listOf(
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
                this.packageManager, myIntent2,
                this.getString(R.string.share_app_button_string), preferred
            )
        )
    }
}
