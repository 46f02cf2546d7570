/*
 * Runs a five-ball draw screen that spends one stored token per play and lets the user earn tokens
 * by watching a rewarded ad or buy them. The token balance and a review countdown are kept in the
 * private "tokenCount" preferences under INT_KEY and AD_REVIEW_KEY. onCreate and onStart read
 * these values, and playButtonPressed and addTokens write them back. A rewarded ad is requested at
 * creation; a successful load enables the reward button and attaches Pick5FullScreenCallback,
 * which requests the next ad. Purchases go through Qonversion: purchaseTokens looks up a product
 * id, then Pick5PurchaseCallback credits 10 or 25 tokens.
 */
package com.brararel.lottousa.activities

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
import app.ball.BallSet5Sep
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
import app.tokens.PennsylvaniaPick5ProductCallback
import app.tokens.TokenBonusListener
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PennsylvaniaPick5 : AppCompatActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    @JvmField var tokenCount: Int = 0
    /**
     * Counts down on every play press. onStart shows ReviewPrompt once it drops below zero. From
     * the default of 11, the twelfth press takes it to -1.
     */
    private var adReviewCount: Int = 0
    lateinit var tokenText: TextView
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared in onStart, so a failed load is retried at most once
     * per start of the screen.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets the spinner listener pass the activity, where this would mean the listener object.
     */
    private val self = this
    private lateinit var ball01Text: TextView
    private lateinit var ball02Text: TextView
    private lateinit var ball03Text: TextView
    private lateinit var ball04Text: TextView
    private lateinit var ball05Text: TextView
    private lateinit var rewardButton: Button
    /**
     * This spinner index is selected at creation and also passed to launchLotteryActivity with
     * every selection.
     */
    private val defaultSpinnerPosition = 171

    private val layoutResId: Int = R.layout.pennsylvaniapick5
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy, so every play reuses the same player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01Text = findViewById(R.id.Ball01)
        ball02Text = findViewById(R.id.Ball02)
        ball03Text = findViewById(R.id.Ball03)
        ball04Text = findViewById(R.id.Ball04)
        ball05Text = findViewById(R.id.Ball05)

        // AdMob
        MobileAds.initialize(this)
        loadRewardedAd()

        // Spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
                this, R.array.lotto_choices, R.layout.spinner_list).also {
                adapter -> adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // The item listener is attached only in onStart, so this selection is made before any
        // listener exists.
        spinner.setSelection(defaultSpinnerPosition)

        // Token Count
        val pref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored value the balance starts at ZERO, so a fresh install cannot play until
        // tokens are earned or bought.
        tokenCount = pref.getInt("INT_KEY", ZERO)
        adReviewCount = pref.getInt("AD_REVIEW_KEY", 11)

        // Token text
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    fun playButtonPressed(view: View){

        // Only a positive balance plays. At zero the toast shows instead, but the review countdown
        // below still runs.
        if (tokenCount > ZERO) {
            mediaPlayer.start()

            // Ten sequences differ only in time: 50, 100, 150, 200, 300, 400, 500, 800, 1100 and
            // 1600. Each one is scheduled, and copy keeps the same five ball views.
            val ballSequence =
                BallSet5Sep(ball01Text, ball02Text, ball03Text, ball04Text, ball05Text, 50L)

            val ballAnimationSequence = ballSequence
            val ballAnimationSequence2 = ballSequence.copy(time = 100L)
            val ballAnimationSequence3 = ballSequence.copy(time = 150L)
            val ballAnimationSequence4 = ballSequence.copy(time = 200L)
            val ballAnimationSequence5 = ballSequence.copy(time = 300L)
            val ballAnimationSequence6 = ballSequence.copy(time = 400L)
            val ballAnimationSequence7 = ballSequence.copy(time = 500L)
            val ballAnimationSequence8 = ballSequence.copy(time = 800L)
            val ballAnimationSequence9 = ballSequence.copy(time = 1100L)
            val ballAnimationSequence10 = ballSequence.copy(time = 1600L)

            ballAnimationSequence.scheduleUpdates()
            ballAnimationSequence2.scheduleUpdates()
            ballAnimationSequence3.scheduleUpdates()
            ballAnimationSequence4.scheduleUpdates()
            ballAnimationSequence5.scheduleUpdates()
            ballAnimationSequence6.scheduleUpdates()
            ballAnimationSequence7.scheduleUpdates()
            ballAnimationSequence8.scheduleUpdates()
            ballAnimationSequence9.scheduleUpdates()
            ballAnimationSequence10.scheduleUpdates()
            val pref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = pref.edit()
            // The decrement is shown and then written with apply, which persists asynchronously. A
            // play at balance 3 leaves 3-1=2 on screen and in preferences.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Ad Review
        val pref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor: SharedPreferences.Editor = pref.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View){
        // TokenBonusListener gets this activity and the value 4 when the loaded ad is shown.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusListener(this, 4))
        } else {
            // Ad wasn't ready but reward button was pushed, preload a new one
            loadRewardedAd()
        }
    }

    /**
     * Each loaded ad gets its own full-screen callback. On failure the button is disabled and a
     * new load waits for the next start of the screen.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = Pick5FullScreenCallback(this@PennsylvaniaPick5)
            }
        })
    }

    /**
     * The same wrapper and item index go to PennsylvaniaPick5ProductCallback. The id in the
     * wrapper when offerings returns is the one purchased. The index also goes to
     * Pick5PurchaseCallback, which chooses the amount to credit.
     */
    private fun purchaseTokens(item: Int) {
        val productIdWrapper = Ref.ObjectRef<String?>()
        productIdWrapper.element = ""
        Qonversion.offerings(PennsylvaniaPick5ProductCallback(productIdWrapper, item, this))
        val productId = productIdWrapper.element!!
        Qonversion.purchase(this, productId, Pick5PurchaseCallback(item, this, this))
    }

    /**
     * Index 0 maps to the 10-token credit in Pick5PurchaseCallback.
     */
    fun btnBuyClicked10(view: View){
        purchaseTokens(0)
    }

    /**
     * Index 1 maps to the 25-token credit.
     */
    fun btnBuyClicked25(view: View){
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The balance is reread with the in-memory value as the fallback. PennsylvaniaTreasureHunt
        // writes the same file and key, so tokens spent or bought there show up here.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // The flag is cleared before reloading, so another failure sets it again for the next
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is not reset here, so once it is negative the prompt appears on every
        // start.
        if (adReviewCount < ZERO) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        // Spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is replaced on each start. Every selection, including this screen's own
        // index, goes to launchLotteryActivity.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                launchLotteryActivity(position, defaultSpinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // The player is released before super so its native resources are freed as the activity
        // ends.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line, so the text starts with share_message, then a
        // blank line, then the store address for this packageName.
        intent.putExtra(Intent.EXTRA_TEXT, "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=$packageName".trimIndent())
        // Only these package names are handed to ShareChooserFactory.createChooser along with the
        // intent and title.
        var chooserTitle = listOf(
                "com.whatsapp", "com.instagram.android", "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
                "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip",
                "com.tumblr", "com.skype.raider", "jp.naver.line.android",
                "org.telegram.messenger", "com.google.android.gm"
        )
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), chooserTitle))
    }

    companion object {
        const val ZERO = 0

        /**
         * Adds count to the live field, refreshes the label and persists the total. A balance of 2
         * plus a 25-token purchase gives 27.
         */
        private fun addTokens(activity: PennsylvaniaPick5, count: Int) {
            val pref: SharedPreferences = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = pref.edit()
            activity.tokenCount += count
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokenCount)
            editor.putInt("INT_KEY", activity.tokenCount)
            editor.apply()
        }
    }

    /**
     * purchaseTokens passes the same activity as both activity and pick. Indices other than 0 and
     * 1 credit nothing.
     */
    class Pick5PurchaseCallback(private val productIndex: Int, private val activity: PennsylvaniaPick5, private val pick: PennsylvaniaPick5) :
        QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(pick, 25)
            }
        }
        override fun onError(error: QonversionError) {
            // On failure no tokens change; only the error description is shown.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class Pick5FullScreenCallback(private val activity: PennsylvaniaPick5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
