/*
 * Runs one lottery drawing screen where each play press with a positive balance spends one stored
 * token, runs ten staggered draws over five ball views and plays a sound. The token balance and a
 * review countdown live in the private "tokenCount" preferences under "INT_KEY" and
 * "AD_REVIEW_KEY". onCreate loads them, play presses and addTokens write them back, and onStart
 * re-reads the balance. Tokens come from a rewarded ad, loaded by loadRewardedAd and requested
 * again by the nested listener after each showing, and from Qonversion pack purchases whose
 * callback calls addTokens. A spinner passes each selection to LotteryHelper, and the share button
 * wraps a plain-text send intent in a chooser.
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
import app.ball.FiveBallSet45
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
import app.tokens.TokenBonusClickListener
import app.tokens.WyomingCowboyDrawOfferingCallback
import kotlin.jvm.internal.Ref

class WyomingCowboyDraw : AppCompatActivity() {
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private var rewardedAd: RewardedAd? = null
    /**
     * A failed load sets this and onStart clears it before trying again, so a failure gets another
     * attempt without a button press.
     */
    private var adLoadFailed = false

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    lateinit var  rewardButton :   Button
    lateinit var  tokenText :      TextView
    /**
     * In-memory token balance; every change to it is followed by writing the same value to
     * "INT_KEY", so the label and the saved count match.
     */
    @JvmField var tokens : Int = 0
    /**
     * Drops by one on each play press. It is loaded with a default of 11, so on a fresh install
     * the twelfth press takes it to -1 and the next onStart shows the review prompt.
     */
    private var adReviewCount : Int = 0
    /**
     * Index the spinner is set to at startup, and also passed to LotteryHelper with every
     * selection.
     */
    private val spinnerDefault = 226
    private val layoutId = R.layout.wyomingcowboydraw
    /**
     * Holds this activity so the anonymous spinner listener in onStart, where `this` means the
     * listener, can pass the screen on.
     */
    private val activity = this

    /**
     * Order matters here. rewardButton is looked up before loadRewardedAd because both load
     * callbacks write to it. tokenText must be assigned before anything calls addTokens, which
     * reads that lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)

        // One player is created per screen and reused for every play press; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The selection is set before any listener exists; the listener is attached later in
        // onStart.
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
         * Adds the given amount to the screen's balance (a negative amount subtracts), redraws its
         * label and saves the total under "INT_KEY". The screen must have finished onCreate,
         * because tokenText is lateinit.
         */
        fun addTokens(activity: WyomingCowboyDraw, tokens: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokens += tokens
            activity.tokenText.text = activity.getString(R.string.token_string).format( activity.tokens)
            editor.putInt("INT_KEY",activity.tokens)
            editor.apply()

        }
    }

    /**
     * With a positive balance this plays the sound, schedules ten draws over the same five views
     * and spends one token. With zero or less, only a toast appears. The review countdown drops by
     * one on either path.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val delay = 50L
            // The copies share the five views and differ only in delay: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600 ms, so the gaps between runs widen toward the end.
            val draw1 = FiveBallSet45(ball01View, ball02View, ball03View, ball04View, ball05View, delay)
            val draw2 = draw1.copy(delayMillis = delay * 2)
            val draw3 = draw1.copy(delayMillis = delay * 3)
            val draw4 = draw1.copy(delayMillis = delay * 4)
            val draw5 = draw1.copy(delayMillis = delay * 6)
            val draw6 = draw1.copy(delayMillis = delay * 8)
            val draw7 = draw1.copy(delayMillis = delay * 10)
            val draw8 = draw1.copy(delayMillis = delay * 16)
            val draw9 = draw1.copy(delayMillis = delay * 22)
            val draw10 = draw1.copy(delayMillis = delay * 32)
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
            // The field and the saved value change together; apply writes in the background, so
            // the label reflects the field.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(
                this@WyomingCowboyDraw,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }
        // This runs whether or not a token was spent, so presses with an empty balance also bring
        // the review prompt closer.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()

    }

    // endregion

    // region AD
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // A held ad is shown with a reward listener given this screen and 5. With no ad held, the
        // press only starts a load, and the button state changes when that load finishes.
        if (rewardedAd != null) {
            rewardedAd?.show(this@WyomingCowboyDraw, TokenBonusClickListener(this, 5))

        } else {
            loadRewardedAd()
        }
    }

    /**
     * Each call sends a fresh request, and its result lands in one of the callbacks below, which
     * set rewardedAd and the button state. It is called from onCreate, from a press with no ad,
     * from onStart after a failure, and from the content listener after an ad closes or fails to
     * show.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId,adRequest, object :
            RewardedAdLoadCallback() {
            // A failed load clears any previous ad and disables the button, then requests a new ad
            // on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // The full-screen listener is attached to every new ad, so closing that ad triggers
            // the next load.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(WyomingCowboyDrawListener(this@WyomingCowboyDraw))
            }
        })
    }
    // endregion

    // region QONVERSION
    fun purchasePack(position: Int) {
        val result = Ref.ObjectRef<String>()
        result.element = ""
        Qonversion.offerings(WyomingCowboyDrawOfferingCallback(result, position, this))

        val productID = result.element!!
        Qonversion.purchase(this, productID, CowboyPurchaseCallback(position, this, this))
    }

    fun btnBuyClicked10(view: View) {
        purchasePack(0)
    }

    fun btnBuyClicked25(view: View) {
        purchasePack(1)
    }

    /**
     * purchasePack passes the same screen as both draw and activity, so the toast context and the
     * token target are one activity. Only positions 0 and 1 grant tokens (10 and 25); any other
     * position succeeds without a change.
     */
    class CowboyPurchaseCallback(
        private val position: Int,
        private val draw: WyomingCowboyDraw,
        private val activity: WyomingCowboyDraw
    ) : QonversionPermissionsCallback {
        /**
         * Shows the library's error description; the balance is left untouched.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(draw, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
            if (position == 0) {
                Toast.makeText(
                    draw,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 10)
            }
            if (position == 1) {
                Toast.makeText(
                    draw,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 25)
            }
        }
    }
    // endregion

    // region MULTIPLE SPINNER
    override fun onStart() {
        super.onStart()
        // Re-reads the saved balance, falling back to the field, so a count written to the same
        // preference while this screen was stopped is shown.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown is not reset here, so once it is below zero the prompt appears on each
        // start.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        // Every selection is forwarded with its position and this screen's default index; what to
        // do for the default position is left to LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>?, selectedItemView: View?,
                             position: Int, id: Long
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
        // Builds a plain-text send intent with the app name as subject, and the share message plus
        // the store listing for this package as text. It then opens a chooser built from that
        // intent and a fixed list of package names.
        val appName = this.getString(R.string.app_name)
        val appMessage = this.getString(R.string.share_message)
        val appID = this.packageName
        var shareBody = "\n$appMessage\n\n"
        shareBody += "https://play.google.com/store/apps/details?id=$appID"
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, appName)
            // trimIndent drops the blank first line, so "\nmsg\n\nlink" is sent as the message, an
            // empty line, then the link.
            putExtra(Intent.EXTRA_TEXT, shareBody.trimIndent())
        }
        // These package names go to ShareChooserFactory with the intent; how they shape the
        // chooser is decided there.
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
    class WyomingCowboyDrawListener(private val activity: WyomingCowboyDraw) : FullScreenContentCallback() {
        /**
         * After a dismissal the button stays off until the new load succeeds and onAdLoaded turns
         * it back on.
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
            // With the reference cleared, a press during or after the showing starts a load
            // instead of showing the same ad again.
            activity.rewardedAd = null
        }
    }
}
