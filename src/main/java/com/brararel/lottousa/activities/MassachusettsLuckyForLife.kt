/*
 * Drives the Lucky for Life screen: one stored token buys a six-ball animation, and rewarded ads
 * or purchases top the balance up. The balance and a review countdown are kept in the private
 * "tokenCount" preferences under INT_KEY and AD_REVIEW_KEY. Every change is mirrored there at
 * once, and onStart reads the balance back. loadRewardedAd fills rewardedAd and enables the reward
 * button, and MassachusettsLuckyForLifeCallback empties it when shown and requests another after
 * dismissal or a failed show. Spinner selections are forwarded to LotteryHelper together with this
 * screen's own index.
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
import app.ball.LuckyForLifeBalls
import app.tokens.DisposeUtil
import app.tokens.LuckyTokenBonusTask
import app.tokens.MassachusettsLuckyForLifeProductIdCallback
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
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

class MassachusettsLuckyForLife : AppCompatActivity() {
    @JvmField var tokens = 0
    /**
     * Counts down from 11 (the default when unset) by one per play press. A value below zero makes
     * onStart show ReviewPrompt.
     */
    private var adReviewCount = 0
    /**
     * Non-null only while a loaded ad waits to be shown. onAdShowedFullScreenContent sets it back
     * to null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load. onStart resets it and retries exactly once per start.
     */
    private var adLoadFailed = false
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    private val activity: MassachusettsLuckyForLife = this
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var firstBall: TextView
    private lateinit var secondBall: TextView
    private lateinit var thirdBall: TextView
    private lateinit var fourthBall: TextView
    private lateinit var fifthBall: TextView
    private lateinit var sixthBall: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private val layoutId: Int = R.layout.massachusettsluckyforlife
    /**
     * Index of this game in R.array.lotto_choices. It is used to preselect the spinner and is
     * forwarded with every selection.
     */
    private val lottoId: Int = 96

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById<Button>(R.id.rewardButton)
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        firstBall = findViewById<View>(R.id.Ball01) as TextView
        secondBall = findViewById<View>(R.id.Ball02) as TextView
        thirdBall = findViewById<View>(R.id.Ball03) as TextView
        fourthBall = findViewById<View>(R.id.Ball04) as TextView
        fifthBall = findViewById<View>(R.id.Ball05) as TextView
        // The six ball views are captured once here and shared by every ball set built in
        // playButtonPressed.
        sixthBall = findViewById<View>(R.id.Ball06) as TextView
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
        // The selection is set before onStart attaches the listener.
        lottoSpinner.setSelection(lottoId)
        // With no stored values, the balance starts at 0 and the review countdown at 11.
        tokens = prefs.getInt("INT_KEY", 0)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById<View>(R.id.token_text) as TextView
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Takes one token and starts the animation when the balance is positive, or shows toast_string
     * when it is zero or less. The review countdown is decremented in both cases. Example: from
     * the default 11, twelve presses leave -1 stored, and the next onStart shows the prompt.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            // The base set holds the six views and the value 50. The nine copies change only
            // delay: 100, 150, 200, 300, 400, 500, 800, 1100 and 1600.
            val ballSet: LuckyForLifeBalls =
                LuckyForLifeBalls(
                    firstBall,
                    secondBall,
                    thirdBall,
                    fourthBall,
                    fifthBall,
                    sixthBall,
                    50
                )
            val ballSet1: LuckyForLifeBalls = ballSet.copy(delay = 100L)
            val ballSet2: LuckyForLifeBalls = ballSet.copy(delay = 150L)
            val ballSet3: LuckyForLifeBalls = ballSet.copy(delay = 200L)
            val ballSet4: LuckyForLifeBalls = ballSet.copy(delay = 300L)
            val ballSet5: LuckyForLifeBalls = ballSet.copy(delay = 400L)
            val ballSet6: LuckyForLifeBalls = ballSet.copy(delay = 500L)
            val ballSet7: LuckyForLifeBalls = ballSet.copy(delay = 800L)
            val ballSet8: LuckyForLifeBalls = ballSet.copy(delay = 1100L)
            val ballSet9: LuckyForLifeBalls = ballSet.copy(delay = 1600L)
            // All ten sets go to DisposeUtil.releaseAll in two calls of five.
            DisposeUtil.releaseAll(ballSet, ballSet1, ballSet2, ballSet3, ballSet4)
            DisposeUtil.releaseAll(ballSet5, ballSet6, ballSet7, ballSet8, ballSet9)
            val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            // Reached only with a positive balance, so this press never takes the count below
            // zero. The new count is displayed and queued for storage with apply.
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
        // Runs whether or not a token was spent.
        val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = prefs.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Shows the ready ad with a LuckyTokenBonusTask given this activity and 2. With no ad ready,
     * the press only requests one, and the button becomes usable again in onAdLoaded.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, LuckyTokenBonusTask(activity, 2))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Issues a rewarded-ad request with default settings. Callers are onCreate, reward presses
     * with no ad, onStart after a failure, and the full-screen callback after dismissal or show
     * failure.
     */
    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Reloads on the next start. The button stays disabled until onAdLoaded runs.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                // Besides enabling the button, it registers MassachusettsLuckyForLifeCallback on
                // the stored ad, so that showing it clears the field and closing it loads the
                // next.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@MassachusettsLuckyForLife.rewardedAd = rewardedAd
                    rewardButton.setEnabled(true)
                    this@MassachusettsLuckyForLife.rewardedAd?.fullScreenContentCallback =
                        MassachusettsLuckyForLifeCallback(this@MassachusettsLuckyForLife)
                }
            }
        )
    }

    /**
     * Passes the Ref, index and activity to the offerings callback, then starts a Qonversion
     * purchase for the id in productId.element. PurchaseCallback credits tokens by the same index.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Shared with the offerings callback, which looks up the product id
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(MassachusettsLuckyForLifeProductIdCallback(productId, productIndex, activity))
        Qonversion.purchase(
            this,
            productId.element!!,
            PurchaseCallback(productIndex, activity, this)
        )
    }

    /**
     * Index 0 is credited with 10 tokens in PurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 is credited with 25 tokens in PurchaseCallback.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Rereads INT_KEY, keeping the in-memory balance if the key is absent, and refreshes the label
     * before the retry and review checks.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is never increased in this class, so once negative the prompt appears on
        // every start.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val lottoSpinner: Spinner = findViewById<View>(R.id.spinner) as Spinner
        // A new listener replaces the old one on each start. Every selection, including this
        // screen's own position, goes to LotteryHelper with lottoId.
        lottoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, lottoId, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * The player is released before super.onDestroy, and playButtonPressed must not start it
     * afterwards.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text with the app name as subject and a store link built from packageName.
     * ShareChooserFactory gets the intent, the chooser title and the package-name list.
     */
    fun shareAppLink(view: View) {
        val sharingIntent: Intent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the first line because it is blank. For message M and package p, the
        // shared text is M, an empty line, then the store URL ending in p.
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
     * purchaseTokens passes this activity for both instance parameters. The first is the toast
     * context, and the second provides resources and receives the tokens.
     */
    private class PurchaseCallback(
        private val productIndex: Int,
        private val activity: MassachusettsLuckyForLife,
        private val massachusettsLuckyForLife: MassachusettsLuckyForLife
    ) : QonversionPermissionsCallback {
        /**
         * Only indexes 0 and 1 credit anything. Any other index shows no toast and adds nothing,
         * and the permissions map is ignored.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    massachusettsLuckyForLife.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                MassachusettsLuckyForLife.addTokens(massachusettsLuckyForLife, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    massachusettsLuckyForLife.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                MassachusettsLuckyForLife.addTokens(massachusettsLuckyForLife, 25)
            }
        }

        /**
         * On failure, only the error description is shown. Tokens and stored values stay as they
         * were.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        const val DEFAULT_SELECTION = 0

        /**
         * Adds i to the balance, updates the label and applies the total under INT_KEY. Example: 7
         * tokens plus a 10-token purchase gives 17, shown and stored.
         */
        private fun addTokens(
            massachusettsLuckyForLife: MassachusettsLuckyForLife,
            i: Int
        ) {
            val prefs: SharedPreferences =
                massachusettsLuckyForLife.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()
            massachusettsLuckyForLife.tokens += i
            massachusettsLuckyForLife.tokenText.text =
                massachusettsLuckyForLife.getString(R.string.token_string).format(
                    massachusettsLuckyForLife.tokens
                )
            editor.putInt("INT_KEY", massachusettsLuckyForLife.tokens)
            editor.apply()
        }
    }

    /**
     * Connects full-screen events of the shown ad to this activity so that an ad is shown at most
     * once.
     */
    class MassachusettsLuckyForLifeCallback(private val activity: MassachusettsLuckyForLife) : FullScreenContentCallback() {
        /**
         * After the user closes the ad, the button stays disabled until the next onAdLoaded, and a
         * new load starts.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * A failed show is treated like a dismissal: the button is disabled and a fresh ad is
         * requested.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Dropping the reference here makes a reward press during or after the ad request a new
         * one instead of reusing this ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
