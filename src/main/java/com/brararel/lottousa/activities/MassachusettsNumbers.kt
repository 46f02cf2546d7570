/*
 * Runs a lottery draw screen: a play tap spends one stored token, plays a sound and animates the
 * four ball views, while rewarded ads and in-app purchases add tokens. The count lives in
 * tokenCount and in the "tokenCount" preferences under "INT_KEY"; each change updates the field,
 * the shown text and the preferences together, and onStart re-reads them. A second counter under
 * "AD_REVIEW_KEY" drops on every play tap and decides when onStart shows the review prompt. The
 * rewarded ad cycles through load, enable, show, clear and reload, driven by the load callback and
 * MassachusettsAdCallback.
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
import app.animation.AnimationRunner
import app.ball.BallSet4
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LottoTokenRewardDispatcher
import app.tokens.MassachusettsProductCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Ad unit given to every RewardedAd.load call in loadRewardedAd.
 */
private const val adUnitId = "ca-app-pub-0000000000000000/0000000000"

class MassachusettsNumbers : AppCompatActivity() {
    /**
     * Written from outside this instance by the companion's addTokens; kept equal to the value
     * stored under "INT_KEY" after every change.
     */
    @JvmField var tokenCount = 0
    /**
     * Taps left before the review prompt: read in onCreate with 11 as default, lowered by one on
     * every play tap and saved under "AD_REVIEW_KEY"; onStart shows ReviewPrompt once it is below
     * zero, so from the default the twelfth tap brings it to -1.
     */
    private var adReviewCount = 0
    /**
     * Holds an ad only between onAdLoaded and onAdShowedFullScreenContent; null means a reward tap
     * starts a new load instead of showing anything.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so the next onStart retries once; cleared there just before the retry.
     */
    private var adLoadFailed = false
    /**
     * Enabled only by a successful load; the failed-load callback and MassachusettsAdCallback
     * disable it.
     */
    lateinit var rewardButton: Button
    /**
     * Created in onCreate, started on every play tap that spends a token, released in onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    /**
     * Shows token_string formatted with tokenCount; addTokens in the companion also writes it.
     */
    lateinit var tokenText: TextView
    /**
     * This screen's own spinner row: selected in onCreate and passed to LotteryHelper with every
     * later selection.
     */
    private val defaultSpinnerPosition = 97
    /**
     * This instance, used as the Context for the player, the adapter and the toast.
     */
    private val activity: MassachusettsNumbers = this
    private val layoutId = R.layout.massachusettsnumbers

        /**
         * Views are bound before loadRewardedAd runs, since its callbacks write to rewardButton;
         * the lint suppression covers locking portrait in code.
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

            // The SDK is initialized before the first load; the load result arrives later through
            // the callbacks in loadRewardedAd.
            MobileAds.initialize(this)
            loadRewardedAd()

            val spinnerMenu = findViewById<Spinner>(R.id.spinner)
            val adapter = ArrayAdapter.createFromResource(
                activity,
                R.array.lotto_choices,
                R.layout.spinner_list
            )
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinnerMenu.adapter = adapter
            // The selection is set before any listener exists; onStart attaches the listener that
            // forwards selections.
            spinnerMenu.setSelection(defaultSpinnerPosition)

            val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            // Missing values default to 0 tokens and 11 taps before the review prompt.
            tokenCount = sharedPreferences.getInt("INT_KEY", 0)
            adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
            tokenText = findViewById(R.id.token_text)
            // token_string is a format pattern taking the count; the same formatting is repeated
            // wherever the count changes.
            tokenText.text =
                getString(R.string.token_string).format(tokenCount)
        }

        fun playButtonPressed(view: View) {
            // With zero or fewer tokens only the toast shows; the review counter below still drops
            // either way.
            if (tokenCount > 0) {
                mediaPlayer.start()
                // Ten start times in milliseconds, one per copy of the ball set, so the balls
                // change ten times with gaps widening from 50 ms to 500 ms toward the last change
                // at 1600.
                val delays = listOf(50L, 100L, 150L, 200L, 300L, 400L, 500L, 800L, 1100L, 1600L)
                // The copies below differ from this base only in time, so all ten target the same
                // four views.
                val base = BallSet4(ball01View, ball02View, ball03View, ball04View, delays[0])

                // The first five times go in one animate call and the last five in a second one.
                AnimationRunner.animate(
                    base,
                    base.copy(time = delays[1]),
                    base.copy(time = delays[2]),
                    base.copy(time = delays[3]),
                    base.copy(time = delays[4])
                )

                AnimationRunner.animate(
                    base.copy(time = delays[5]),
                    base.copy(time = delays[6]),
                    base.copy(time = delays[7]),
                    base.copy(time = delays[8]),
                    base.copy(time = delays[9])
                )

                // The count is lowered, shown and stored together so the field, the text and the
                // preferences stay equal; apply saves without blocking.
                val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
                val editor: SharedPreferences.Editor = sharedPreferences.edit()
                tokenCount--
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
            // Runs whether or not a token was spent, so every tap counts toward the review prompt.
            val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            adReviewCount--
            editor.putInt("AD_REVIEW_KEY", adReviewCount)
            editor.apply()
        }

        fun rewardButtonPressed(view: View) {
            // With no ad held (still loading, failed, or already shown) this tap only starts a new
            // load; the button changes only when the load callback answers.
            when (val ad = rewardedAd) {
                null -> loadRewardedAd()
                else -> {
                    val listener =
                        LottoTokenRewardDispatcher(this, 2)
                    ad.show(this, listener)
                }
            }
        }

        /**
         * On failure the button is disabled and loading starts again on the next start. On success the ad is
         * stored, the button enabled and MassachusettsAdCallback attached.
         */
        private fun loadRewardedAd() {
            // Each call builds a fresh request; the results land in the callbacks below, which
            // write this activity's fields.
            var adRequest = AdRequest.Builder().build()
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
                        // MassachusettsAdCallback is attached per ad, so each loaded ad drives its
                        // own reload after it closes.
                        rewardedAd?.setFullScreenContentCallback(MassachusettsAdCallback(this@MassachusettsNumbers))
                    }
                })
        }

        /**
         * productNumber picks the product in MassachusettsProductCallback and the token amount in
         * PurchaseCallback: 0 adds 10, 1 adds 25, and PurchaseCallback adds nothing for any other
         * number.
         */
        private fun purchaseTokens(productNumber: Int) {
            // shared holder the offerings callback writes the product id into
            val productID = Ref.ObjectRef<String?>()
            productID.element = ""
            // MassachusettsProductCallback receives the shared holder, the product number and this
            // screen.
            Qonversion.offerings(MassachusettsProductCallback(productID, productNumber, this))
            // PurchaseCallback gets this screen twice, once as the toast context and once as the
            // target of addTokens.
            Qonversion.purchase(this, productID.element!!, PurchaseCallback(productNumber, this, this))
        }

        // this function adds 10 tokens to the users
        fun btnBuyClicked10(view: View) {
            purchaseTokens(0)
        }

        // this function adds 25 tokens to the users
        @Suppress("UNUSED_PARAMETER")
        fun btnBuyClicked25(view: View) {
            purchaseTokens(1)
        }

        /**
         * Runs after onCreate and again on every return to the screen.
         */
        public override fun onStart() {
            super.onStart()
            // Re-reads the stored count, using the field only as fallback, so a value saved while
            // the screen was stopped is shown.
            tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            // Retries at most once per start after a failed load; clearing the flag first lets a
            // new failure set it again.
            if (adLoadFailed) {
                adLoadFailed = false
                loadRewardedAd()
            }

            // The counter is not reset here, so the prompt is requested on every start while it
            // stays below zero.
            if (adReviewCount < 0) {
                ReviewPrompt(this).show()
            }

            val spinnerMenu: Spinner = findViewById(R.id.spinner)
            // A new listener replaces the old one on each start; every selection goes to
            // LotteryHelper along with defaultSpinnerPosition and this screen.
            spinnerMenu.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    LotteryHelper.launchLotteryActivity(
                        position,
                        defaultSpinnerPosition,
                        this@MassachusettsNumbers.activity
                    )
                }

                // Clearing the selection needs no action.
                override fun onNothingSelected(parent: AdapterView<*>?) {
                    return
                }
            }
        }

        public override fun onDestroy() {
            // Frees the player created in onCreate before the base class teardown.
            mediaPlayer.release()
            super.onDestroy()
        }

        companion object {
            const val DEFAULT_POSITION = 0

            /**
             * Turns a finished purchase into tokens: product 0 adds 10 and product 1 adds 25, each
             * with its own toast; other numbers do nothing, and errors show the SDK's description
             * as a toast.
             */
            @SuppressLint("SetTextI18n")
            private class PurchaseCallback(
                private val productNumber: Int,
                private val context: MassachusettsNumbers,
                private val activity: MassachusettsNumbers) :
                QonversionPermissionsCallback {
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
                    Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
                }
            }

            /**
             * Raises the count, refreshes the text and saves under "INT_KEY", the same three steps
             * as a play tap but upward; with 3 tokens a 25 pack shows and stores 28.
             */
            @SuppressLint("SetTextI18n")
            private fun addTokens(activity: MassachusettsNumbers, tokenAmount: Int) {
                val sharedPreferences = activity.getSharedPreferences(
                    "tokenCount",
                    Context.MODE_PRIVATE
                )
                val editor: SharedPreferences.Editor = sharedPreferences.edit()
                activity.tokenCount += tokenAmount

                activity.tokenText.text =
                    activity.getString(R.string.token_string)
                        .format(activity.tokenCount)

                editor.putInt("INT_KEY", activity.tokenCount)
                editor.apply()
            }
        }

    /**
     * Builds a plain-text share: the app name as subject and the share message followed by a store
     * listing address built from packageName.
     */
    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line left by the leading "\n" and any indentation
        // common to all lines, so the text begins with the message, then a blank line, then the
        // address.
        intent.putExtra(Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" +
            "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // Package names handed to ShareChooserFactory together with the intent and the chooser
        // title.
        val socialsList = listOf<String?>("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr",
            "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")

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
     * Keeps the ad cycle going: the stored reference is cleared once an ad appears, and after it
     * closes or fails to show the button is disabled and a new load starts, whose success enables
     * it again.
     */
    class MassachusettsAdCallback(private val activity: MassachusettsNumbers) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Cleared as soon as the ad appears, so a reward tap before the next load finishes starts
         * a load instead of showing the same ad again.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
