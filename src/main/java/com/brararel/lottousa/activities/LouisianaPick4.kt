/*
 * Runs a Pick-4 drawing screen where each press of the play button spends one token, plays a sound
 * and animates four ball views. Tokens are bought through Qonversion or earned from a rewarded ad.
 * The token count and a countdown toward a review prompt live in the "tokenCount" shared
 * preferences file, which onCreate reads, onStart re-reads, and every spending or awarding path
 * writes back. A rewarded ad is loaded at creation, reloaded by the nested full-screen listener
 * after each dismissal or failed show, and retried on the next start after a failed load. The
 * lottery spinner hands every selection to LotteryHelper.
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
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.lottery.util.LotteryHelper
import app.tokens.LouisianaPick4OfferingCallback
import app.tokens.TokenAwardListenerFlorida
import app.ball.BallSet4
import app.animation.AnimationRunner
import app.share.ShareChooserFactory
import kotlin.jvm.internal.Ref.ObjectRef
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class LouisianaPick4 : AppCompatActivity() {

    /**
     * Counts down toward a review prompt. It is read from AD_REVIEW_KEY with a default of 11 and
     * lowered by one on every play press, so a fresh install reaches -1 after 12 presses and the
     * next onStart shows ReviewPrompt.
     */
    private var adReviewCount = 0
    @JvmField var tokenCount = 0

    private lateinit var rewardButton: Button
    /**
     * Null whenever no ad is ready: before the first load finishes, after a failed load, and from
     * the moment an ad is shown until the next load succeeds.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that onStart retries once; it is cleared before the retry so one
     * start triggers at most one new load.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView

    lateinit var tokenText: TextView

    private val layoutID: Int = R.layout.louisianapick4
    /**
     * The spinner starts on this position in lotto_choices, and the same value goes to
     * LotteryHelper with every selection.
     */
    private val defaultSelection = 81
    /**
     * Lets anonymous listeners refer to the activity, where a bare this would name the listener.
     */
    private val activity: LouisianaPick4 = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set the layout
        setContentView(layoutID)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Found before loadRewardedAd is called below, because both load callbacks change its
        // enabled state.
        rewardButton = findViewById(R.id.rewardButton)

        // Create the MediaPlayer object with the contents of the file
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Get references to the balls
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)

        // The ads SDK is initialized before the first rewarded ad request.
        MobileAds.initialize(this@LouisianaPick4)
        loadRewardedAd()

        // set up the spinner
        val lottoDropDown = findViewById<Spinner>(R.id.spinner)

        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        lottoDropDown.adapter = adapter
        // The starting item is set here, before onStart attaches the selection listener.
        lottoDropDown.setSelection(defaultSelection)

        // get the stored token count from shared preferences
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing key means zero tokens.
        tokenCount = sharedPref.getInt("INT_KEY", 0)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        // get reference to the token text view
        tokenText = findViewById(R.id.token_text)

        // set the text view to show the token count
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }


    /**
     * Spends one token per press when any remain; otherwise it only shows the no-tokens toast. In
     * both cases the review countdown drops by one.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (tokenCount > 0) {
            // use token and show numbers

            // start the sound effect
            mediaPlayer.start()

            // animate the balls, one set per delay
            val ballSet01 = BallSet4(ball01, ball02, ball03, ball04, 50)
            // The copies share the same four ball views and differ only in time: 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600, with the gaps widening toward the end.
            val ballSet02 = ballSet01.copy(time = 100)
            val ballSet03 = ballSet01.copy(time = 150)
            val ballSet04 = ballSet01.copy(time = 200)
            val ballSet05 = ballSet01.copy(time = 300)
            val ballSet06 = ballSet01.copy(time = 400)
            val ballSet07 = ballSet01.copy(time = 500)
            val ballSet08 = ballSet01.copy(time = 800)
            val ballSet09 = ballSet01.copy(time = 1100)
            val ballSet10 = ballSet01.copy(time = 1600)
            // The ten sets go to AnimationRunner in two calls of five, earliest times first.
            AnimationRunner.animate(ballSet01, ballSet02, ballSet03, ballSet04, ballSet05)
            AnimationRunner.animate(ballSet06, ballSet07, ballSet08, ballSet09, ballSet10)

            // decrement the number of tokens using shared preferences
            val sharedPrefEdit = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The field, the label and the stored value change together so that onStart and the
            // other screen read the same count; apply writes the preference asynchronously.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            sharedPrefEdit.putInt("INT_KEY", tokenCount)
            sharedPrefEdit.apply()
        } else {
            // no tokens left: show a toast
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs whether or not a token was spent, so pressing play with zero tokens still moves
        // toward the review prompt.
        val sharedPrefEdit = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        --adReviewCount  // Pre-decrement the value
        sharedPrefEdit.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPrefEdit.apply()
    }


    // Click handler for the Reward Button
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // When an ad is ready, it is shown with a reward listener built from this activity and 1.
        // When none is ready, the press only starts a new load.
        if (rewardedAd != null) {
            rewardedAd?.show(activity, TokenAwardListenerFlorida(this, 1))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Requests one rewarded ad. The result arrives later in the callback, which is the only place
     * rewardedAd becomes non-null.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // With the button disabled and the failure flagged, the next onStart makes the
                // retry.
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The listener clears rewardedAd once the ad shows and reloads after a dismissal
                // or a failed show.
                rewardedAd?.setFullScreenContentCallback(LouisianaPick4Listener(this@LouisianaPick4))
            }
        })
    }

    /**
     * Receives the result of a purchase started by purchaseTokens. On success, productIndex 0
     * grants 10 tokens, 1 grants 25, and any other index grants nothing. pick is the toast context
     * and owner receives the tokens; purchaseTokens passes this activity for both.
     */
    class PurchaseCallback(private val productIndex: Int, private val pick: LouisianaPick4, private val owner: LouisianaPick4) :
        QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(pick, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            when (productIndex) {
                0 -> {
                    Toast.makeText(pick, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                    addTokens(owner, 10)
                }

                1 -> {
                    Toast.makeText(pick, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                    addTokens(owner, 25)
                }
            }
        }
    }

    /**
     * The ObjectRef holder starts as an empty string and is handed, with the index, to
     * LouisianaPick4OfferingCallback. Its element is then passed to Qonversion.purchase as the
     * product id.
     */
    fun purchaseTokens(tokenIndex: Int) {
        val purchaseId = ObjectRef<String>()
        purchaseId.element = ""
        Qonversion.offerings(LouisianaPick4OfferingCallback(purchaseId, tokenIndex, this))

        Qonversion.purchase(this, purchaseId.element!!, PurchaseCallback(tokenIndex, this, this))
    }

    /**
     * Index 0 selects the 10-token branch in PurchaseCallback.
     */
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 selects the 25-token branch in PurchaseCallback.
     */
    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the stored count, falling back to the in-memory value. Tokens changed by the
        // Pick-5 screen, which uses the same preferences file and key, therefore show here on
        // return.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Once the countdown is below zero, the prompt shows on every start; nothing here resets
        // AD_REVIEW_KEY.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        // Replaces any earlier listener on each start. It passes the chosen position, this
        // screen's defaultSelection and the activity to LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // launch the specific lotto activity on selection
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Shares a plain-text message with the app name as subject. The text is the share message
     * followed by the store address ending in packageName. trimIndent drops the leading empty
     * line, so "\n" + message + "\n\n" + address becomes the message, a blank line, then the
     * address.
     */
    fun shareAppLink(view: View) {
        with(Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT,
                StringBuilder("\n" + getString(R.string.share_message) + "\n\n")
                    .append("https://play.google.com/store/apps/details?id=")
                    .append(packageName)
                    .toString()
                    .trimIndent()
            )
        }) {
            // These package names go to ShareChooserFactory as its ignore list.
            val packagesToIgnore = listOf(
                "com.whatsapp", "com.instagram.android", "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
                "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
                "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
                "org.telegram.messenger", "com.google.android.gm"
            )
            // Inside with, this is the share intent, while packageManager, getString and
            // startActivity resolve to the activity.
            val chooser = ShareChooserFactory.createChooser(
                packageManager,
                this,
                getString(R.string.share_app_button_string),
                packagesToIgnore
            )
            startActivity(chooser)
        }
    }

    companion object {
        @JvmStatic
        fun addTokens(pick: LouisianaPick4, tokens: Int) {
            val sharedPref = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            pick.tokenCount += tokens
            pick.tokenText.text = pick.getString(R.string.token_string).format(pick.tokenCount)
            editor.putInt("INT_KEY", pick.tokenCount)
            editor.apply()
        }
    }

    /**
     * Full-screen callback attached to each loaded ad. As a nested class, it reaches the
     * activity's private button, ad field and loader.
     */
    class LouisianaPick4Listener(private val activity: LouisianaPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // After a dismissal the used ad is gone, so the button stays off until the next load
            // succeeds.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            // Applies the same recovery when an ad could not be shown.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the reference as soon as the ad shows stops a later press from showing the
            // same ad again.
            activity.rewardedAd = null
        }
    }
}
