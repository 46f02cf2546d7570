/*
 * Runs one lottery screen. The play button spends a stored token on a ball animation, and the
 * reward and buy buttons add tokens through a rewarded ad or an in-app purchase. The token count
 * and a review countdown live in the private "tokenCount" preferences under INT_KEY and
 * AD_REVIEW_KEY, and every change to them in memory is written back there at once. The rewarded ad
 * moves through a cycle: loadRewardedAd stores it and enables the button, and
 * MarylandPick4Callback clears it when shown and reloads after dismissal or a failed show. The
 * spinner hands any selection to LotteryHelper along with this screen's index.
 */
package com.brararel.lottousa.activities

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
import app.animation.AnimationRunner
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MarylandProductIdCallback
import app.tokens.TokenGrantTaskA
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MarylandPick4 : AppCompatActivity() {
    @JvmField var tokens = 0
    /**
     * Countdown to the review prompt. It starts at 11 when nothing is stored, drops by one on
     * every play press, and triggers ReviewPrompt in onStart once it is below zero.
     */
    private var adReviewCount = 0
    /**
     * Holds a loaded ad only from onAdLoaded until onAdShowedFullScreenContent. Null means no ad
     * is ready, so a reward press starts a load instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails, so that the next onStart retries once. onStart clears it before
     * reloading.
     */
    private var adLoadFailed = false
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    private val activity: MarylandPick4 = this
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var firstBall: TextView
    private lateinit var secondBall: TextView
    private lateinit var thirdBall: TextView
    private lateinit var fourthBall: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private val layout: Int = R.layout.marylandpick4
    /**
     * Position of this lottery in R.array.lotto_choices. It preselects the spinner and is passed
     * to LotteryHelper with each selection.
     */
    private val lotto: Int = 92

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(layout)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById<Button>(R.id.rewardButton)
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        firstBall = findViewById<View>(R.id.Ball01) as TextView
        secondBall = findViewById<View>(R.id.Ball02) as TextView
        thirdBall = findViewById<View>(R.id.Ball03) as TextView
        fourthBall = findViewById<View>(R.id.Ball04) as TextView
        MobileAds.initialize(this)
        loadRewardedAd()
        val lottoSpinner: Spinner = findViewById<View>(R.id.spinner) as Spinner
        val lottoSpinnerAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )
        lottoSpinnerAdapter.setDropDownViewResource(R.layout.spinner_list)
        lottoSpinner.adapter = lottoSpinnerAdapter
        // Preselects this lottery's entry. The selection listener is only attached in onStart, so
        // this call runs before any listener exists.
        lottoSpinner.setSelection(lotto)
        // Missing keys give 0 tokens and a review countdown of 11 on a first launch.
        tokens = prefs.getInt("INT_KEY", 0)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById<View>(R.id.token_text) as TextView
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Spends one token per press when any remain, and otherwise shows a toast. Either way the
     * review countdown goes down. Example: with the default of 11, the twelfth press stores -1,
     * and the next onStart shows the review prompt.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten ball sets share the four views and differ only in time, which rises to 1600 in
            // the last copy. They go to AnimationRunner in two groups of five.
            val ballSet: BallSet4 = BallSet4(firstBall, secondBall, thirdBall, fourthBall, 50)
            val ballSet1: BallSet4 = ballSet.copy(time = 100L)
            val ballSet2: BallSet4 = ballSet.copy(time = 150L)
            val ballSet3: BallSet4 = ballSet.copy(time = 200L)
            val ballSet4: BallSet4 = ballSet.copy(time = 300L)
            val ballSet5: BallSet4 = ballSet.copy(time = 400L)
            val ballSet6: BallSet4 = ballSet.copy(time = 500L)
            val ballSet7: BallSet4 = ballSet.copy(time = 800L)
            val ballSet8: BallSet4 = ballSet.copy(time = 1100L)
            val ballSet9: BallSet4 = ballSet.copy(time = 1600L)
            AnimationRunner.animate(ballSet, ballSet1, ballSet2, ballSet3, ballSet4)
            AnimationRunner.animate(ballSet5, ballSet6, ballSet7, ballSet8, ballSet9)
            val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            // The decrement happens only inside tokens > 0, so play presses alone never push the
            // balance below zero. The new value is shown and written under INT_KEY right away.
            tokens -= 1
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
        // Runs for paid and refused presses alike.
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * With an ad ready, shows it with a TokenGrantTaskA built from this activity and 2. Without
     * one, it only starts a load, so the user must press again once onAdLoaded enables the button.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenGrantTaskA(activity, 2))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Builds a default request and loads a rewarded ad. It is called from onCreate, from a reward
     * press with no ad, from onStart after a failed load, and after each dismissal or failed show.
     */
    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Retries on the next start and keeps the button disabled until a load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                // Stores the ad, enables the button, and attaches MarylandPick4Callback so that
                // show events clear the field and request the next ad.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@MarylandPick4.rewardedAd = rewardedAd
                    rewardButton.setEnabled(true)
                    this@MarylandPick4.rewardedAd?.fullScreenContentCallback =
                        MarylandPick4Callback(this@MarylandPick4)
                }
            }
        )
    }

    /**
     * Gets the product id for index 0 or 1 through the offerings callback and starts a Qonversion
     * purchase. On success, PurchaseCallback adds 10 or 25 tokens according to the same index.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Shared with the offerings callback, which looks up the product id
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(MarylandProductIdCallback(productId, productIndex, activity))
        Qonversion.purchase(
            this,
            productId.element!!,
            PurchaseCallback(productIndex, activity, this)
        )
    }

    /**
     * Index 0 maps to the 10-token branch in PurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 maps to the 25-token branch in PurchaseCallback.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Reloads tokens with the in-memory value as the fallback, so a missing key keeps the current
     * count. This also picks up changes made while the screen was stopped.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing in this class raises adReviewCount again, so once it is negative the prompt
        // shows on every start.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val lottoSpinner: Spinner = findViewById<View>(R.id.spinner) as Spinner
        // Set on each start, replacing the previous listener.
        lottoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, lotto, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Releases the player before the superclass teardown. After this, mediaPlayer must not be
     * started again.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text share intent with the app name as subject and a store link to this
     * package. It then opens the chooser that ShareChooserFactory builds from the listed package
     * names.
     */
    fun shareAppLink(view: View) {
        val sharingIntent: Intent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading blank line. For message M and package p, the text becomes
        // M, then a blank line, then the store URL ending in p.
        val str: String = StringBuilder()
            .append(
                "\n" + getString(R.string.share_message) + "\n\n"
            )
            .append("https://play.google.com/store/apps/details?id=")
            .append(packageName)
            .toString()
            .trimIndent()
        sharingIntent.putExtra(Intent.EXTRA_TEXT, str)
        val packages: List<String> = listOf(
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
                sharingIntent,
                getString(R.string.share_app_button_string),
                packages
            )
        )
    }

    /**
     * purchaseTokens passes the same instance for both activity parameters. One serves as the
     * toast context, and the other supplies resources and receives addTokens.
     */
    private class PurchaseCallback(
        private val productIndex: Int,
        private val activity: MarylandPick4,
        private val marylandPick4: MarylandPick4
    ) : QonversionPermissionsCallback {
        /**
         * An index other than 0 or 1 matches neither branch, so no toast appears and no tokens are
         * added. The permissions map is not read.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    marylandPick4.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                MarylandPick4.addTokens(marylandPick4, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    marylandPick4.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                MarylandPick4.addTokens(marylandPick4, 25)
            }
        }

        /**
         * Shows the error's description and leaves the balance unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        const val DEFAULT_SELECTION = 0
        /**
         * Adds i tokens, refreshes the label and writes the new total. Example: a balance of 3
         * plus the 25-token purchase shows and stores 28.
         */
        private fun addTokens(marylandPick4: MarylandPick4, i: Int) {
            val prefs: SharedPreferences =
                marylandPick4.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            marylandPick4.tokens += i
            marylandPick4.tokenText.text =
                marylandPick4.getString(R.string.token_string).format(marylandPick4.tokens)
            editor.putInt("INT_KEY", marylandPick4.tokens)
            editor.apply()
        }
    }

    /**
     * Ties the shown ad's lifecycle back to the activity, so each ad is shown at most once and a
     * new one is requested afterwards.
     */
    class MarylandPick4Callback(private val activity: MarylandPick4) : FullScreenContentCallback() {
        /**
         * Disabling the button keeps it off until onAdLoaded enables it for the next ad.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the ad on show means a press during or after this ad starts a new load rather
         * than reusing the same ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
