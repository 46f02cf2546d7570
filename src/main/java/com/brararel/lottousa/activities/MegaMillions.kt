/*
 * Runs a six-ball lottery draw screen: a play tap with tokens left spends one, plays a sound and
 * schedules ten timed updates of the ball views, while rewarded ads and in-app purchases add
 * tokens. Tokens sit in tokenCount and, under "INT_KEY", in the "tokenCount" preferences; every
 * change writes the field, the label and the preferences together, and onStart re-reads the stored
 * value. A review counter under "AD_REVIEW_KEY" drops on each play tap and makes onStart show the
 * review prompt once below zero. The rewarded ad moves through load, show, clear and reload via
 * the load callback and MegaMillionsAdCallback.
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
import app.ball.MegaMillionsDisplay
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LotteryTokenAwardListener
import app.tokens.MegaMillionsProductIdCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Ad unit used by each load in loadRewardedAd.
 */
private const val adUnitId = "ca-app-pub-0000000000000000/0000000000"

class MegaMillions : AppCompatActivity() {
    /**
     * Current token balance; changed here and by the companion's addTokens, and saved under
     * "INT_KEY" right after each change.
     */
    @JvmField var tokenCount = 0
    /**
     * Review countdown: loaded in onCreate with 11 as default, lowered by one per play tap and
     * stored under "AD_REVIEW_KEY"; from 11 the twelfth tap makes it -1 and the next onStart asks
     * for a review.
     */
    private var adReviewCount = 0
    /**
     * Non-null only from a successful load until that ad starts showing.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load for one retry in the next onStart.
     */
    private var adLoadFailed = false
    /**
     * Enabled by a successful load; disabled by a failed one and by MegaMillionsAdCallback after
     * each dismissed or failed ad.
     */
    lateinit var rewardButton: Button
    /**
     * Sound started on each play tap that spends a token; released in onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06View: TextView
    /**
     * Label showing token_string with the count; the companion's addTokens also updates it.
     */
    lateinit var tokenText: TextView
    /**
     * This instance, used as Context and passed to LotteryHelper.
     */
    private val activity: MegaMillions = this
    private val layoutId = R.layout.megamillions

        /**
         * Binds every view before loadRewardedAd, whose callbacks touch rewardButton, and reads
         * the stored counters last so the label can be filled at once.
         */
        @SuppressLint("SourceLockedOrientationActivity")
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(layoutId)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            rewardButton = findViewById(R.id.rewardButton)

            mediaPlayer = MediaPlayer.create(activity, R.raw.success_sound)

            ball01View = findViewById(R.id.Ball01)
            ball02View = findViewById(R.id.Ball02)
            ball03View = findViewById(R.id.Ball03)
            ball04View = findViewById(R.id.Ball04)
            ball05View = findViewById(R.id.Ball05)
            ball06View = findViewById(R.id.Ball06)

            // Initializes the ads SDK, then requests the first ad; the button state is set only
            // when the callback answers.
            MobileAds.initialize(this)
            loadRewardedAd()

            val spinnerMenu = findViewById<Spinner>(R.id.spinner)
            val adapter =
                ArrayAdapter.createFromResource(activity, R.array.lotto_choices, R.layout.spinner_list)
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinnerMenu.adapter = adapter
            // Preselects row DEFAULT_POSITION (0) before onStart attaches the listener that reacts
            // to selections.
            spinnerMenu.setSelection(DEFAULT_POSITION)

            val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            tokenCount = sharedPreferences.getInt("INT_KEY", 0)
            // Missing values default to 0 tokens and 11 taps before the review prompt.
            adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
            tokenText = findViewById(R.id.token_text)
            tokenText.text =
                getString(R.string.token_string).format(tokenCount)
        }

    // this plays the lottery simulation
    fun playButtonPressed(view: View) {
        // At zero or fewer tokens the draw is skipped with a toast, but the review counter below
        // still drops.
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Start delays in milliseconds; the gaps grow from 50 ms to 500 ms, so the changes
            // slow down toward the last one at 1600.
            val delays = listOf(50L, 100L, 150L, 200L, 300L, 400L, 500L, 800L, 1100L, 1600L)
            // The base carries the six views and the first delay; each copy below keeps the views
            // and replaces only the delay.
            val base = MegaMillionsDisplay(
                ball01View, ball02View, ball03View, ball04View,
                ball05View, ball06View, delays[0]
            )

            // Ten calls, one per delay value, so the ball views change ten times from a single
            // tap.
            base.scheduleBallUpdates()
            base.copy(delay = delays[1]).scheduleBallUpdates()
            base.copy(delay = delays[2]).scheduleBallUpdates()
            base.copy(delay = delays[3]).scheduleBallUpdates()
            base.copy(delay = delays[4]).scheduleBallUpdates()
            base.copy(delay = delays[5]).scheduleBallUpdates()
            base.copy(delay = delays[6]).scheduleBallUpdates()
            base.copy(delay = delays[7]).scheduleBallUpdates()
            base.copy(delay = delays[8]).scheduleBallUpdates()
            base.copy(delay = delays[9]).scheduleBallUpdates()

            // Spending one token updates the field, the label and the stored value together; apply
            // saves without waiting.
            val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            tokenCount -= 1

            tokenText.text =
                getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()

        } else {
            Toast.makeText(
                activity,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        // Outside the if, so taps without tokens also count down toward the review prompt.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPreferences.edit()
        adReviewCount -= 1

        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    // rewarding the users with tokens
    fun rewardButtonPressed(view: View) {
        // When no ad is held the tap only requests one; a later tap shows it once the load
        // succeeds.
        when (val ad = rewardedAd) {
            null -> loadRewardedAd()
            else -> {
                // Built with this screen and 2; the ad SDK calls it when the user earns the
                // reward.
                val awardListener = LotteryTokenAwardListener(this, 2)
                ad.show(this, awardListener)
            }
        }
    }

    private fun loadRewardedAd() {
        // On failure the button is disabled and the next start loads again. On success the ad is
        // kept, the button enabled and MegaMillionsAdCallback attached.
        val adRequest = AdRequest.Builder().build()
        // Every load is a new request; both callbacks write to this screen's fields.
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {

                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true

                    // The content callback is attached per ad, so each loaded ad triggers its own
                    // reload after it closes.
                    rewardedAd?.setFullScreenContentCallback(MegaMillionsAdCallback(this@MegaMillions))
                }
            })
    }

    // this handles the purchase of tokens
    private fun purchaseTokens(productNumber: Int) {
        // shared holder the offerings callback writes the product id into
        val productID = Ref.ObjectRef<String?>()
        productID.element = ""
        // MegaMillionsProductIdCallback receives the shared holder, the product number and this
        // screen.
        Qonversion.offerings(MegaMillionsProductIdCallback(productID, productNumber, this))
        // Results go to PurchaseCallback with the same product number, which maps 0 to 10 tokens
        // and 1 to 25; this screen serves as both toast context and addTokens target.
        Qonversion.purchase(this, productID.element!!, PurchaseCallback(productNumber, this, this))
    }

    // this function adds 10 tokens to the users
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    // this function adds 25 tokens to the users
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Runs after onCreate the first time and again on every return to the screen.
     */
    public override fun onStart() {
        super.onStart()
        // The stored value wins; the field is only the fallback when nothing is stored.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // One retry per start after a failed load; clearing the flag first lets a new failure set
        // it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The counter is not reset here, so the prompt is requested on each start while it stays
        // negative.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinnerMenu: Spinner = findViewById(R.id.spinner)
        // Replaced on each start; every selection goes to LotteryHelper along with
        // DEFAULT_POSITION, this screen's row.
        spinnerMenu.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, DEFAULT_POSITION, activity)
            }

            // Clearing the selection needs no action.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                return
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the base class teardown.
        mediaPlayer.release()
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_POSITION = 0

        /**
         * Maps a completed purchase to tokens: product 0 adds 10 and product 1 adds 25, each with
         * its own toast, while any other number adds nothing; on error the SDK's description is
         * shown as a toast.
         */
        @SuppressLint("SetTextI18n")
        class PurchaseCallback(
            private val productNumber: Int,
            private val context: MegaMillions,
            private val activity: MegaMillions
        ) : QonversionPermissionsCallback {
            override fun onSuccess(permissions: MutableMap<String, QPermission>) {
                if (productNumber == 0) {
                    Toast.makeText(
                        context,
                        activity.resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(activity, 10)
                }

                if (productNumber == 1) {
                    Toast.makeText(
                        context,
                        activity.resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(activity, 25)
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(
                    context,
                    error.description,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Raises the count, refreshes the label and saves under "INT_KEY"; from 7 tokens a 10 pack
         * leaves 17 shown and stored.
         */
        @SuppressLint("SetTextI18n")
        private fun addTokens(activity: MegaMillions, tokenAmount: Int) {
            val sharedPreferences =
                activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            activity.tokenCount += tokenAmount

            activity.tokenText.text =
                activity.getString(R.string.token_string).format(activity.tokenCount)

            editor.putInt("INT_KEY", activity.tokenCount)
            editor.apply()
        }
    }

    /**
     * Sends plain text: the app name as subject, and the share message followed by a store listing
     * address made from packageName.
     */
    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line left by the leading "\n" and any indentation
        // common to all lines, so the text begins with the message.
        intent.putExtra(Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" +
            "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // Package names passed to ShareChooserFactory along with the intent and the chooser title.
        val socialsList =
            listOf(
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
                packageManager,
                intent,
                getString(R.string.share_app_button_string),
                socialsList
            )
        )
    }

    /**
     * Reloads after each shown ad: clears the stored ad when it appears, and after dismissal or a
     * failure to show disables the button and starts a load whose success enables it again.
     */
    class MegaMillionsAdCallback(private val activity: MegaMillions) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Cleared at once so a reward tap during the next load requests a new ad instead of
            // reusing this one.
            activity.rewardedAd = null
        }
    }
}
