/*
 * Runs one lottery screen that spends a stored token to animate six ball views, and earns tokens
 * through rewarded ads or two in-app purchases. Token balance and a review countdown live in the
 * "tokenCount" preferences file under INT_KEY and AD_REVIEW_KEY; onCreate and onStart read them,
 * while each handler changes the in-memory field and then writes it back. The ad runs as a cycle:
 * loadRewardedAd keeps a loaded ad, rewardButtonPressed shows it, and WisconsinShowAdCallback
 * clears it and loads again. onStart attaches the spinner listener that hands a chosen lottery to
 * LotteryHelper.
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
import app.ball.BallReveal6B
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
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
import kotlin.jvm.internal.Ref.ObjectRef
import app.tokens.LotteryTokenAwardListener
import app.tokens.WisconsinProductCallback
import app.lottery.util.LotteryHelper

class WisconsinSuperCash: AppCompatActivity() {


    /**
     * Public so the companion's addTokens can change it; it mirrors INT_KEY, and every change made
     * in this class is followed by a write to preferences.
     */
    @JvmField var tokenCount = 0
    /**
     * Review countdown read from AD_REVIEW_KEY with default 11 and lowered on every play press,
     * token or not. From 11 the twelfth press gives -1, and the next onStart shows the review
     * prompt.
     */
    private var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load; onStart clears it and retries, so there is one retry per start of the
     * screen.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val activity = this@WisconsinSuperCash
    /**
     * Used both as the spinner's starting position and as the id passed to LotteryHelper with each
     * new selection.
     */
    private val lottoId = 221
    private val layoutId = R.layout.wisconsinsupercash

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
        Ball06 = findViewById(R.id.Ball06)
        // Initializes the ads SDK before the first load; the reward button's enabled state is
        // changed only by the load and show callbacks.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Selects index 221, so this screen's entry in lotto_choices has to sit at that position.
        spinner.setSelection(lottoId)
        val prefsRead = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // DEFAULT_SELECTION (0) doubles as the starting balance, so a fresh install has no tokens.
        tokenCount = prefsRead.getInt("INT_KEY", DEFAULT_SELECTION)
        adReviewCount = prefsRead.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        // token_string is used as a format string with the count as its only argument.
        tokenText.text = getString(R.string.token_string).format(tokenCount)

    }


    fun playButtonPressed(view: View) {

        // A play needs at least one token; with none, only the toast is shown and no balls are
        // revealed.
        if (tokenCount >= 1) {
            mediaPlayer.start()

        val delay = 50L
            // Ten reveal objects share the same six views and differ only in delayMillis: 50, 100,
            // 150, 200, 300, 400, 500, 800, 1100 and 1600 ms. All ten are scheduled at once.
            val reveal = BallReveal6B(
            Ball01,
             Ball02,
             Ball03,
             Ball04,
             Ball05,
             Ball06,
             delay
        )
            val reveal100 = reveal.copy(delayMillis = 100L)
            val reveal150 = reveal.copy(delayMillis = 150L)
            val reveal200 = reveal.copy(delayMillis = 200L)
            val reveal300 = reveal.copy(delayMillis = 300L)
            val reveal400 = reveal.copy(delayMillis = 400L)
            val reveal500 = reveal.copy(delayMillis = 500L)
            val reveal800 = reveal.copy(delayMillis = 800L)
            val reveal1100 = reveal.copy(delayMillis = 1100L)
            val reveal1600 = reveal.copy(delayMillis = 1600L)
            reveal.scheduleReveal()
            reveal100.scheduleReveal()
            reveal150.scheduleReveal()
            reveal200.scheduleReveal()
            reveal300.scheduleReveal()
            reveal400.scheduleReveal()
            reveal500.scheduleReveal()
            reveal800.scheduleReveal()
            reveal1100.scheduleReveal()
            reveal1600.scheduleReveal()

            val prefsRead = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val tokenEditor = prefsRead.edit()
            // Spends one token, then shows the new balance and saves it; apply writes in the
            // background.
            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            tokenEditor.putInt("INT_KEY", tokenCount)
            tokenEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs on both branches, so pressing play with no tokens still moves the review countdown.
        val prefsRead = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val reviewEditor = prefsRead.edit()
        adReviewCount--
        reviewEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        reviewEditor.apply()

    }

    fun rewardButtonPressed(view: View) {

        // Shows the held ad with a listener given this screen and 5. Without an ad the press only
        // starts a load, and a second press is needed once it arrives.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LotteryTokenAwardListener(this, 5))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load disables the button and requests again on the next start of the
            // screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@WisconsinSuperCash.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                // Attaching the show callback here means every loaded ad reloads itself when it is
                // dismissed or fails to show.
                this@WisconsinSuperCash.rewardedAd?.fullScreenContentCallback = WisconsinShowAdCallback(this@WisconsinSuperCash)
            }
        })
    }


    /**
     * Index 0 stands for the 10-token product and index 1 for the 25-token product; the success
     * callback maps the index to the amount.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Shared with the offerings callback, which fills in the product id
        val productId = ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(WisconsinProductCallback(productId,productIndex,this@WisconsinSuperCash))

        Qonversion.purchase(this@WisconsinSuperCash, productId.element!!,
            object : QonversionPermissionsCallback {
                override fun onError(error: QonversionError) {
                    Toast.makeText(this@WisconsinSuperCash,error.description,
                        Toast.LENGTH_LONG).show()
                }
                override fun onSuccess(permissions: Map<String, QPermission>) {
                    // Each index is tested separately, so an index other than 0 or 1 adds no
                    // tokens.
                    if (productIndex == 0) {
                        Toast.makeText(this@WisconsinSuperCash,
                            this@WisconsinSuperCash.resources.getString(R.string.bought_10_tokens),Toast.LENGTH_LONG).show()
                        addTokens(this@WisconsinSuperCash,10)
                    }
                    if (productIndex == 1) {
                        Toast.makeText(this@WisconsinSuperCash,
                            this@WisconsinSuperCash.resources.getString(R.string.bought_25_tokens),Toast.LENGTH_LONG).show()
                        addTokens(this@WisconsinSuperCash,25)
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
        // Reads the stored balance again, falling back to the in-memory value, so a change saved
        // elsewhere in the same file shows up when the screen returns.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Uses the in-memory countdown, which is loaded only in onCreate and lowered by play
        // presses.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is assigned again on each start and forwards the selected position together
        // with this screen's lottoId.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, lottoId, activity)
                }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the sound player before the activity is torn down; it was created in onCreate and
        // is not recreated.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT, (
                    "\n${getString(R.string.share_message)}" +
                            "\n\n" +
                            "https://play.google.com/store/apps/details?id=" + packageName
                ).trimIndent()
            )
        }
        // Fifteen package names that ShareChooserFactory receives as exclusions when it builds the
        // chooser.
        val excluded = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        val intentChooser = ShareChooserFactory.createChooser(
            packageManager, intent, getString(R.string.share_app_button_string), excluded
        )
        startActivity(intentChooser)
    }

    companion object {

        const val DEFAULT_SELECTION = 0

        /**
         * Adds to the given screen's balance, updates its label and saves INT_KEY. A purchase of
         * 10 starting from 3 shows and stores 13.
         */
        fun addTokens(context: WisconsinSuperCash, tokenAmount: Int) {
            val prefsRead = context.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = prefsRead.edit()
            context.tokenCount += tokenAmount
            context.tokenText.text = context.getString(R.string.token_string).format(context.tokenCount)
            editor.putInt("INT_KEY", context.tokenCount)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WisconsinShowAdCallback(private val activity: WisconsinSuperCash) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A rewarded ad is single-use, so clearing it makes the next press load a new one
            // instead of showing the spent one.
            activity.rewardedAd = null
        }
    }
}
