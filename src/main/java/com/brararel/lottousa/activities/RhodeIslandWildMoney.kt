/*
 * Runs one lottery screen in portrait. A paid play spends one token and starts ten timed copies of
 * a five-ball reveal. Tokens can be earned through a rewarded ad or bought through Qonversion. The
 * balance and a review countdown live in the "tokenCount" preferences under INT_KEY and
 * AD_REVIEW_KEY; they are read in onCreate, the balance is re-read in onStart, and each is written
 * back after every change. loadRewardedAd, its load callback and RhodeIslandWildMoneyListener pass
 * the ad between them and keep rewardedAd and the reward button's enabled state in step. onCreate
 * must run before any handler, since they all use the lateinit views it assigns.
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.ball.BallReveal5A
import app.tokens.LotteryTokenBonusA
import app.tokens.RhodeIslandWildMoneyOfferingCallback
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class RhodeIslandWildMoney : AppCompatActivity() {

    private val activity: RhodeIslandWildMoney = this
    private val layoutId = R.layout.rhodeislandwildmoney
    /**
     * Index of this screen's entry in R.array.lotto_choices; onCreate selects it, and onStart
     * passes it to LotteryHelper with every new selection.
     */
    private val defaultSpinnerPosition = 181

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button
    private lateinit var tokenText: TextView

    /**
     * Counts down by one on every play press, starting from the stored value; once it is below
     * zero, each onStart shows the review prompt.
     */
    private var adReviewCount: Int = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so the next onStart retries; rewardButtonPressed also retries whenever
     * no ad is held.
     */
    private var adLoadFailed = false
    /**
     * Public JVM field, so the companion's addTokens can change the balance directly; each change
     * made in this class is written back to INT_KEY.
     */
    @JvmField var tokens = 0
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy; each paid play starts this same instance.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        // The load result arrives later in the load callback, and only that callback enables the
        // reward button.
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Selected before any listener is attached; the listener is set in onStart.
        spinner.setSelection(defaultSpinnerPosition)

        val sharedPreferencesToken = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPreferencesToken.getInt("INT_KEY", DEFAULT_VALUE)
        // With no stored value the countdown starts at 11, so the twelfth play press takes it to
        // -1 and the next onStart shows the review prompt.
        adReviewCount = sharedPreferencesToken.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)

        with(tokenText) {
            val token = getString(R.string.token_string)
            text = String.format(token, tokens)
        }
    }

    /**
     * Plays only when at least one token is left: it starts the sound, schedules the reveals, then
     * spends one token and saves the new balance. With zero tokens it only shows a toast.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val rhodeIslandDelay: Long = 50L

            // Staggered reveals: each copy runs after a longer delay
            val ball1 = BallReveal5A(
                ball01, ball02, ball03, ball04, ball05, rhodeIslandDelay)

            // Copies keep the same five views and change only the delay, so one press schedules
            // ten reveals at 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms.
            val ball2 = ball1.copy(
                timeMillis = rhodeIslandDelay * 2
            )

            val ball3 = ball1.copy(
                timeMillis = rhodeIslandDelay * 3
            )

            val ball4 = ball1.copy(
                timeMillis = rhodeIslandDelay * 4
            )
            val ball5 = ball1.copy(
                timeMillis = rhodeIslandDelay * 6
            )

            val ball6 = ball1.copy(
                timeMillis = rhodeIslandDelay * 8
            )
            val ball7 = ball1.copy(
                timeMillis = rhodeIslandDelay * 10
            )
            val ball8 = ball1.copy(
                timeMillis = rhodeIslandDelay * 16
            )

            val ball9 = ball1.copy(
                timeMillis = rhodeIslandDelay * 22
            )
            val ball10 = ball1.copy(
                timeMillis = rhodeIslandDelay * 32
            )

            ball1.scheduleReveal()
            ball2.scheduleReveal()
            ball3.scheduleReveal()
            ball4.scheduleReveal()
            ball5.scheduleReveal()
            ball6.scheduleReveal()
            ball7.scheduleReveal()
            ball8.scheduleReveal()
            ball9.scheduleReveal()
            ball10.scheduleReveal()

            val sharedPreferencesToken = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferencesToken.edit()

            // The field, the label and the stored value change together, so onStart and any screen
            // reading INT_KEY see the new balance; for example, 5 becomes 4 in all three places.
            tokens--
            val token = resources.getString(R.string.token_string)
            tokenText.text = String.format(token, tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs whether or not a token was spent, so presses with an empty balance also move the
        // review prompt closer.
        val sharedPreferencesToken = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPreferencesToken.edit()

        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Shows the held ad with a reward listener built from this activity and 4. With no ad held, a
     * tap starts a new load instead, and the button becomes usable again only when onAdLoaded
     * fires.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(this, LotteryTokenBonusA(this, 4))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * On failure this clears the ad, disables the button and loads again on the next start. On
     * success it stores the ad, re-enables the button and attaches the listener before the ad can
     * be shown.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadadError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // The callback parameter shadows the field, so the field is set through the
                    // qualified this.
                    this@RhodeIslandWildMoney.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    // Attached as soon as the ad arrives, so any ad shown by rewardButtonPressed
                    // reports its show, dismissal or failure back to this activity.
                    rewardedAd.setFullScreenContentCallback(RhodeIslandWildMoneyListener(activity))
                }
            }
        )
    }

    /**
     * Turns a pack index into a purchase: 0 from btnBuyClicked10 and 1 from btnBuyClicked25,
     * matching the two branches in PurchaseCallback.
     */
    private fun purchaseTokens(packIndex: Int) {
        // Shared holder so the offerings callback can set the product id
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        // The offerings callback gets the holder, the pack index and this activity. The holder is
        // read as soon as offerings returns, and its current value is passed to purchase as the
        // product id.
        Qonversion.offerings(RhodeIslandWildMoneyOfferingCallback(productId, packIndex, this))

        Qonversion.purchase(
            this,
            productId.element!!,
            PurchaseCallback(packIndex, this, activity)
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the balance with the current field as fallback, so a value saved while this
        // screen was stopped shows on return; a stored value always takes precedence over the
        // field.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is private and only lowered in this class, so once it is below zero the
        // prompt appears on every later start of this instance.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // Replaced on each start; every selection passes its position, together with this screen's
        // own position, to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line, so the text starts with the share message, then a
        // blank line, then the store listing URL for this package.
        val extraText = ("\n"
                + getString(R.string.share_message)
                + "\n\n"
                + "https://play.google.com/store/apps/details?id="
                + this.packageName)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, extraText.trimIndent())

        // Package names handed to ShareChooserFactory with the send intent and chooser title; the
        // intent it returns is the one started.
        val packages = listOf(
            *arrayOf(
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
                "com.google.android.gm",
            ),
        )

        val shareIntent = ShareChooserFactory.createChooser(
            this.packageManager,
            sharingIntent,
            getString(R.string.share_app_button_string),
            packages
        )

        startActivity(shareIntent)
    }

    // Callback for token purchases
    class PurchaseCallback(
        private val packIndex: Int,
        private val toastContext: RhodeIslandWildMoney,
        private val activity: RhodeIslandWildMoney
    ) : QonversionPermissionsCallback {

        /**
         * Only pack indexes 0 and 1 grant tokens, 10 and 25 respectively; any other index succeeds
         * with no toast and no balance change.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (packIndex == 0) {
                Toast.makeText(toastContext, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (packIndex == 1) {
                Toast.makeText(toastContext, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // On failure the balance is left as it was; only the error description is shown.
            Toast.makeText(toastContext, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Expose the private button and label to code outside this class.
     */
    fun getRewardButton(): Button = rewardButton

    fun getTokenText(): TextView = tokenText

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Adds to the activity's balance, refreshes its label and saves to INT_KEY; for example, 3
         * tokens plus a 25-pack shows and stores 28.
         */
        fun addTokens(activity: RhodeIslandWildMoney, tokensToAdd: Int) {
            val sharedPreferencesToken = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferencesToken.edit()

            activity.tokens += tokensToAdd
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class RhodeIslandWildMoneyListener(private val activity: RhodeIslandWildMoney) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the field null, a tap during or after the show goes to the load branch of
            // rewardButtonPressed rather than showing the same ad twice.
            activity.rewardedAd = null
        }
    }
}
