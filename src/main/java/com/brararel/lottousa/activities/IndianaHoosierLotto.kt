/*
 * Runs a portrait lottery screen where each play costs one token and starts a staggered six-ball
 * animation. Tokens are added by a rewarded ad or by Qonversion purchases of 10 or 25. The balance
 * and a review countdown are kept in the private "tokenCount" preferences file under INT_KEY and
 * AD_REVIEW_KEY and mirrored in fields: onCreate loads them, onStart rereads the balance, and
 * playButtonPressed and addTokens store changes. The rewarded-ad cycle runs from loadRewardedAd
 * through the rewardedAd field and the reward button to IndianaHoosierLottoCallback, which
 * requests the next ad, while failed loads wait for the next onStart.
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
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref
import app.share.ShareChooserFactory
import app.tokens.IndianaHoosierLottoProductCallback
import app.tokens.TokenBonusTask
import app.ball.SixBallTimedPanel
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IndianaHoosierLotto : AppCompatActivity() {

    /**
     * The companion's addTokens also changes this field; every change in this class is paired with
     * a write to INT_KEY so that onStart rereads the same number.
     */
    @JvmField var tokenCount = 0
    /**
     * Starts from AD_REVIEW_KEY, default 11, and falls by one per play press whether or not a
     * token is spent; from 11 it reaches -1 on the twelfth press, and onStart then shows
     * ReviewPrompt.
     */
    private var adReviewCount = 0

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    val activity = this
    /**
     * Non-null only while an ad is loaded and not yet shown; null routes rewardButtonPressed to a
     * new load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised by onAdFailedToLoad and cleared by onStart just before it retries.
     */
    private var adLoadFailed = false
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    /**
     * Assigned in onCreate and written by onStart and addTokens, so both rely on onCreate having
     * finished.
     */
    lateinit var tokenText: TextView
    /**
     * Position in R.array.lotto_choices selected at startup and passed to LotteryHelper with each
     * selection.
     */
    private val defaultSpinnerPosition: Int = 59

    private val layoutId: Int = R.layout.indianahoosierlotto

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // The button is bound before loadRewardedAd runs, because the load callbacks enable or
        // disable it.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        loadRewardedAd()

        val dynamicSpinner = findViewById(R.id.spinner) as Spinner

        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)

        dynamicSpinner.adapter = adapter
        dynamicSpinner.setSelection(defaultSpinnerPosition)
        val mPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Without a stored value the balance starts at 0, and play presses only show the toast.
        tokenCount = mPreferences.getInt("INT_KEY", 0)

        adReviewCount = mPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    /**
     * A positive balance plays the sound, schedules ten six-ball panels and then spends and saves
     * one token; a zero or negative balance only shows the toast. The review countdown drops and
     * is saved on every press.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0){
            val timeDelay: Long = 50

            mediaPlayer.start()
            // Copies of the same balls that roll again after growing delays
            val ball1 = SixBallTimedPanel(ball01, ball02, ball03, ball04, ball05, ball06, timeDelay)
            // Starting from timeDelay 50, the ten panels get delayMs 50, 100, 150, 200, 300, 400,
            // 500, 800, 1100 and 1600, widening the gaps toward the end.
            val ball2 = ball1.copy(delayMs = timeDelay * 2)
            val ball3 = ball1.copy(delayMs = timeDelay * 3)
            val ball4 = ball1.copy(delayMs = timeDelay * 4)
            val ball5 = ball1.copy(delayMs = timeDelay * 6)
            val ball6 = ball1.copy(delayMs = timeDelay * 8)
            val ball7 = ball1.copy(delayMs = timeDelay * 10)
            val ball8 = ball1.copy(delayMs = timeDelay * 16)
            val ball9 = ball1.copy(delayMs = timeDelay * 22)
            val ball10 = ball1.copy(delayMs = timeDelay * 32)

            ball1.scheduleUpdates()
            ball2.scheduleUpdates()
            ball3.scheduleUpdates()
            ball4.scheduleUpdates()
            ball5.scheduleUpdates()
            ball6.scheduleUpdates()
            ball7.scheduleUpdates()
            ball8.scheduleUpdates()
            ball9.scheduleUpdates()
            ball10.scheduleUpdates()
            // The field and the label update at once; apply saves the new balance in the
            // background.
            val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val mEditor = prefs.edit()
            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            mEditor.putInt("INT_KEY", tokenCount)
            mEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val prefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val mEditor = prefs.edit()
        adReviewCount--
        mEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        mEditor.apply()
    }

    /**
     * A loaded ad is shown with TokenBonusTask given this activity and 1; with no ad, the press
     * only starts a load, and the user presses again once the button is enabled.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            var thisActivity = this
            rewardedAd!!.show(thisActivity, TokenBonusTask(thisActivity, 1))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Every call sends a new asynchronous request whose result arrives in one of the two
     * callbacks.
     */
    private fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this@IndianaHoosierLotto,
            adUnitId, adRequest, object : RewardedAdLoadCallback() {
                // A failed load disables the button and requests again on the next start. Failures repeat
                // this on each later start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // The onAdLoaded parameter hides the field of the same name, so the qualified
                    // this@IndianaHoosierLotto is needed to store it in the field.
                    this@IndianaHoosierLotto.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    // This callback starts the next load after the ad is dismissed or fails to
                    // show.
                    this@IndianaHoosierLotto.rewardedAd?.setFullScreenContentCallback(IndianaHoosierLottoCallback(this@IndianaHoosierLotto))
                }
            }
        )
    }

    /**
     * INDEX is 0 for the 10-token button and 1 for the 25-token button.
     * IndianaHoosierLottoProductCallback shares the ref that starts as "", and Qonversion.purchase
     * gets the value the ref holds when it is called.
     */
    private fun purchaseTokens(INDEX: Int){
        val productIdRef = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(IndianaHoosierLottoProductCallback(productIdRef, INDEX, this))

        Qonversion.purchase(
            this, productIdRef.element, LottoPurchaseListener(INDEX, this, activity)
        )
    }

    /**
     * Both context and activity receive the same activity instance from purchaseTokens.
     */
    class LottoPurchaseListener(
        private val index: Int,
        private val context: IndianaHoosierLotto,
        private val activity: IndianaHoosierLotto
    ) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(this.context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 gives 10 tokens and index 1 gives 25, each with a toast; other indices add
         * nothing, and the permissions map is ignored.
         */
        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(this.context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (index == 1) {
                Toast.makeText(this.context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
    }

    /**
     * The View parameter fits the signature Android requires for layout onClick handlers.
     */
    fun btnBuyClicked10(view: View) { purchaseTokens(0) }

    fun btnBuyClicked25(view: View) { purchaseTokens(1) }

    /**
     * INT_KEY is reread with the field as the default, so a balance saved to the same preferences
     * file while this screen was stopped appears when it returns.
     */
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The countdown is read from preferences only in onCreate, so this check uses the field as
        // playButtonPressed left it.
        if (adReviewCount < 0){ ReviewPrompt(this).show() }

        // Each start installs a new listener, and because Spinner reports the current selection to
        // a listener set before layout, position 59 from onCreate can also reach LotteryHelper.
        val dynamicSpinner = findViewById(R.id.spinner) as Spinner
        dynamicSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate; it cannot be played after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val msg = "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
        // trimIndent removes the empty first line left by the leading "\n", so a share message
        // "Try it" becomes "Try it", an empty line, then the store URL built from packageName.
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg.trimIndent())
        val intentList = listOf(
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
        // The chooser receives the send intent, its title and fifteen package names.
        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            intentList
        )
        startActivity(chooserIntent)
    }

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * Adds tokensAmount to the balance, updates tokenText and saves the total under INT_KEY;
         * tokenText is lateinit, so lotto must have completed onCreate.
         */
        fun addTokens(lotto: IndianaHoosierLotto, tokensAmount: Int) {
            val prefs = lotto.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val mEditor = prefs.edit()
            lotto.tokenCount += tokensAmount
            lotto.tokenText.text = lotto.getString(R.string.token_string).format(lotto.tokenCount)
            mEditor.putInt("INT_KEY", lotto.tokenCount)
            mEditor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IndianaHoosierLottoCallback(private val activity: IndianaHoosierLotto) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays disabled until the new request's onAdLoaded enables it.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Reward presses from now until the next ad loads take the load branch of
            // rewardButtonPressed.
            activity.rewardedAd = null
        }
    }
}
