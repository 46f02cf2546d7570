/*
 * Runs the Montana Lucky for Life screen, where each play spends one saved token, and tokens can
 * be bought through Qonversion purchases or linked to rewarded ads. onCreate must run first: it
 * binds the views, starts the first ad load and reads the token count and review counter from the
 * "tokenCount" preferences. Every token change here writes back under "INT_KEY". A play press
 * starts the sound, builds ten ball sets with rising delays, hands them to DisposeUtil and spends
 * a token. The ad load callback and LuckyForLifeRewardCallback share rewardedAd and the reward
 * button's enabled state, and onStart retries failed loads and can show the review prompt.
 */
package com.brararel.lottousa.activities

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
import androidx.appcompat.app.AppCompatActivity
import app.ball.LottoAmericaBalls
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
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.FiveGameTokenAward
import app.tokens.MontanaLottoAmericaProductIdCallback
import app.tokens.NullChecks
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MontanaLottoAmerica : AppCompatActivity() {

    @JvmField var tokenCount = 0
    private var adReviewCounter = 0
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private val self = this
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private val spinnerPosition = 117
    private val layoutId = R.layout.montanalottoamerica
    private lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    companion object {
        const val defaultIndex = 0
        private fun addTokens(context: MontanaLottoAmerica, numberOfTokens: Int) {
            val sharedPreferences = context.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            context.tokenCount += numberOfTokens
            context.tokenText.text = String.format(context.getString(R.string.token_string), context.tokenCount)
            editor.putInt("INT_KEY", (context.tokenCount))
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // set rotation setting to portrait
        requestedOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // reward button and sound effect
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // ball views
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // ad initialization
        MobileAds.initialize(this)
        loadRewardedAd()

        // spinner initialization
        val lotteryPicker = findViewById<Spinner>(R.id.spinner)
        val Arrayadapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices,
            R.layout.spinner_list
        )
        Arrayadapter.setDropDownViewResource(R.layout.spinner_list)
        lotteryPicker.adapter = Arrayadapter
        lotteryPicker.setSelection(spinnerPosition)

        // token initialization
        val tokenSharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = tokenSharedPreferences.getInt("INT_KEY",0)
        adReviewCounter = tokenSharedPreferences.getInt("AD_REVIEW_KEY",11)
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)

    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()

            // the same balls with increasing delays
            val balls1 = LottoAmericaBalls(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                50)
            val balls2 = balls1.copy(delay = 100L)
            val balls3 = balls1.copy(delay = 150L)
            val balls4 = balls1.copy(delay = 200L)
            val balls5 = balls1.copy(delay = 300L)
            val balls6 = balls1.copy(delay = 400L)
            val balls7 = balls1.copy(delay = 500L)
            val balls8 = balls1.copy(delay = 800L)
            val balls9 = balls1.copy(delay = 1100L)
            val balls10 = balls1.copy(delay = 1600L)
            NullChecks.disposeAll(balls1, balls2, balls3, balls4, balls5)
            NullChecks.disposeAll(balls6, balls7, balls8, balls9, balls10)

            val tokenSharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokenSharedPreferences.edit()

            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val tokenSharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = tokenSharedPreferences.edit()
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", (adReviewCounter))
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        val ad = rewardedAd
        if (ad != null) {
            ad.show(this, FiveGameTokenAward(this,2))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                // Retries on the next start after each failure, and the button stays disabled until a
                // load succeeds.
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true

                rewardedAd?.setFullScreenContentCallback(LottoAmericaRewardCallback(self as MontanaLottoAmerica))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class LottoAmericaRewardCallback(private val activity: MontanaLottoAmerica) : FullScreenContentCallback() {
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

    private fun startPurchase(index: Int) {

        val productId = Ref.ObjectRef<String>().apply { element = "" }
            Qonversion.offerings(MontanaLottoAmericaProductIdCallback(productId, index, this))
            Qonversion.purchase(
                this,
                productId.element!!,
                LottoAmericaPurchaseCallback(
                    index,
                    self as MontanaLottoAmerica, self as MontanaLottoAmerica
                )
            )
    }

    private class LottoAmericaPurchaseCallback(
        private val index: Int,
        private val context: MontanaLottoAmerica,
        private val activity: MontanaLottoAmerica
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == defaultIndex) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 25)
            }
        }
    }

    fun btnBuyClicked10(view: View) {
        startPurchase(0)
    }

    fun btnBuyClicked25(view: View) {
        startPurchase(1)
    }

    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val lotteryPicker = findViewById<Spinner>(R.id.spinner)
        lotteryPicker!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerPosition, self as MontanaLottoAmerica)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT,
                ("\n" +
                    getString(R.string.share_message) +
                    "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
            )
        }
        val packageNames = arrayOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite",
            "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        val packageList = packageNames.asList()
        this.startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string),
            packageList))
    }
}
