/*
 * Runs one lottery screen where a token pays for animating six ball views, rewarded ads grant
 * bonus tokens, and Qonversion sells 10 or 25 tokens. The balance and a review countdown are kept
 * in the preferences file "tokenCount" under "INT_KEY" and "AD_REVIEW_KEY", the same file and keys
 * the other lottery screen uses. Every token change updates the field, the label and the stored
 * int in one step. onStart reads the balance back on each return. onCreate binds the views before
 * anything else touches them. The rewarded ad cycles through load, show and reload, driven by the
 * load callback and the nested MissouriLottoCallback.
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
import app.ball.SixBallPanel
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MissouriProductLookup
import app.tokens.TokenBonusListenerB
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MissouriLotto : AppCompatActivity() {

    @JvmField var tokens = defaultCount
    /**
     * Presses left before the review prompt. It is read in onCreate with a default of 11, so 12
     * presses from a fresh start reach -1, and the next onStart shows ReviewPrompt.
     */
    private var adReviewCount = 0

    /**
     * Position of this screen in R.array.lotto_choices. onCreate selects it, and the listener
     * hands it to LotteryHelper.launchLotteryActivity with each selected position.
     */
    private val spinnerDefaultPosition = 111
    /**
     * Gives the anonymous spinner listener a reference to the activity, since this inside that
     * object is the listener.
     */
    private val self = this
    private val activityLayout = R.layout.missourilotto

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    /**
     * Public lateinit views bound in onCreate. addTokens, both load callbacks and
     * MissouriLottoCallback write them, so those must not run before onCreate.
     */
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    companion object {
        const val defaultCount = 0

        // Adds purchased tokens and stores the new balance.
        @JvmStatic
        fun addTokens(activity: MissouriLotto, amount: Int) {
            // The sum is computed into the field before the label and the stored int are written.
            // For example, 5 plus 25 shows and stores 30.
            val editor = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokens += amount
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityLayout)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Found before loadRewardedAd below, since both load callbacks change this button's
        // enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy. It plays on each press that spends a token.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // Mobile Ads is initialised ahead of the first rewarded load request.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // Only the initial selection happens here. The listener that reacts to changes is attached
        // in onStart.
        spinner.setSelection(spinnerDefaultPosition)

        // Both values share the preferences file written by playButtonPressed and addTokens.
        val sharedPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)

        tokens = sharedPrefs.getInt("INT_KEY", defaultCount)
        adReviewCount = sharedPrefs.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)

        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Spends one token if the balance is above zero, and otherwise shows a toast. On either path
     * the review countdown drops by one and is stored.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // There are ten SixBallPanel objects on the same six views, each scheduled in turn.
            // The trailing number rises 50, 100, 150, 200, 300, 400, 500, 800, 1100, 1600. The
            // token is spent after all ten calls return.
            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 50
            ).scheduleUpdates()

            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 100
            ).scheduleUpdates()
            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 150
            ).scheduleUpdates()
            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 200
            ).scheduleUpdates()
            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 300
            ).scheduleUpdates()
            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 400
            ).scheduleUpdates()
            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 500
            ).scheduleUpdates()

            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 800
            ).scheduleUpdates()

            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 1100
            ).scheduleUpdates()

            SixBallPanel(
                ball01, ball02, ball03, ball04, ball05, ball06, 1600
            ).scheduleUpdates()

            // Only this branch lowers the balance, so this method cannot push it below zero. For
            // example, a balance of 1 drops to 0, and the next press shows the toast.
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()

        } else {
            // TOAST FOR NOT ENOUGH TOKENS
            val text = R.string.toast_string
            val duration = Toast.LENGTH_LONG

            val toast = Toast.makeText(this, text, duration)
            toast.show()
        }
        // Number of generate button clicks until review popup is triggered.
        val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        // Lowered on every press, including presses turned away for lack of tokens.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * If an ad is held, it is shown with a TokenBonusListenerB made from this activity and 2. If
     * none is held, a new load is started so a later press can show one.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusListenerB(this,2))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Holds the ad from onAdLoaded until onAdShowedFullScreenContent. Null means nothing is ready
     * to show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised by a failed load. onStart lowers it and retries the load.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Each call sends a new request, and the outcome arrives only through the callback object.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the button is disabled and the next start loads again, so the button
            // is enabled only while an ad is held.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Keeping the ad, enabling the button and attaching MissouriLottoCallback here routes
            // this ad's later show, dismiss and failure events to the activity.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(MissouriLottoCallback(this@MissouriLotto))
            }
        })
    }

    /**
     * index picks the offer. On success, 0 adds 10 tokens and 1 adds 25; other values show and add
     * nothing.
     */
    private fun purchaseTokens(index: Int) {
        // This holder is passed with index to MissouriProductLookup. The purchase call below uses
        // whatever element contains at that moment.
        val productID = Ref.ObjectRef<String>()
        productID.element = ""

        Qonversion.offerings(MissouriProductLookup(productID, index, this))

        Qonversion.purchase(this, productID.element!!,
            object : QonversionPermissionsCallback {
                // A failed purchase only shows the error description. The balance stays as it was.
                override fun onError(error: QonversionError) {
                    Toast.makeText(this@MissouriLotto, error.description, Toast.LENGTH_LONG)
                        .show()
                }

                override fun onSuccess(permissions: Map<String, QPermission>) {
                    if (index == 0) {
                        Toast.makeText(
                            this@MissouriLotto,
                            resources.getString(R.string.bought_10_tokens),
                            Toast.LENGTH_LONG
                        ).show()
                        addTokens(this@MissouriLotto, 10)
                    }

                    if (index == 1) {
                        Toast.makeText(
                            this@MissouriLotto,
                            resources.getString(R.string.bought_25_tokens),
                            Toast.LENGTH_LONG
                        ).show()
                        addTokens(this@MissouriLotto, 25)
                    }
                }
            })
    }

    /**
     * Click handler for offer index 0, which credits 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        val i = 0
        purchaseTokens(i)
    }

    /**
     * Click handler for offer index 1, which credits 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        val i = 1
        purchaseTokens(i)
    }

    /**
     * Runs on each return to the screen. It rereads the balance, falling back to the current field
     * if none is stored, retries a failed ad load, checks the review countdown and sets the
     * spinner listener.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Compares the in-memory field, which only onCreate loads and playButtonPressed lowers.
        if (adReviewCount < 0) {
            val loanFactory = ReviewPrompt(this)
            loanFactory.show()
        }

        // Assigned on every onStart, replacing any listener set earlier.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefaultPosition, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                //Do nothing
            }
        }
    }

    override fun onDestroy() {
        // Freed before super.onDestroy. The player must not be started after this point.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // Prepares a plain-text send intent whose subject is the app name and whose body is the
        // share message followed by a store link for this package.
        val appPackageName = packageName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the blank first line produced by the leading "\n", leaving the
        // message, an empty line, then the link.
        sendIntent.putExtra(
            Intent.EXTRA_TEXT, (
                "\n${getString(R.string.share_message)}\n\n" +
                    "https://play.google.com/store/apps/details?id=" +
                    appPackageName
            ).trimIndent()
        )

        // Package names handed as they are to ShareChooserFactory.createChooser, together with the
        // chooser title.
        val lines = listOf(
            "com.whatsapp", // WhatsApp
            "com.instagram.android", // Instagram
            "com.twitter.android", // Twitter
            "com.facebook.orca", // FB Messenger
            "com.twitter.android.lite", // Twitter Lite
            "com.snapchat.android", // Snapchat
            "com.facebook.lite", // Facebook Lite
            "com.facebook.katana", // Facebook
            "com.facebook.mlite", // Messenger Lite
            "com.viber.voip", // Viber
            "com.tumblr", // Tumblr
            "com.skype.raider", // Skype
            "jp.naver.line.android", // Line
            "org.telegram.messenger", // Telegram
            "com.google.android.gm" // Gmail
        )

        // The chooser made from the package manager, the intent, the title and the package list is
        // launched directly.
        val shareDialog = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            lines
        )
        startActivity(shareDialog)
    }

    /**
     * One instance, tied to the activity, is attached to every newly loaded ad in onAdLoaded.
     */
    class MissouriLottoCallback(private val activity: MissouriLotto) : FullScreenContentCallback() {
        /**
         * Dismissal and a failure to show both disable the button and request a new ad. Only the
         * next onAdLoaded enables the button again.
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
            // Dropping the reference once the ad is on screen makes a later press load a new ad
            // instead of reusing this one.
            activity.rewardedAd = null
        }
    }
}
