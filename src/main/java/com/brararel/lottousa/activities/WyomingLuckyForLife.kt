/*
 * Runs a lottery drawing screen whose play press, when the balance is positive, spends one stored
 * token, schedules ten staggered draws over six ball views and plays a sound. The balance and a
 * review countdown are kept in the private "tokenCount" preferences under "INT_KEY" and
 * "AD_REVIEW_KEY". onCreate loads both, play presses and addTokens write them, and onStart reloads
 * the balance. A rewarded ad, reloaded by the nested listener after each showing, and Qonversion
 * pack purchases, which call addTokens on success, are the two ways to gain tokens. Spinner
 * selections go to LotteryHelper, and the share button opens a chooser around a plain-text send
 * intent.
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
import app.ball.LuckyForLifeBalls
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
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
import app.tokens.TokenBonusListener2
import app.tokens.WyomingProductLookup
import kotlin.jvm.internal.Ref

class WyomingLuckyForLife : AppCompatActivity() {
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06View: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised when a load fails and lowered by onStart just before it retries, so a failure is
     * retried on the next start.
     */
    private var adLoadFailed = false

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    lateinit var  rewardButton :   Button
    lateinit var  tokenText : TextView
    /**
     * In-memory balance; each change is followed by saving the same value under "INT_KEY", keeping
     * the label and stored count equal.
     */
    @JvmField var tokens: Int = 0
    /**
     * Loses one on each play press. Its default of 11 means the twelfth press on a fresh install
     * reaches -1, and the next onStart shows the review prompt.
     */
    private var adReviewCount: Int = 0
    /**
     * Starting spinner index, also handed to LotteryHelper with each selection.
     */
    private val spinnerDefault = 227
    private val layoutId = R.layout.wyomingluckyforlife
    /**
     * Lets the anonymous spinner listener in onStart, where `this` is the listener, refer to the
     * screen.
     */
    private val activity = this

    /**
     * rewardButton has to be found before loadRewardedAd, since both load callbacks set it.
     * tokenText must be set before any addTokens call, which uses that lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)

        // A single player serves every play press and is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)
        ball06View = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices,
                R.layout.spinner_list
            )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The starting selection is made before a listener is attached; onStart attaches it.
        spinner.setSelection(spinnerDefault)

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", 0)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // region PLAY/TOKENS
    companion object {
        const val ZERO = 0

        /**
         * Adds the amount to the screen's balance (negative values subtract), updates the label
         * and stores the result under "INT_KEY". tokenText is lateinit, so the screen must be past
         * onCreate.
         */
        fun addTokens(activity: WyomingLuckyForLife, tokens: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokens += tokens
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY",activity.tokens)
            editor.apply()

        }
    }

    /**
     * A positive balance starts the sound, schedules ten draws on the six views and spends one
     * token. Otherwise a toast is shown instead. Either way the review countdown goes down by one.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val delay = 50L
            // Only the delay differs between copies: 50, 100, 150, 200, 300, 400, 500, 800, 1100
            // and 1600 ms. The ten runs therefore start closer together and spread out toward the
            // end.
            val draw1 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, delay)
            val draw2 = draw1.copy(delay = delay * 2)
            val draw3 = draw1.copy(delay = delay * 3)
            val draw4 = draw1.copy(delay = delay * 4)
            val draw5 = draw1.copy(delay = delay * 6)
            val draw6 = draw1.copy(delay = delay * 8)
            val draw7 = draw1.copy(delay = delay * 10)
            val draw8 = draw1.copy(delay = delay * 16)
            val draw9 = draw1.copy(delay = delay * 22)
            val draw10 = draw1.copy(delay = delay * 32)
            draw1.scheduleDraws()
            draw2.scheduleDraws()
            draw3.scheduleDraws()
            draw4.scheduleDraws()
            draw5.scheduleDraws()
            draw6.scheduleDraws()
            draw7.scheduleDraws()
            draw8.scheduleDraws()
            draw9.scheduleDraws()
            draw10.scheduleDraws()

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // Field and stored value are updated together; apply saves in the background, and the
            // label shows the field.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this@WyomingLuckyForLife, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This happens even when no token was spent, so empty-balance presses also count toward
        // the review prompt.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    // endregion

    // region AD
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // If an ad is held it is shown with a reward listener given this screen and 5. If not, the
        // press only asks for a load, and the button follows whichever load callback fires.
        if (rewardedAd != null) {
            rewardedAd?.show(this@WyomingLuckyForLife, TokenBonusListener2(this, 5))

        } else {
            loadRewardedAd()
        }
    }

    /**
     * Every call makes a new request whose outcome reaches one of the callbacks below, setting
     * rewardedAd and the button. It is called from onCreate, a press without an ad, onStart after
     * a failure, and the content listener after an ad closes or fails to show.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId,adRequest, object :
            RewardedAdLoadCallback() {
            // On failure the button is disabled and another load is requested on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Each newly loaded ad gets the full-screen listener, so closing it starts the next
            // load.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(WyomingLuckyForLifeListener(this@WyomingLuckyForLife))
            }
        })
    }
    // endregion

    // region QONVERSION
    fun purchasePack(position: Int) {
        val result = Ref.ObjectRef<String>()
        result.element = ""
        Qonversion.offerings(WyomingProductLookup(result, position, this))

        val productID = result.element!!
        Qonversion.purchase(this, productID, LuckyPurchaseCallback(position, this, this))
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) { purchasePack(0) }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) { purchasePack(1) }

    /**
     * purchasePack passes this screen as both life and activity, so the toast and the token update
     * use one activity. Positions other than 0 and 1 finish without granting anything.
     */
    class LuckyPurchaseCallback(
        private val position: Int,
        private val life: WyomingLuckyForLife,
        private val activity: WyomingLuckyForLife
    ) : QonversionPermissionsCallback {
        /**
         * Only the library's error description is shown; the balance does not change.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(life, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
            if (position == 0) {
                Toast.makeText(life, activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity,10)
            }
            if (position == 1) {
                Toast.makeText(life, activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity,25)
            }
        }
    }
    // endregion

    // region MULTIPLE SPINNER
    override fun onStart() {
        super.onStart()
        // Reloads the stored balance, falling back to the field, so a value saved to the same
        // preference while the screen was stopped appears.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing resets the countdown here, so while it stays below zero each start shows the
        // prompt.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        // Each selection is passed on with its position and this screen's default index;
        // LotteryHelper decides what the default position does.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?,
                    selectedItemView: View?,
                    position: Int,
                    id: Long
                ) {
                    LotteryHelper.launchLotteryActivity(position, spinnerDefault, activity)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }
    // endregion

    // region SHARE
    fun shareAppLink(view: View) {
        // Puts the app name in the subject, and the share message plus this package's store
        // listing in the text, of a plain-text send intent. It then opens a chooser made from that
        // intent and a fixed set of package names.
        val appName =  this.getString(R.string.app_name)
        val appMessage = this.getString(R.string.share_message)
        val appID = this.packageName
        var shareBody = "\n$appMessage\n\n"
        shareBody += "https://play.google.com/store/apps/details?id=$appID"
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, appName)
            // trimIndent removes the empty first line, turning "\nmsg\n\nlink" into the message, a
            // blank line and the link.
            putExtra(Intent.EXTRA_TEXT, shareBody.trimIndent())
        }
        // Handed to ShareChooserFactory along with the intent; that call decides how the names
        // affect the chooser.
        val messaging:List<String> = listOf(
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
            "com.google.android.gm")
        val finalIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            messaging
        )
        startActivity(finalIntent)
    }

    // endregion

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WyomingLuckyForLifeListener(private val activity: WyomingLuckyForLife) : FullScreenContentCallback() {
        /**
         * The button stays disabled after a dismissal until the next load succeeds and onAdLoaded
         * enables it.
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
            // Once the reference is cleared, pressing the button starts a load rather than
            // reshowing the ad just used.
            activity.rewardedAd = null
        }
    }
}
