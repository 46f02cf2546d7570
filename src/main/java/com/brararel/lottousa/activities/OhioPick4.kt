/*
 * Runs a four-ball pick screen. Each play spends one token, plays a sound, animates four ball
 * views and saves the new balance. The balance is stored in the "tokenCount" preferences under
 * "INT_KEY" and read in onCreate and onStart. playButtonPressed and addTokens each change the
 * field, the label and the stored value together. Extra tokens come from a rewarded ad, loaded by
 * loadRewardedAd and shown by rewardButtonPressed, or from Qonversion purchases that
 * PurchaseCallback credits. Every play press lowers a counter under "AD_REVIEW_KEY", and onStart
 * shows a review prompt once it is negative.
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
import app.animation.AnimationRunner
import app.ball.BallSet4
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
import app.lottery.util.LotteryHelper.launchLotteryActivity
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.OhioOfferingCallback
import app.tokens.TokenCreditHandlerB

class OhioPick4 : AppCompatActivity() {
    /**
     * Gives the spinner's anonymous listener the activity, because this inside that object is the
     * listener.
     */
    private val self: OhioPick4 = this
    /**
     * Position preselected in onCreate and handed to launchLotteryActivity together with each
     * selected position.
     */
    private val spinnerSelection: Int = 157
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    @JvmField var rewardedAd: RewardedAd? = null
    /**
     * Raised by a failed load and lowered again in onStart, which starts the retry.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private val layoutId: Int = R.layout.ohiopick4
    lateinit var rewardButton: Button
    /**
     * OhioPick3 uses the same preferences file and key, so this balance is shared between the two
     * screens.
     */
    @JvmField var tokens: Int = 0
    lateinit var tokenText: TextView
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    /**
     * Presses left before the review prompt. Example: starting from the default 11, the 12th press
     * reaches -1.
     */
    private var adReviewCount: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // One player for the activity's life, started on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)

        // Initializes the ads SDK before loadRewardedAd sends the first request.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = this.findViewById<Spinner>(R.id.spinner)
        val adapter =
            ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Nothing reacts to this selection yet, because the listener is only set in onStart.
        spinner.setSelection(spinnerSelection)

        // A missing balance reads as 0 and a missing review counter as 11.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPreferences.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Spends one token per play when any remain; otherwise it only shows a toast. Example: a
     * balance of 3 becomes 2 on screen and in preferences.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // Every copy below reuses these four views and changes only time.
            val ballsKeeper =
                BallSet4(ball01, ball02, ball03, ball04, 50)

            val ba100milliseconds = ballsKeeper.copy(time = 100)
            val ba150milliseconds = ballsKeeper.copy(time = 150)
            val ba200milliseconds = ballsKeeper.copy(time = 200)
            val ba300milliseconds = ballsKeeper.copy(time = 300)
            val ba400milliseconds = ballsKeeper.copy(time = 400)
            val ba500milliseconds = ballsKeeper.copy(time = 500)
            val ba800milliseconds = ballsKeeper.copy(time = 800)
            val ba1100milliseconds = ballsKeeper.copy(time = 1100)
            val ba1600milliseconds = ballsKeeper.copy(time = 1600)

            // Ten sets, with times from 50 to 1600, are passed in two calls of five, in rising
            // order.
            AnimationRunner.animate(ballsKeeper, ba100milliseconds, ba150milliseconds, ba200milliseconds, ba300milliseconds)
            AnimationRunner.animate(ba400milliseconds, ba500milliseconds, ba800milliseconds, ba1100milliseconds, ba1600milliseconds)

            val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The tokens > 0 guard keeps this branch from saving a negative balance.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }
        // Outside the if, so presses made without tokens still count toward the review prompt.
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Without a loaded ad it only starts a load, so a second press is needed after it arrives.
     * With one, it shows the ad with a TokenCreditHandlerB built from this activity and 3.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd == null) {
            loadRewardedAd()
        } else
            rewardedAd!!.show(this, TokenCreditHandlerB(this, 3))
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // Reloads on the next start after failure, keeping the button disabled until an ad arrives.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // Only a successful load enables the button. Full-screen events for this ad go to
                // OhioPick4Listener, which receives the activity and its public fields.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.fullScreenContentCallback = OhioPick4Listener(this@OhioPick4)
                }
            })
    }

    /**
     * Index 0 or 1 picks the pack; PurchaseCallback maps the same index to 10 or 25 tokens.
     */
    private fun buyTokens(productIndex: Int) {
        // Product id, filled in by the offerings callback
        val creditValue = Ref.ObjectRef<String?>()
        // The Ref.ObjectRef box lets OhioOfferingCallback write into element after it is passed
        // in.
        creditValue.element = ""

        Qonversion.offerings(OhioOfferingCallback(creditValue, productIndex, this))

        // Uses element as it stands when this line runs, and passes this activity as both context
        // and activity.
        Qonversion.purchase(this, creditValue.element!!, PurchaseCallback(productIndex, this, this))
    }

    companion object {

        /**
         * Adds the purchased amount to the field, updates the label and saves the total. Example:
         * 4 plus a 10 pack gives 14. The activity is passed in because the companion has no
         * instance of its own.
         */
        fun addTokens(pick: OhioPick4, tokensToAdd: Int) {
            val editor = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            pick.tokens += tokensToAdd
            pick.tokenText.text = pick.getString(R.string.token_string).format(pick.tokens)
            editor.putInt("INT_KEY", pick.tokens)
            editor.apply()
        }

        /**
         * Product index of the 10-token pack.
         */
        private const val zero: Int = 0
    }

    fun btnBuyClicked10(view: View) {
        buyTokens(zero)
    }

    fun btnBuyClicked25(view: View) {
        buyTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reading on each start shows credits saved while this screen was stopped, such as by
        // OhioPick3. The current field is the fallback when nothing is stored.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // The flag is cleared before the retry, so another failure sets it again for the next
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = this.findViewById<Spinner>(R.id.spinner)

        // Set again on every start. Each selection sends its position, this screen's position and
        // the activity to launchLotteryActivity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                launchLotteryActivity(position, spinnerSelection, self)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Releases the player's native resources before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The leading newline makes a blank first line, which trimIndent removes, so the text
        // begins with the share message and then the store address for this package.
        val e: String = ("\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()

        intent.putExtra(Intent.EXTRA_TEXT, e)
        val targetedShare = intent

        // Package names passed to createChooser along with the package manager and the send
        // intent; the returned chooser is what starts.
        val excludedApps: List<String> = listOf(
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

        val chooserIntent: Intent = ShareChooserFactory.createChooser(
            this.packageManager,
            targetedShare,
            getString(R.string.share_app_button_string),
            excludedApps
        )
        startActivity(chooserIntent)

    }

    private class PurchaseCallback(private val productIndex: Int, private val context: OhioPick4, private val activity: OhioPick4) : QonversionPermissionsCallback {

        /**
         * Shows the library's error description; no tokens are added.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 adds 10 tokens and index 1 adds 25, each with its own toast; other indexes add
         * nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
    }
}
