/*
 * Runs one lottery screen where each play costs one token from the shared "tokenCount" preferences
 * and starts ten timed ball sets over six number views. Tokens are earned back through a rewarded
 * ad or a Qonversion purchase. onCreate binds the views, starts the ad SDK and the first ad load,
 * and reads the token count and the review countdown. onStart re-reads tokens, retries a failed ad
 * load, may show the review prompt and attaches the spinner listener. Each token change made here
 * updates the field, the label and the "INT_KEY" preference together, and the nested listener
 * reloads the ad after every showing ends.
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
import app.ball.BallSet6Powerball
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
import app.tokens.PowerballProductIdCallback
import app.tokens.TokenBonusAction
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class Powerball : AppCompatActivity() {
    private val layoutId = R.layout.powerball
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    @JvmField var tokens = ZERO
    /**
     * Countdown to the review prompt, stored under "AD_REVIEW_KEY" and lowered by one on every
     * play press, whether or not a token was spent.
     */
    private var adReviewCount = 0
    /**
     * Index into lotto_choices that is selected on create, and passed to LotteryHelper with each
     * selection.
     */
    private val defaultSpinnerPosition = 1
    lateinit var tokenText: TextView
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart clears it and retries, so at most one retry happens per
     * start.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Alias for this, used inside anonymous callbacks where this would mean the callback object.
     */
    private val activity: Powerball = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Released in onDestroy, so the player lives exactly as long as the activity.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        MobileAds.initialize(activity)
        // The ad SDK must be initialised before the first load is requested.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
            // The selection is set here, before onStart attaches the listener.
            spinner.setSelection(defaultSpinnerPosition)
        }

        // A mode of ZERO equals Context.MODE_PRIVATE; every method reopens the same file by name
        // instead of keeping a reference.
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", ZERO)
        tokens = sharedPref.getInt("INT_KEY", 0)
        // With no stored value the countdown starts at 11, so the twelfth play press makes it -1
        // and the next onStart shows the prompt.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // Because the count is only lowered when it is above zero, a play here never takes it
        // below zero.
        if (tokens > 0) {
            mediaPlayer.start()

            val ballSet1 = BallSet6Powerball(
                Ball01,
                Ball02,
                Ball03,
                Ball04,
                Ball05,
                Ball06,
                50
            )
            // Each copy keeps the same six views and changes only time, so the ten sets run with
            // times from 50 up to 1600.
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
            // For example, 3 tokens become 2, and the label and the preference both get 2 before
            // apply writes the change in the background.
            --tokens
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // This runs on both branches, so a press with no tokens still counts toward the review
        // prompt.
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", ZERO)
        val editor = sharedPref.edit()
        --adReviewCount
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // A null ad means none is loaded yet or the last one was shown; pressing then only
        // requests another load.
        if (rewardedAd != null) {
            rewardedAd!!.show(activity, TokenBonusAction(activity, 4))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(activity, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The load restarts on the next start of the screen. The button stays disabled until
            // an ad arrives.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                this@Powerball.rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@Powerball.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                // Attaching the listener makes every dismissal or show failure trigger a new load.
                if (this@Powerball.rewardedAd != null) {
                    this@Powerball.rewardedAd!!.fullScreenContentCallback = PowerballListener(this@Powerball)
                }
            }
        })
    }

    /**
     * Uses the same read-modify-write as a play, so purchases add to the balance currently held in
     * memory.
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
        Qonversion.offerings(PowerballProductIdCallback(productId, index, this))

        Qonversion.purchase(this, productId.element!!, object : QonversionPermissionsCallback {
            override fun onError(error: QonversionError) {
                Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
            }

            // Index 0 adds 10 tokens and index 1 adds 25; any other index shows nothing and adds
            // nothing.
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
        // The in-memory value is the default, so the count is kept if the key is missing, and
        // changes saved by other screens show up on return.
        tokens = getSharedPreferences("tokenCount", ZERO).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Nothing here resets the countdown, so once it is below zero the prompt appears on every
        // start.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(activity)
            reviewPrompt.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is replaced on each start and hands every selected position, with the
        // default index, to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy so the sound resource is freed while the
        // activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line made by the leading newline, so "\nMsg\n\nurl"
        // becomes "Msg\n\nurl".
        sendIntent.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // These package names are passed to ShareChooserFactory together with the send intent and
        // the chooser title.
        val applicationsToExclude = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        val shareIntent = ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), applicationsToExclude)
        startActivity(shareIntent)
    }

    companion object {
        /**
         * Used both as the starting token value and as the preferences mode.
         */
        const val ZERO = 0
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class PowerballListener(private val activity: Powerball) : FullScreenContentCallback() {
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
