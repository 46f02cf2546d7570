/*
 * Runs one lottery game screen with three ball views. A play press spends one stored token, plays
 * a sound and hands ten timed copies of the ball set to AnimatorComposerPick3. Tokens can be
 * refilled through a rewarded ad or a Qonversion purchase of 10 or 25. The token count and a
 * review countdown live in the private "tokenCount" preferences file: they are loaded in onCreate,
 * re-read in onStart and written back after every change. An inner load callback enables the
 * reward button and records failures, which onStart retries, while a spinner starts on this game's
 * position and forwards any selection to LotteryHelper.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.tokens.MinnesotaOfferingCallback
import app.tokens.TokenRewardCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.lottery.util.LotteryHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError

class MinnesotaDaily3 : AppCompatActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Plays left, mirrored in preferences under "INT_KEY". It is a public JVM field so that
     * callbacks holding this activity can read and change it directly.
     */
    @JvmField var tokens : Int = DEFAULT_INT
    /**
     * Countdown toward the review prompt, stored under "AD_REVIEW_KEY" with 11 as the first-run
     * value. Each play press lowers it by one, so on a fresh install the twelfth press makes it -1
     * and the next onStart shows ReviewPrompt.
     */
    private var adReviewCount : Int = DEFAULT_INT

    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView

    private lateinit var tokenText : TextView
    private lateinit var rewardButton : Button

    /**
     * Holds the currently loaded ad; null means nothing is ready to show.
     */
    @JvmField var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that the next onStart starts one more load.
     */
    private var adLoadFailed = false

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Keeps a reference to the activity for the spinner listener, where plain this would mean the
     * listener object.
     */
    private val self = this
    /**
     * Used both as the spinner's starting position and as the value LotteryHelper compares the
     * picked position against.
     */
    private val spinnerSelection = 108
    private val layoutId = R.layout.minnesotadaily3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // Must be assigned before any load callback runs, because both callback branches toggle
        // this button.
        rewardButton = this.findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner : Spinner = findViewById(R.id.spinner)

        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter
            .createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Makes the spinner open on this game's own entry.
        spinner.setSelection(spinnerSelection)

        // data is stored here
        val tokenCount : SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        // Zero tokens on first run, so play only shows the toast until tokens are bought or
        // earned.
        tokens = tokenCount.getInt("INT_KEY", DEFAULT_INT)
        adReviewCount = tokenCount.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)

        // tokenText is looked up just above; getTokenText would throw if it were called before
        // that assignment.
        getTokenText().text = String.format(getString(R.string.token_string), tokens)

    }

    companion object {
        private const val DEFAULT_INT : Int = 0

        /**
         * Shared by both purchase outcomes: adds i to the live count, refreshes the label and
         * persists the new total. For example, 3 tokens plus a 25 purchase shows and stores 28.
         */
        private fun addTokens(daily: MinnesotaDaily3, i: Int) {
            val editor : SharedPreferences.Editor = daily.getSharedPreferences("tokenCount",
                Context.MODE_PRIVATE).edit()
            daily.tokens += i
            daily.getTokenText().text = String.format(daily.getString(R.string.token_string), daily.tokens)
            editor.putInt("INT_KEY", daily.tokens)
            // apply writes asynchronously; the in-memory field is already updated, so the screen
            // does not wait for the disk.
            editor.apply()
        }
    }

    /**
     * Wired from the layout. It spends a token only when one is left, and it lowers the review
     * countdown in both branches.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            val d1 = BallSet3Sep(
                ball01View,
                ball02View,
                ball03View,
                50L
            )

            // The ten copies differ only in time, from 50 to 1600 ms, and all of them share the
            // same three views.
            val d2 = d1.copy(time = 100L)
            val d3 = d1.copy(time = 150L)
            val d4 = d1.copy(time = 200L)
            val d5 = d1.copy(time = 300L)
            val d6 = d1.copy(time = 400L)
            val d7 = d1.copy(time = 500L)
            val d8 = d1.copy(time = 800L)
            val d9= d1.copy(time = 1100L)
            val d10 = d1.copy(time = 1600L)

            AnimatorComposerPick3.animate(d1, d2, d3, d4, d5)
            AnimatorComposerPick3.animate(d6, d7, d8, d9, d10)

            val editor : SharedPreferences.Editor = getSharedPreferences("tokenCount",
                Context.MODE_PRIVATE).edit()
            // Deducted only after the animations are scheduled; this branch is reached only when
            // tokens is at least 1, so the count never goes below zero here.
            tokens -= 1 // decrease token
            getTokenText().text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
        else {
            Toast.makeText(this,R.string.toast_string,Toast.LENGTH_LONG).show()
        }
        // Runs whether or not a token was spent, so presses with no tokens also move the review
        // prompt closer.
        val editor: SharedPreferences.Editor = getSharedPreferences("tokenCount",
            Context.MODE_PRIVATE).edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Copied to a local so the null check and the show call see the same ad.
        val ad = rewardedAd
        if (ad != null) {
            ad.show(this, TokenRewardCallback(this, 2))
        } else {
            // With no ad ready, this press only starts a load; the user has to press again once
            // onAdLoaded has enabled the button.
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val builder = AdRequest.Builder()
        val request = builder.build()
        RewardedAd.load(this, adUnitId, request, MinnesotaDaily3Callback(this))
    }

    /**
     * Option 0 buys 10 tokens and option 1 buys 25, as DailyPurchaseCallback.onSuccess shows; any
     * other value completes the purchase but adds nothing.
     */
    fun purchaseTokens(i: Int) {
        // filled in by the offerings callback
        val productIdRef = Ref.ObjectRef<String>()
        // Starts non-null, so the !! read below cannot throw even when the offerings callback has
        // stored nothing yet.
        productIdRef.element = ""
        Qonversion.offerings(MinnesotaOfferingCallback(productIdRef, i, this))
        // Reads whatever the offerings callback has put into the ref by the time
        // Qonversion.offerings returns.
        val productId = productIdRef.element!!
        Qonversion.purchase(this, productId, DailyPurchaseCallback(i, this, this))
    }

    fun btnBuyClicked10(v: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(v: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current in-memory count is the fallback, so a missing key keeps the field as it is
        // while a stored value overrides it.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // The flag is cleared before loading, so a failed retry sets it again and the next onStart
        // tries once more.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Checked on every start, so once the countdown passes below zero the prompt appears each
        // time the screen starts.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // Replaces any listener set by an earlier onStart, so only one listener is active at a
        // time.
        spinner.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        })
    }

    override fun onDestroy() {
        // Frees the player created in onCreate; the player must not be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent carrying the app name as subject and a store link made from
     * this package name.
     */
    fun shareAppLink(view: View) {
        val sendIntent : Intent = Intent()
        sendIntent.action = "android.intent.action.SEND"
        sendIntent.type = "text/plain"
        sendIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name))
        val sendString = "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=${getPackageName()}"
        // trimIndent drops the blank first line that the leading "\n" creates, so "\nMsg\n\nlink"
        // becomes "Msg\n\nlink", keeping the blank line before the link.
        sendIntent.putExtra("android.intent.extra.TEXT", sendString.trimIndent())
        val str : List<String> = listOf("com.whatsapp",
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
        val pm = this.packageManager
        // The chooser title and the listed package names are passed to ShareChooserFactory
        // together with the send intent.
        val shareIntent = ShareChooserFactory.createChooser(pm, sendIntent, getString(R.string.share_app_button_string), str)
        startActivity(shareIntent)
    }

    /**
     * Declared inner so that rewardedAd, rewardButton and adLoadFailed refer to the enclosing
     * activity's fields.
     */
    inner class MinnesotaDaily3Callback(
        private val minnesotaDaily3 : MinnesotaDaily3
    ) : RewardedAdLoadCallback() {
        /**
         * Disables the button and raises the retry flag, which onStart clears when it loads again.
         */
        override fun onAdFailedToLoad(err : LoadAdError) {
            rewardedAd = null
            rewardButton.isEnabled = false
            adLoadFailed = true
        }

        /**
         * Stores the ad, enables the button and attaches MinnesotaDaily3Listener built from the
         * activity passed in.
         */
        override fun onAdLoaded(o: RewardedAd) {
            val rv = o
            rewardedAd = rv
            rewardButton.isEnabled = true
            val ad : RewardedAd? = rewardedAd
            if (ad != null) {
                ad.setFullScreenContentCallback(MinnesotaDaily3Listener(minnesotaDaily3))
            }
        }
    }

    /**
     * Both activity and daily3 receive the same instance from purchaseTokens; one is used for
     * toasts, the other for resources and token updates.
     */
    inner class DailyPurchaseCallback(
        private val option : Int,
        private val activity : MinnesotaDaily3,
        private val daily3 : MinnesotaDaily3
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * The permissions map is not inspected; success alone decides, and only options 0 and 1
         * add tokens.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (option == 0) {
                Toast.makeText(activity, daily3.resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG).show()
                addTokens(daily3, 10)
            }
            if (option == 1) {
                Toast.makeText(activity, daily3.resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG).show()
                addTokens(daily3, 25)
            }
        }
    }

    fun getRewardButton() : Button {
        return rewardButton
    }

    fun getTokenText() : TextView {
        return tokenText
    }
}
