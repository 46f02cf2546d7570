/*
 * Runs a six-ball pick screen where each play spends one stored token, and tokens are refilled by
 * rewarded ads or by Qonversion purchases. onCreate binds the six ball views and the button,
 * starts the first ad load and reads the token and review counters from the "tokenCount"
 * preferences. onStart reloads the tokens, retries a failed ad load and wires the game spinner.
 * The token count is kept both in a field and under INT_KEY, and a play or addTokens always
 * changes the label and the preference together. The rewarded ad goes through load, button
 * enabled, show, cleared and reload, handled by the load callback and NewJerseyPick6Listener.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import app.ball.SixBallSnapshotC
import app.lottery.util.LotteryHelper
import app.tokens.NewJerseyPick6ProductIdCallback
import app.tokens.TokenRewardGroupOneTask
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import app.review.ReviewPrompt
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewJerseyPick6 : AppCompatActivity() {

    companion object {
        @JvmField
        val zeroValue: Int = 0

        // adds bought tokens to the stored count and refreshes the label
        @JvmStatic
        fun addTokens(pick: NewJerseyPick6, amount: Int) {
            // Writes to the same file and key that onCreate and onStart read, and apply saves the
            // value in the background.
            val editor: SharedPreferences.Editor =
                pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Adds onto the in-memory count: 0 held plus a 25-token bundle shows and stores 25.
            pick.tokenCount += amount
            pick.tokenText.text = pick.getString(R.string.token_string).format(pick.tokenCount)
            editor.putInt("INT_KEY", pick.tokenCount)
            editor.apply()
        }
    }

    @JvmField var tokenCount = zeroValue
    /**
     * Public so NewJerseyPick6Listener can disable it; only onAdLoaded enables it.
     */
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    /**
     * Drops by one on every play press, and onStart shows the review prompt once it is negative.
     * From the default of 11, twelve presses reach -1.
     */
    private var adReviewCount = zeroValue
    lateinit var tokenText: TextView
    /**
     * Holds the loaded ad, or null when none is ready, after it has been shown, or after a failed
     * load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Records a failed load so that the next onStart tries again.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000" // Rewarded Ad
    private val activity: NewJerseyPick6 = this@NewJerseyPick6
    /**
     * Position of this game in the lotto_choices spinner list, used as the initial selection and
     * passed to LotteryHelper on each selection.
     */
    private val defaultSelection = 130
    private val layoutId = R.layout.newjerseypick6

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // One player per activity instance, released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        // The ads SDK is initialised before loadRewardedAd runs.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // Set before onStart attaches the item listener.
        spinner.setSelection(defaultSelection)
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With nothing stored, the first run has zero tokens, and pressing play only shows the
        // toast.
        tokenCount = prefs.getInt("INT_KEY", zeroValue)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        // Fills the token_string pattern with the count, as every other place that changes the
        // count does.
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    @SuppressLint("SetTextI18n")
    fun playButtonPressed(view: View) {
        // At zero tokens the toast branch runs and no token is taken.
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Snapshot of the six ball views with delayMillis 50. The nine copies below change
            // only delayMillis, from 100 to 1600 with larger gaps near the end.
            val baseBall = SixBallSnapshotC(ball01, ball02, ball03, ball04, ball05, ball06,50)
            val lingerTimeBall1 = baseBall.copy(delayMillis = 100)
            val lingerTimeBall2 = baseBall.copy(delayMillis = 150)
            val lingerTimeBall3 = baseBall.copy(delayMillis = 200)
            val lingerTimeBall4 = baseBall.copy(delayMillis = 300)
            val lingerTimeBall5 = baseBall.copy(delayMillis = 400)
            val lingerTimeBall6 = baseBall.copy(delayMillis = 500)
            val lingerTimeBall7 = baseBall.copy(delayMillis = 800)
            val lingerTimeBall8 = baseBall.copy(delayMillis = 1100)
            val lingerTimeBall9 = baseBall.copy(delayMillis = 1600)
            // Each of the ten snapshots, the base first, has its own scheduleBallUpdate call with
            // its own delay.
            baseBall.scheduleBallUpdate()
            lingerTimeBall1.scheduleBallUpdate()
            lingerTimeBall2.scheduleBallUpdate()
            lingerTimeBall3.scheduleBallUpdate()
            lingerTimeBall4.scheduleBallUpdate()
            lingerTimeBall5.scheduleBallUpdate()
            lingerTimeBall6.scheduleBallUpdate()
            lingerTimeBall7.scheduleBallUpdate()
            lingerTimeBall8.scheduleBallUpdate()
            lingerTimeBall9.scheduleBallUpdate()
            val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            // Deducted after the updates are scheduled, so one remaining token becomes zero and
            // the next press shows the toast.
            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else Toast.makeText(
            this,
            R.string.toast_string,
            Toast.LENGTH_LONG
        ).show()
        // Runs whichever branch was taken, so presses with no tokens still move the review counter
        // down.
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Because show returns Unit, the elvis load runs only when rewardedAd is null. A held ad
        // is shown with TokenRewardGroupOneTask, given this activity and 3.
        rewardedAd?.show(
            this,
            TokenRewardGroupOneTask(this, 3)
        )
            ?: loadRewardedAd()
    }

    /**
     * Public because NewJerseyPick6Listener calls it after a dismissed or failed show.
     */
    fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this@NewJerseyPick6,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Leaves the button disabled and flags the failure for a retry in onStart.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Binds the listener to the ad just loaded so its full-screen events return to
                    // this activity.
                    rewardedAd?.setFullScreenContentCallback(
                            NewJerseyPick6Listener(this@NewJerseyPick6)
                    )
                }
            })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewJerseyPick6Listener(private val activity: NewJerseyPick6) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Later taps then see null and request a fresh ad instead of reusing this one.
            activity.rewardedAd = null
        }
    }

    // looks up the product ID for the bundle index, then starts the purchase
    private fun purchaseTokens(index: Int) {
        // Mutable holder given to NewJerseyPick6ProductIdCallback with the bundle index and this
        // activity, starting as an empty string.
        val productID = Ref.ObjectRef<String>()
        productID.element = ""
        Qonversion.offerings(
            NewJerseyPick6ProductIdCallback(
                productID, index, this
            )
        )
        // Uses the holder's current value as the product ID, and hands PurchaseCallback the same
        // index so the granted amount matches the bundle.
        Qonversion.purchase(
            this,
            productID.element!!,
            PurchaseCallback(
                index, activity, this@NewJerseyPick6
            )
        )
    }

    // callback for buy token buttons
    // bundle == 0, buy 10 tokens
    // bundle == 1, buy 25 tokens
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        // Index 1 maps to the 25-token branch of PurchaseCallback.
        purchaseTokens(1)
    }

    /**
     * Receives this same instance twice: activity is the toast context, and pick supplies
     * resources and is passed to addTokens.
     */
    class PurchaseCallback(
        private val index: Int,
        private val activity: NewJerseyPick6,
        private val pick: NewJerseyPick6
    ) : QonversionPermissionsCallback {
        /**
         * Shows the error description, and no tokens are added.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(
                activity,
                error.description,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Only indices 0 and 1 grant tokens, and any other index succeeds silently.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // purchase 10 tokens
            if (index == 0) {
                val buyMessage: String = pick.resources.getString(R.string.bought_10_tokens)
                Toast.makeText(
                    activity,
                    buyMessage,
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 10)
            }

            // purchase 25 tokens
            if (index == 1) {
                val buyMessage: String = pick.resources.getString(R.string.bought_25_tokens)
                Toast.makeText(
                    activity,
                    buyMessage,
                    Toast.LENGTH_LONG
                ).show()
                // The amount must agree with the bought_25_tokens message shown just before.
                addTokens(pick, 25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Falls back to the current field if the key is absent, and picks up totals saved while
        // the activity was stopped.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // The flag is cleared before the retry, so each failure is retried once per start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Stays true on every later start because nothing here raises the counter again.
        if (adReviewCount < 0) ReviewPrompt(this@NewJerseyPick6).show()
        val spinner: Spinner = findViewById(R.id.spinner)
        // Reassigned on every start, replacing the earlier listener.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // no-op
            }
        }
    }

    override fun onDestroy() {
        // Releases the player from onCreate before calling super.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // Plain-text send intent carrying the app name as subject and the share message plus this
        // package's store link as text.
        val share = Intent(
            Intent.ACTION_SEND
        ).setType("text/plain")
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        share.putExtra(
            Intent.EXTRA_TEXT, (
                "\n${getString(R.string.share_message)}\n\n" +
                "https://play.google.com/store/apps/details?id=${packageName}"
            ).trimIndent()
        )
        // Package names that ShareChooserFactory receives together with the intent and the chooser
        // title.
        val activitiesStringArray: Array<String> = arrayOf(
            "com.whatsapp", // whatsapp
            "com.instagram.android", // instagram
            "com.twitter.android", // twitter
            "com.facebook.orca", // facebook messenger
            "com.twitter.android.lite", // twitter lite
            "com.snapchat.android", // snapchat
            "com.facebook.lite", // facebook lite
            "com.facebook.katana", // facebook
            "com.facebook.mlite", // facebook messenger lite
            "com.viber.voip", // viber
            "com.tumblr", // tumblr
            "com.skype.raider", // skype
            "jp.naver.line.android", // LINE Messenger
            "org.telegram.messenger", // telegram
            "com.google.android.gm" // gmail
        )
        val activitiesList: MutableList<String> =
            activitiesStringArray.toMutableList()
        val chooserIntent: Intent = ShareChooserFactory.createChooser(
            packageManager, share, getString(
                R.string.share_app_button_string
            ), activitiesList
        )
        startActivity(chooserIntent)
    }
}
