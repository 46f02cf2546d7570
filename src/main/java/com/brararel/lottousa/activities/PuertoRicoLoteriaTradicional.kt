/*
 * Runs one lottery screen where each play costs one token from the shared "tokenCount" preferences
 * and starts ten timed ball sets over five number views. Tokens are earned back through a rewarded
 * ad or a Qonversion purchase. onCreate binds the views, starts the ad SDK and the first ad load,
 * and reads the token count and the review countdown. onStart re-reads tokens, retries a failed ad
 * load, may show the review prompt and attaches the spinner listener. loadRewardedAd is public,
 * and the nested listener calls it to load a fresh ad after each showing ends.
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
import app.ball.BallSet5Sep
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
import app.tokens.PuertoRicoLoteriaTradicionalOfferingCallback
import app.tokens.TokenAwardCallbackOne
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PuertoRicoLoteriaTradicional : AppCompatActivity() {
    private val layoutId = R.layout.puertoricoloteriatradicional
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    @JvmField var tokens = ZERO
    /**
     * Stored under "AD_REVIEW_KEY" and lowered by one on every play press, including presses that
     * have no tokens to spend.
     */
    private var adReviewCount = 0
    /**
     * This screen's own entry in lotto_choices; it is selected on create and given to
     * LotteryHelper so that picking it again can be told apart.
     */
    private val defaultSpinnerPosition = 180
    lateinit var tokenText: TextView
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised only in onAdFailedToLoad; onStart lowers it before retrying, so each start makes at
     * most one retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets anonymous callbacks refer to the activity, because this inside them is the callback.
     */
    private val activity: PuertoRicoLoteriaTradicional = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        // The SDK is initialised first, and the load below then fills rewardedAd or sets
        // adLoadFailed.
        MobileAds.initialize(activity)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
            // The index is selected before any listener exists; the listener is attached later, in
            // onStart.
            spinner.setSelection(defaultSpinnerPosition)
        }

        // ZERO matches Context.MODE_PRIVATE, and all methods open the file again by its name
        // "tokenCount".
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", ZERO)
        tokens = sharedPref.getInt("INT_KEY", 0)
        // A missing key gives 11: after twelve play presses the value is -1, and the review prompt
        // appears from the next onStart on.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // Spending happens only above zero, so this screen keeps the count at zero or above.
        if (tokens > 0) {
            mediaPlayer.start()

            val ballSet1 = BallSet5Sep(
                Ball01,
                Ball02,
                Ball03,
                Ball04,
                Ball05,
                50
            )
            // Copies of ballSet1 that keep the five views and differ only in time, from 50 to
            // 1600, each scheduled below.
            val ballSet2 = ballSet1.copy(time = 100)
            val ballSet3 = ballSet1.copy(time = 150)
            val ballSet4 = ballSet1.copy(time = 200)
            val ballSet5 = ballSet1.copy(time = 300)
            val ballSet6 = ballSet1.copy(time = 400)
            val ballSet7 = ballSet1.copy(time = 500)
            val ballSet8 = ballSet1.copy(time = 800)
            val ballSet9 = ballSet1.copy(time = 1100)
            val ballSet10 = ballSet1.copy(time = 1600)

            ballSet1.scheduleUpdates()
            ballSet2.scheduleUpdates()
            ballSet3.scheduleUpdates()
            ballSet4.scheduleUpdates()
            ballSet5.scheduleUpdates()
            ballSet6.scheduleUpdates()
            ballSet7.scheduleUpdates()
            ballSet8.scheduleUpdates()
            ballSet9.scheduleUpdates()
            ballSet10.scheduleUpdates()

            val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", ZERO)
            val editor = sharedPref.edit()
            // For example, 1 token becomes 0 and is written to the label and to "INT_KEY"; the
            // next press then shows the toast instead.
            --tokens
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // This sits outside the if, so the countdown drops on every press.
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", ZERO)
        val editor = sharedPref.edit()
        --adReviewCount
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // The ad is cleared once shown and set again only after a load, so a press between those
        // points starts another load.
        if (rewardedAd != null) {
            rewardedAd!!.show(activity, TokenAwardCallbackOne(activity, 4))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(activity, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the reference is cleared, the button is disabled and a new load waits for
            // the next start. This repeats on each start for as long as loads fail.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                this@PuertoRicoLoteriaTradicional.rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@PuertoRicoLoteriaTradicional.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                if (this@PuertoRicoLoteriaTradicional.rewardedAd != null) {
                    // This callback is what makes a new load start after the ad is dismissed or
                    // fails to show.
                    this@PuertoRicoLoteriaTradicional.rewardedAd!!.fullScreenContentCallback =
                        PuertoRicoLoteriaTradicionalListener(this@PuertoRicoLoteriaTradicional)
                }
            }
        })
    }

    /**
     * Adds to the in-memory count and writes the sum, so the label and the preference stay in step
     * with the field.
     */
    private fun addTokens(amount: Int) {
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", ZERO)
        val editor = sharedPref.edit()
        tokens += amount
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        editor.putInt("INT_KEY", tokens)
        editor.apply()
    }

    fun purchaseTokens(index: Int) {
        // Shared with the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(PuertoRicoLoteriaTradicionalOfferingCallback(productId, index, this))

        Qonversion.purchase(this, productId.element!!, object : QonversionPermissionsCallback {
            override fun onError(error: QonversionError) {
                Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
            }

            // Only indexes 0 and 1 grant tokens, 10 and 25; btnBuyClicked10 and btnBuyClicked25
            // pass exactly these.
            override fun onSuccess(permissions: Map<String, QPermission>) {
                if (index == 0) {
                    Toast.makeText(activity, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                    addTokens(10)
                }
                if (index == 1) {
                    Toast.makeText(activity, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                    addTokens(25)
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
        // Reading with the current value as the default keeps the count if no value is stored, and
        // picks up tokens saved by other screens.
        tokens = getSharedPreferences("tokenCount", ZERO).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The count only falls here and is never reset, so once it is negative the prompt shows on
        // each start.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(activity)
            reviewPrompt.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // Set on every start, so only one listener is attached at a time; each pick passes the
        // position and this screen's default index.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the sound player created in onCreate before the activity finishes tearing down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The string begins with a newline, and trimIndent removes that blank line, leaving the
        // message, one blank line, then the store link with packageName.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // ShareChooserFactory receives these package names along with the intent and the chooser
        // title.
        val excluded = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        val shareIntent = ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), excluded)
        startActivity(shareIntent)
    }

    companion object {
        /**
         * Serves as both the starting token count and the mode passed to getSharedPreferences.
         */
        const val ZERO = 0
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class PuertoRicoLoteriaTradicionalListener(private val activity: PuertoRicoLoteriaTradicional) : FullScreenContentCallback() {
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
}
