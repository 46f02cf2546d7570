/*
 * Runs a lottery screen with five ball views: for one token it plays a sound and schedules a draw,
 * and it keeps the balance in the shared preferences file "tokenCount" under INT_KEY. Tokens
 * arrive through a rewarded ad shown from the reward button. They also arrive through Qonversion
 * purchases of 10 or 25 tokens, which reach addTokens through PurchaseCallback. The ad cycles
 * through loadRewardedAd, its load callback and IdahoWeeklyGrandListener, which between them keep
 * rewardedAd and the button's enabled state in step. A stored count of play presses brings up a
 * review prompt once it falls below zero, and a spinner passes other choices to LotteryHelper.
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
import app.ball.Lotto532Balls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IdahoWeeklyGrandProductIdCallback
import app.tokens.LottoTokenRewardDispatcher
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

class IdahoWeeklyGrand : AppCompatActivity() {

    /**
     * Ad unit passed to every RewardedAd.load call made by loadRewardedAd.
     */
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Kept so the anonymous spinner listener in onStart can pass the activity, since inside that
     * object this would be the listener.
     */
    private val activity = this@IdahoWeeklyGrand
    /**
     * Current balance, exposed as a plain field; every change to it in this file is followed by
     * writing INT_KEY.
     */
    @JvmField var tokenCount = initialTokens
    /**
     * In-memory copy of AD_REVIEW_KEY: it is read in onCreate, lowered on every play press and
     * checked in onStart.
     */
    private var adReviewCounter = 0
    /**
     * Non-null only from a successful load until the ad is shown; rewardButtonPressed uses null to
     * choose between showing and loading.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and cleared by onStart just before it retries, so each failure leads to
     * one retry on the next start.
     */
    private var adLoadFailed = false

    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button

    /**
     * Spinner position shown for this screen; it is selected in onCreate and passed to
     * LotteryHelper with every selection.
     */
    private val defaultSpinnerIndex = 50
    private val layoutId = R.layout.idahoweeklygrand

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // The button must be found before loadRewardedAd runs below, because both load callbacks
        // set its enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        // The first load starts here; onStart loads again only when adLoadFailed is set.
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also {
            it.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = it
        }
        // The selection is made before onStart attaches the item listener.
        spinner.setSelection(defaultSpinnerIndex)

        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val defaultValue = initialTokens
        // IllinoisLotto reads and writes the same file and key, so the balance is shared between
        // the two screens; with nothing stored it starts at initialTokens, 0.
        tokenCount = sharedPref.getInt("INT_KEY", defaultValue)

        // The default is 11 on a fresh install: twelve play presses take it to -1, and the next
        // onStart then shows the review prompt.
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)
        // tokenText is assigned here, before onStart and addTokens write to it.
        tokenText = findViewById(R.id.token_text)

        tokenText.text = getString(R.string.token_string).format(tokenCount)

    }

    /**
     * Spends one token per draw. With a positive balance it plays the sound, schedules the ball
     * updates, then lowers, shows and stores the balance; with zero or less it only shows a toast.
     * The review counter is lowered and stored on both branches.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            val delay = 50L

            // Create ball updates
            val updateBall01 = Lotto532Balls(ball01View, ball02View, ball03View, ball04View, ball05View, delay)
            // All ten objects share the same five views and differ only in delayMillis: 50, 100,
            // 150, 200, 300, 400, 500, 800, 1100 and 1600 ms, so the gaps between them grow from
            // 50 to 500 ms.
            val updateBall02 = updateBall01.copy(delayMillis = delay + 50L)
            val updateBall03 = updateBall02.copy(delayMillis = delay + 100L)
            val updateBall04 = updateBall03.copy(delayMillis = delay + 150L)
            val updateBall05 = updateBall04.copy(delayMillis = delay + 250L)
            val updateBall06 = updateBall05.copy(delayMillis = delay + 350L)
            val updateBall07 = updateBall06.copy(delayMillis = delay + 450L)
            val updateBall08 = updateBall07.copy(delayMillis = delay + 750L)
            val updateBall09 = updateBall08.copy(delayMillis = delay + 1050L)
            val updateBall10 = updateBall09.copy(delayMillis = delay + 1550L)

            // Schedule each update
            updateBall01.scheduleDraw()
            updateBall02.scheduleDraw()
            updateBall03.scheduleDraw()
            updateBall04.scheduleDraw()
            updateBall05.scheduleDraw()
            updateBall06.scheduleDraw()
            updateBall07.scheduleDraw()
            updateBall08.scheduleDraw()
            updateBall09.scheduleDraw()
            updateBall10.scheduleDraw()

            val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPref.edit()
            // The balance drops only after every draw is scheduled; apply stores the new value
            // asynchronously.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Counted even when no token was spent, so presses with an empty balance also bring the
        // review prompt closer.
        adReviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // Only show the ad if it's ready
            rewardedAd?.show(this@IdahoWeeklyGrand, LottoTokenRewardDispatcher(this,1))
        } else {
            // With no ad ready, the press only starts a load; an ad can be shown on a later press,
            // after onAdLoaded enables the button.
            loadRewardedAd()
        }
    }

    /**
     * Requests one rewarded ad. The result comes later in the callback, which either stores the ad
     * and enables the button or clears it, disables the button and sets adLoadFailed.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // A failed load retries on the next onStart, and the button stays disabled until a load
                // succeeds.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // This listener reloads after a dismissal or a failed show, so the cycle continues
                // without waiting for onStart.
                rewardedAd?.setFullScreenContentCallback(IdahoWeeklyGrandListener(this@IdahoWeeklyGrand))
            }
        })
    }

    // Unified purchase method
    private fun purchaseTokens(option: Int) {
        // The offerings callback stores the product id in this holder
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(IdahoWeeklyGrandProductIdCallback(productId, option, this))

        // The same option reaches PurchaseCallback, where 0 grants 10 tokens and 1 grants 25.
        Qonversion.purchase(
            this,
            productId.element!!,
            PurchaseCallback(option, this, this)
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0) // 10 Tokens
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1) // 25 Tokens
    }

    /**
     * Runs on every return to the screen. It rereads the balance so that writes to INT_KEY from
     * IllinoisLotto show up, keeping the in-memory value as the default. It also retries a failed
     * ad load, shows the review prompt while the counter is negative and reattaches the spinner
     * listener.
     */
    public override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing in this file resets the counter, so once it is negative the prompt is shown on
        // every start.
        if(adReviewCounter < 0) {
            val manager = ReviewPrompt(this)
            manager.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long) {
                // activity is the outer screen; the helper gets the chosen position together with
                // this screen's own index.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, activity)
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate; playButtonPressed relies on it, so no draw may
        // start after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // With a share message of Hi, the text becomes Hi, a blank line, then the store link
            // ending in the package name; trimIndent drops the blank first line left by the
            // leading newline.
            putExtra(Intent.EXTRA_TEXT, (("\n" + getString(R.string.share_message) + "\n\n")
                    .plus("https://play.google.com/store/apps/details?id=")
                    .plus(packageName)).trimIndent())
        }

        // Package names handed, with the intent and the chooser title, to
        // ShareChooserFactory.createChooser, whose result startActivity opens.
        val shareApps = listOf(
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
            "com.google.android.gm")

        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), shareApps))
    }

    /**
     * purchaseTokens passes the same activity as both context and activity. An index other than 0
     * or 1 shows nothing and adds nothing.
     */
    private class PurchaseCallback(
        private val index: Int,
        private val context: IdahoWeeklyGrand,
        private val activity: IdahoWeeklyGrand) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity,10)
            }
            if (index == 1) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity,25)
            }
        }

        override fun onError(error: QonversionError) {
            // Only the error's description is shown, and the balance is left unchanged.
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * Balance used when INT_KEY has never been written.
         */
        private const val initialTokens = 0

        /**
         * Adds tokens to the given screen's balance, redraws its label and stores the sum under
         * INT_KEY. tokenText must already be set, so the screen must have passed onCreate.
         * Example: a balance of 3 plus 25 shows and stores 28.
         */
        fun addTokens(idahoWeeklyGrand: IdahoWeeklyGrand, tokens: Int) {
            val sharedPref = idahoWeeklyGrand.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()

            idahoWeeklyGrand.tokenCount += tokens
            idahoWeeklyGrand.tokenText.text = idahoWeeklyGrand.getString(R.string.token_string).format(idahoWeeklyGrand.tokenCount)
            editor.putInt("INT_KEY", idahoWeeklyGrand.tokenCount)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IdahoWeeklyGrandListener(private val activity: IdahoWeeklyGrand) : FullScreenContentCallback() {
        /**
         * The button is enabled again only when onAdLoaded runs for the new request.
         */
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
