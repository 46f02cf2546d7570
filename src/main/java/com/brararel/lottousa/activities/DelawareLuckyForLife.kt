/*
 * Runs one lottery screen that spends stored tokens on animated six-ball draws and earns tokens
 * through rewarded ads or in-app purchases. The token count and the review countdown live in the
 * private preferences file "tokenCount", and every change is written back at once, so onCreate,
 * onStart, playButtonPressed and the companion addTokens all share the same keys. A rewarded ad is
 * loaded at creation, and its load callback enables the reward button and attaches
 * LottoTokenRewardDispatcher, which starts the next load after each show. Purchases go through
 * Qonversion, and the success callback credits tokens on this instance through addTokens.
 */
package com.brararel.lottousa.activities

import android.content.Context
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
import app.ball.LuckyForLifeBalls
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DelawareLuckyForLifeOfferingCallback
import app.tokens.LottoTokenRewardDispatcherTwo

class DelawareLuckyForLife : AppCompatActivity() {

    /**
     * Shared by all ten LuckyForLifeBalls instances built in playButtonPressed.
     */
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView
    lateinit var ball04: TextView
    lateinit var ball05: TextView
    lateinit var ball06: TextView
    lateinit var rewardButton: Button
    /**
     * Created in onCreate, started once per paid play, released in onDestroy.
     */
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Non-null only between a successful load and the show, so rewardButtonPressed shows an ad
     * when one is held and starts a load otherwise.
     */
    private var rewardedAd: RewardedAd? = null // Store loaded ad

    /**
     * Copy of the "INT_KEY" preference; each change here is followed by a write of the same value.
     */
    @JvmField var tokenCount = 0
    /**
     * Drops by one on every play press, including presses with no tokens; once below zero, each
     * onStart shows the review prompt. Example: from the default 11, the twelfth press stores -1.
     */
    var adReviewCount = 0
    lateinit var tokenText: TextView
    private val self = this
    private val layoutId = R.layout.delawareluckyforlife
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * This screen's index in R.array.lotto_choices; it is preselected in onCreate and passed to
     * LotteryHelper with each selection.
     */
    private val defaultSpinnerPosition = 25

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
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        // The first load starts at creation; later loads come from the reward button or from
        // LottoTokenRewardDispatcher.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The selection is set here, before onStart attaches the listener.
        spinner.setSelection(defaultSpinnerPosition)

        val sharedPreferences: SharedPreferences =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing key gives ZERO tokens, and a missing review key gives 11.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    companion object {
        const val ZERO = 0

        /**
         * Static, so the purchase callback can credit a given instance: it adds to the field,
         * refreshes the label and stores the new total. tokensToAdd is added unchecked, so a
         * negative value lowers the count.
         */
        @JvmStatic
        fun addTokens(self: DelawareLuckyForLife, tokensToAdd: Int) {
            val sharedPreferences: SharedPreferences =
                self.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            self.tokenCount += tokensToAdd
            self.tokenText.text = self.getString(R.string.token_string).format(self.tokenCount)
            editor.putInt("INT_KEY", self.tokenCount)
            editor.apply()
        }
    }

    /**
     * With at least one token, plays the sound, schedules ten draws over the same six views and
     * spends one token; with none, only shows the toast.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // copy() changes only the delay, so the nine copies reuse the same six views, with
            // delays from 100 up to 1600 ms.
            val ball1 = LuckyForLifeBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            val ball2 = ball1.copy(delay = 100)
            val ball3 = ball1.copy(delay = 150)
            val ball4 = ball1.copy(delay = 200)
            val ball5 = ball1.copy(delay = 300)
            val ball6 = ball1.copy(delay = 400)
            val ball7 = ball1.copy(delay = 500)
            val ball8 = ball1.copy(delay = 800)
            val ball9 = ball1.copy(delay = 1100)
            val ball10 = ball1.copy(delay = 1600)
            ball1.scheduleDraws(); ball2.scheduleDraws(); ball3.scheduleDraws(); ball4.scheduleDraws(); ball5.scheduleDraws()
            ball6.scheduleDraws(); ball7.scheduleDraws(); ball8.scheduleDraws(); ball9.scheduleDraws(); ball10.scheduleDraws()
            val sharedPreferences: SharedPreferences =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // The tokenCount > 0 guard keeps the stored count from going below zero here.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount); editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Decrement and store the adReviewCount value
        val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Runs after the if/else, so presses without tokens also count toward the review prompt.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * With no ad held, the button stays disabled until the load callback runs, and that callback
     * enables it again on success and on failure alike.
     */
    fun rewardButtonPressed(view: View) {
        val currentAd: RewardedAd? = rewardedAd
        if (currentAd != null) {
            currentAd.show(this, LottoTokenRewardDispatcherTwo(this, 0))
        } else {
            rewardButton.isEnabled = false
            loadRewardedAd()
        }
    }

    // Loads a rewarded ad; after a failed load, a press of the reward button loads again
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // The button is enabled so that a press starts the next load.
                    rewardButton.isEnabled = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attached to each loaded ad, so every dismissal or show failure starts a new
                    // load.
                    rewardedAd?.fullScreenContentCallback = LottoTokenRewardDispatcher(this@DelawareLuckyForLife)
                }
            }
        )
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class LottoTokenRewardDispatcher(private val activity: DelawareLuckyForLife) : FullScreenContentCallback() {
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

    /**
     * Requests offerings with a callback built around selectedProduct and productIndex, then
     * purchases the id held in selectedProduct.element at the time of the call; the result goes to
     * LuckyForLifePurchaseCallback.
     */
    fun purchaseTokens(productIndex: Int) {
        val selectedProduct = Ref.ObjectRef<String?>()
        selectedProduct.element = ""

        val callback = DelawareLuckyForLifeOfferingCallback(selectedProduct, productIndex, this)
        Qonversion.offerings(callback)
        Qonversion.purchase(this, selectedProduct.element!!, LuckyForLifePurchaseCallback(productIndex, this, this))
    }

    /**
     * Index 0 is credited 10 tokens and index 1 is credited 25 by the purchase callback.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    @Override
    override fun onStart() {
        super.onStart()
        // Falls back to the current field value when the key is absent, and picks up totals
        // written while the activity was stopped.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // adReviewCount is read from preferences only in onCreate, so the in-memory value decides
        // here.
        if (adReviewCount < 0) {
            val reviewRequester = ReviewPrompt(this)
            reviewRequester.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Set again on every start, replacing the previous listener.
        spinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                    // Passes both the chosen position and this screen's own index.
                    LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
                }

                override fun onNothingSelected(p0: AdapterView<*>?) {
                }
            }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy and cannot be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val share = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the leading blank line, so the text begins with the share message,
            // followed by a blank line and the store link built from this app's package name.
            putExtra(Intent.EXTRA_TEXT,
                ("\n" + getString(R.string.share_message) + "\n\n" +
                        "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
            )
        }
        // Create the filtered chooser
        val targetApps = listOf(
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
        // The package names listed above go to ShareChooserFactory with the share intent and the
        // chooser title, and the returned intent is started directly.
        val chooser = ShareChooserFactory.createChooser(packageManager, share, getString(R.string.share_app_button_string), targetApps)
        startActivity(chooser)
    }
}
