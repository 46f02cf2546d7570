/*
 * Runs a lottery screen that spends one stored token per play to run staggered ball-panel effects,
 * and earns tokens back through rewarded ads or in-app purchases. The token balance and a review
 * countdown live in the "tokenCount" preferences file; they are read in onCreate, the balance is
 * reread in onStart, and both are written back after every change. loadRewardedAd,
 * rewardButtonPressed and NewYorkTake5Callback together keep rewardButton enabled only while a
 * loaded ad is held. Purchases go through purchaseTokens and PurchaseCallback, which credits
 * tokens with addTokens. onCreate must run before onStart or any handler, because they use the
 * lateinit views it assigns.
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
import app.lottery.util.LotteryHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.review.ReviewPrompt
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.share.ShareChooserFactory
import app.tokens.NewYorkTake5ProductIdCallback
import app.tokens.ResetHelper
import app.tokens.TokenBonusListener2
import app.ball.FiveBallDelayedPanel
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewYorkTake5 : AppCompatActivity() {
    /**
     * Kept so the spinner listener built in onStart can pass this activity without writing
     * this@NewYorkTake5.
     */
    private val activity: NewYorkTake5 = this
    private val layoutId = R.layout.newyorktake5
    /**
     * Spinner position chosen in onCreate, and handed to LotteryHelper on every selection along
     * with the selected position.
     */
    private val defaultSelection = 141
    /**
     * Current token balance, exposed as a plain field through JvmField; it mirrors "INT_KEY" in
     * the "tokenCount" preferences and is saved after each change.
     */
    @JvmField var tokens: Int = 0

    /**
     * Presses left before the review prompt: it starts at 11 when nothing is stored and drops by
     * one on every play press. Once it is below zero, onStart shows ReviewPrompt, so the twelfth
     * press (0 to -1) triggers it on the next start.
     */
    private var adReviewCount: Int = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when an ad fails to load, so that onStart retries once and clears it.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    // Ball TextView
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView

    // Media Player
    private lateinit var mediaPlayer: MediaPlayer

    // Reward button and token text
    private lateinit var rewardButton: Button
    private lateinit var tokenText: TextView

    // Define a companion object to hold your constant.
    companion object {
        private const val ZERO = 0

        // function to add tokens to the account. After a purchase, reward prompt, etc.
        fun addTokens(take: NewYorkTake5, amount: Int) {
            // Requires onCreate to have run, since getTokenText returns the lateinit tokenText.
            // The balance is raised in memory, shown, then saved with apply, which writes in the
            // background. For example, 3 tokens plus a 10-token purchase shows and stores 13.
            val pref = take.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = pref.edit()
            take.tokens += amount
            take.getTokenText().text = String.format(take.getString(R.string.token_string), take.tokens)
            editor.putInt("INT_KEY", take.tokens)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // Locks the screen to portrait.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Assigning reward button
        rewardButton = findViewById(R.id.rewardButton)

        // Assigning sound to mediaPlayer variable
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Assigning all of our label IDs to the correct variables!
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)

        // Initialize mobile ads
        MobileAds.initialize(this)

        // Load the rewarded ad
        loadRewardedAd()

        // Setup for the Spinner and ArrayAdapter
        val spinner: Spinner = findViewById(R.id.spinner)
        // Fills the spinner from the lotto_choices array, using spinner_list for both the closed
        // view and the dropdown rows.
        val arrayAdapter1: ArrayAdapter<CharSequence> =
            ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        arrayAdapter1.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = arrayAdapter1

        // Preselects defaultSelection before the selection listener is attached in onStart.
        spinner.setSelection(defaultSelection)

        // Load the pref file and get the token count
        val pref = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing key yields zero tokens, so a first run cannot play until tokens are added.
        tokens = pref.getInt("INT_KEY", ZERO)
        adReviewCount = pref.getInt("AD_REVIEW_KEY", 11)

        // Linking the token text
        tokenText = findViewById(R.id.token_text)
        // token_string is a format pattern that takes the balance as its single argument.
        tokenText.text = String.format(this.getString(R.string.token_string), tokens)
    }

    /**
     * With at least one token it plays the sound, starts ten staggered panels and spends one
     * token; with none it only shows toast_string. The review countdown drops on either branch.
     */
    fun playButtonPressed(ballView: View) {
        if (tokens > ZERO) {
            mediaPlayer.start()

            // All ten panels share the same five ball views and differ only in delay, copied from
            // this first one. The first group uses 50, 100, 150, 200 and 300, and the second uses
            // 400, 500, 800, 1100 and 1600, so the gaps widen toward the end.
            val idBall01 = FiveBallDelayedPanel(ball01, ball02, ball03, ball04, ball05, 50)
            val idBall02 = idBall01.copy(delayMillis = 100)
            val idBall03 = idBall01.copy(delayMillis = 150)
            val idBall04 = idBall01.copy(delayMillis = 200)
            val idBall05 = idBall01.copy(delayMillis = 300)
            ResetHelper.releaseAll(idBall01, idBall02, idBall03, idBall04, idBall05)

            val idBall06 = idBall01.copy(delayMillis = 400)
            val idBall07 = idBall01.copy(delayMillis = 500)
            val idBall08 = idBall01.copy(delayMillis = 800)
            val idBall09 = idBall01.copy(delayMillis = 1100)
            val idBall10 = idBall01.copy(delayMillis = 1600)
            ResetHelper.releaseAll(idBall06, idBall07, idBall08, idBall09, idBall10)

            val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = pref.edit()

            // The decrement happens before display and save, so the shown and stored balance are
            // both the after-play value. The tokens > ZERO check keeps it from going below zero
            // here.
            --tokens
            tokenText.text = String.format(this.getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Decrease the AD_REVIEW_KEY counter on every press
        val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = pref.edit()

        // Runs on both branches, so presses made without tokens still bring the review prompt
        // closer.
        --adReviewCount
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // show returns Unit when an ad is held, so the elvis branch runs only when rewardedAd is
        // null, and then a fresh ad is requested instead of one being shown. The listener gets
        // this activity and 3.
        rewardedAd?.show(this, TokenBonusListener2(this, 3))
            ?: loadRewardedAd()
    }

    /**
     * Loading is asynchronous: the button state changes only when one of these callbacks fires,
     * not when this returns.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Disables the button and flags the failure, leaving the retry to the next onStart
            // instead of looping here.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Attaches the full-screen callback to each new ad, since every load delivers a new ad
            // object.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true

                // Set the fullScreen callback listener
                rewardedAd?.setFullScreenContentCallback(NewYorkTake5Callback(this@NewYorkTake5))
            }
        })
    }

    /**
     * Credits tokens after a successful purchase. activity and take are both the purchasing
     * activity; one is used for toasts, the other for resources and addTokens.
     */
    private class PurchaseCallback(
        private val productIndex: Int,
        private val activity: NewYorkTake5,
        private val take: NewYorkTake5
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Index 0 credits 10 tokens and index 1 credits 25; any other index shows and credits
            // nothing.
            if (productIndex == 0) {
                Toast.makeText(activity, take.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(take, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, take.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(take, 25)
            }
        }
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewYorkTake5Callback(private val activity: NewYorkTake5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A rewarded ad can be shown only once, so clearing it makes the next press load a new
            // ad rather than reuse this one.
            activity.rewardedAd = null
        }
    }

    private fun purchaseTokens(index: Int) {
        // Mutable holder for the product id, starting empty, shared with the offerings callback
        // along with the index.
        val productId = Ref.ObjectRef<String>().apply { element = "" }

        Qonversion.offerings(NewYorkTake5ProductIdCallback(productId, index, this))

        // The index also goes to PurchaseCallback, so the credited amount follows the button
        // pressed: btnBuyClicked10 passes 0 and btnBuyClicked25 passes 1.
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(index, this, this))
    }

    fun btnBuyClicked10(view: View) { purchaseTokens(0) }
    fun btnBuyClicked25(view: View) { purchaseTokens(1) }

    override fun onStart() {
        super.onStart()
        // Rereads the balance because other screens use the same preferences file and key; if the
        // key is missing, the in-memory value is kept.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is only lowered in playButtonPressed and is not reset here, so once it is
        // below zero the prompt appears on every start.
        if (adReviewCount < ZERO) {
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Replaced on every start; each selection passes its position and defaultSelection to
        // LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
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

    // This is the "tell all of your friends" button
    fun shareAppLink(shareButton: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val appName = getString(R.string.app_name)
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, appName)
        // The leading newline is dropped by trimIndent below, which removes a blank first line.
        // The text ends with the store link built from this app's packageName.
        val message = "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
        shareIntent.putExtra(Intent.EXTRA_TEXT, message.trimIndent())

        // Passed to ShareChooserFactory together with the send intent and the chooser title.
        val packageNames = arrayOf(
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
        ).asList()

        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                packageNames
            )
        )
    }

    // GETTERS
    fun getRewardButton(): Button {
        return rewardButton
    }

    fun getTokenText(): TextView {
        return tokenText
    }
}
