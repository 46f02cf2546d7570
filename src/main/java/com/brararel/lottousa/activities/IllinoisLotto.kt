/*
 * Runs a six-ball lottery screen in which a draw costs one token. The balance is kept under
 * INT_KEY in the "tokenCount" preferences file, the same store IdahoWeeklyGrand uses, so both
 * screens see one balance. Tokens are added by a rewarded ad or by Qonversion purchases, which
 * PurchaseCallback settles through addTokens. loadRewardedAd, its load callback and
 * IllinoisLottoListener hand the ad and the reward button's state back and forth. A stored press
 * counter triggers a review prompt below zero, and the spinner sends other picks to LotteryHelper.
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
import app.ball.BallSet6
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IllinoisLottoOfferingCallback
import app.tokens.LotteryTokenAwardListener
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

class IllinoisLotto : AppCompatActivity() {

    /**
     * Ad unit used by every RewardedAd.load call in loadRewardedAd.
     */
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Lets the spinner listener object in onStart refer to the screen, because this inside that
     * object means the listener.
     */
    private val activity = this@IllinoisLotto
    /**
     * Current balance as a plain field; each change to it in this file is followed by a write to
     * INT_KEY.
     */
    @JvmField var tokenCount = initialTokens
    /**
     * Mirrors AD_REVIEW_KEY in memory: it is read in onCreate, lowered on each play press and
     * tested in onStart.
     */
    private var adReviewCounter = 0
    /**
     * Holds a loaded ad until it is shown; a null value makes rewardButtonPressed start a load
     * instead of showing an ad.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that the next onStart clears it and tries once more.
     */
    private var adLoadFailed = false

    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06View: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button

    /**
     * Spinner position selected for this screen in onCreate and passed to LotteryHelper on each
     * selection.
     */
    private val defaultSpinnerIndex = 55
    private val layoutId = R.layout.illinoislotto

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Looked up before loadRewardedAd runs, because the load callbacks change this button's
        // enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)
        ball06View = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        // Initial load; later loads come from the listener, from a press with no ad, or from
        // onStart after a failure.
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
        // The selection is made before the item listener exists; onStart attaches the listener.
        spinner.setSelection(defaultSpinnerIndex)

        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val defaultValue = initialTokens
        // The file and key are shared with IdahoWeeklyGrand, and the balance is initialTokens, 0,
        // when nothing is stored.
        tokenCount = sharedPref.getInt("INT_KEY", defaultValue)

        // The default of 11 means the twelfth press stores -1, after which onStart shows the
        // review prompt.
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)
        // Assigned before onStart and addTokens write to the label.
        tokenText = findViewById(R.id.token_text)

        tokenText.text = getString(R.string.token_string).format(tokenCount)

    }

    /**
     * A positive balance pays for one draw: the sound plays, the ball updates are scheduled, and
     * the balance is lowered, shown and saved. A zero or negative balance only brings up a toast.
     * Both paths lower and save the review counter.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            val delay = 50L

            // Create ball updates
            val updateBall01 = BallSet6(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, delay)
            // Each copy keeps the six views and changes only delayMillis, giving 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600 ms, with gaps that widen from 50 to 500 ms.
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
            updateBall01.scheduleUpdate()
            updateBall02.scheduleUpdate()
            updateBall03.scheduleUpdate()
            updateBall04.scheduleUpdate()
            updateBall05.scheduleUpdate()
            updateBall06.scheduleUpdate()
            updateBall07.scheduleUpdate()
            updateBall08.scheduleUpdate()
            updateBall09.scheduleUpdate()
            updateBall10.scheduleUpdate()

            val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPref.edit()
            // The balance is lowered after scheduling; apply writes the new value in the
            // background.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Lowered on every press, so presses without tokens also move the review prompt nearer.
        adReviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // Only show the ad if it's ready
            rewardedAd?.show(this@IllinoisLotto, LotteryTokenAwardListener(this,1))
        } else {
            // A press without a ready ad only requests one; the ad can be shown on a later press,
            // once onAdLoaded enables the button.
            loadRewardedAd()
        }
    }

    /**
     * Starts one asynchronous ad request. A success stores the ad, enables the button and attaches
     * the listener; a failure clears the ad, disables the button and sets adLoadFailed.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Retries on the next start. The button remains disabled until an ad loads.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The listener reloads after the ad is dismissed or fails to show, keeping an ad
                // available without onStart.
                rewardedAd?.setFullScreenContentCallback(IllinoisLottoListener(this@IllinoisLotto))
            }
        })
    }

    // Unified purchase method
    private fun purchaseTokens(option: Int) {
        // The offerings callback stores the product id in this holder
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(IllinoisLottoOfferingCallback(productId, option, this))

        // PurchaseCallback gets the same option and maps 0 to 10 tokens and 1 to 25.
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
     * Runs each time the screen returns. It reloads the balance, falling back to the in-memory
     * value, so writes from IdahoWeeklyGrand appear. It also retries a failed ad load, shows the
     * review prompt while the counter is below zero and sets the spinner listener again.
     */
    public override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The counter is not reset in this file, so a negative value brings the prompt up on every
        // start.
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
                // The helper receives the picked position together with this screen's index, and
                // the outer activity rather than the listener.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, activity)
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate; no draw may start once it is released.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // With a message of Hi, the result is Hi, an empty line and the store link ending in
            // the package name; trimIndent removes the empty first line made by the leading
            // newline.
            putExtra(Intent.EXTRA_TEXT, (("\n" + getString(R.string.share_message) + "\n\n")
                    .plus("https://play.google.com/store/apps/details?id=")
                    .plus(packageName)).trimIndent())
        }

        // Package names given, with the intent and the chooser title, to
        // ShareChooserFactory.createChooser, which returns the chooser that startActivity opens.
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
     * Both constructor arguments receive the same screen from purchaseTokens. Any index besides 0
     * and 1 leaves the balance and screen unchanged.
     */
    private class PurchaseCallback(
        private val index: Int,
        private val context: IllinoisLotto,
        private val activity: IllinoisLotto) : QonversionPermissionsCallback {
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
            // Shows the error's description and leaves the balance as it is.
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        /**
         * Starting balance when INT_KEY holds no value.
         */
        private const val initialTokens = 0

        /**
         * Raises the screen's balance, refreshes its label and saves the total under INT_KEY. It
         * needs tokenText set, so the screen must be past onCreate. Example: a balance of 0 plus
         * 10 shows and saves 10.
         */
        fun addTokens(illinoisLotto: IllinoisLotto, tokens: Int) {
            val sharedPref = illinoisLotto.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()

            illinoisLotto.tokenCount += tokens
            illinoisLotto.tokenText.text = illinoisLotto.getString(R.string.token_string).format(illinoisLotto.tokenCount)
            editor.putInt("INT_KEY", illinoisLotto.tokenCount)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IllinoisLottoListener(private val activity: IllinoisLotto) : FullScreenContentCallback() {
        /**
         * Only onAdLoaded for the next request enables the button again.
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
