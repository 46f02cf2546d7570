/*
 * Runs the five-ball lottery screen. A play press spends one stored token, plays a sound and
 * schedules ten Lotto547Balls copies at rising delays, while tokens are refilled by a rewarded ad
 * or a Qonversion purchase of 10 or 25. Tokens and a review countdown are kept in the private
 * "tokenCount" preferences file: they are read in onCreate, reread in onStart and persisted after
 * each change. Ad loading runs through a private inner callback that enables the reward button and
 * attaches MinnesotaGopher5Listener. That listener clears the shown ad and reloads once it is
 * dismissed or fails to show, so rewardedAd, the button state and loading stay in step.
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
import app.ball.Lotto547Balls
import app.tokens.MinnesotaGopher5ProductIdCallback
import app.tokens.TokenBonusTask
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MinnesotaGopher5 : AppCompatActivity() {
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Plays left, persisted under "INT_KEY". It is exposed as a JVM field so that objects holding
     * this activity can adjust it.
     */
    @JvmField var tokens: Int = DEFAULT_INT
    /**
     * Review countdown under "AD_REVIEW_KEY", starting at 11 on first run. Twelve play presses
     * bring it to -1, after which onStart shows ReviewPrompt.
     */
    private var adReviewCount: Int = DEFAULT_INT

    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView

    private lateinit var tokenText: TextView
    private lateinit var rewardButton: Button

    /**
     * Null whenever no ad is ready: after a failed load, and as soon as an ad starts showing.
     */
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Lets the anonymous spinner listener pass the activity itself to LotteryHelper.
     */
    private val self = this
    /**
     * Starting spinner position for this screen, also passed to LotteryHelper with each selection.
     */
    private val spinnerSelection = 105
    private val layoutId = R.layout.minnesotagopher5

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // Assigned before loadRewardedAd because both load outcomes and MinnesotaGopher5Listener
        // change its enabled state.
        rewardButton = this.findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner : Spinner = findViewById(R.id.spinner)

        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter
            .createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        // data is stored here
        val tokenCount: SharedPreferences =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        // With no stored value the count is zero, so play shows only the toast until tokens are
        // added.
        tokens = tokenCount.getInt("INT_KEY", DEFAULT_INT)
        adReviewCount = tokenCount.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)

        getTokenText().text = String.format(getString(R.string.token_string), tokens)
    }

    companion object {
        private const val DEFAULT_INT: Int = 0

        /**
         * Adds i to the count, refreshes the label and persists the total. For example, 0 tokens
         * plus a 10 purchase gives 10 both on screen and in preferences.
         */
        private fun addTokens(gopher: MinnesotaGopher5, i: Int) {
            val editor : SharedPreferences.Editor =
                gopher.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            gopher.tokens += i
            gopher.getTokenText().text = String.format(gopher.getString(R.string.token_string), gopher.tokens)
            editor.putInt("INT_KEY", gopher.tokens)
            editor.apply()
        }
    }

    /**
     * Spends one token only when some are left, and always lowers the review countdown.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            val lotto547B1 = Lotto547Balls(
                ball01View,
                ball02View,
                ball03View,
                ball04View,
                ball05View,
                50
            )
            // All ten copies share the five views and differ only in delayMillis, which runs from
            // 50 up to 1600.
            val lotto547B2 = lotto547B1.copy(delayMillis = 100)
            val lotto547B3 = lotto547B1.copy(delayMillis = 150)
            val lotto547B4 = lotto547B1.copy(delayMillis = 200)
            val lotto547B5 = lotto547B1.copy(delayMillis = 300)
            val lotto547B6 = lotto547B1.copy(delayMillis = 400)
            val lotto547B7 = lotto547B1.copy(delayMillis = 500)
            val lotto547B8 = lotto547B1.copy(delayMillis = 800)
            val lotto547B9= lotto547B1.copy(delayMillis = 1100)
            val lotto547B10 = lotto547B1.copy(delayMillis = 1600)

            // Each copy is scheduled separately, one for each delay value.
            lotto547B1.scheduleDraw()
            lotto547B2.scheduleDraw()
            lotto547B3.scheduleDraw()
            lotto547B4.scheduleDraw()
            lotto547B5.scheduleDraw()
            lotto547B6.scheduleDraw()
            lotto547B7.scheduleDraw()
            lotto547B8.scheduleDraw()
            lotto547B9.scheduleDraw()
            lotto547B10.scheduleDraw()

            val editor: SharedPreferences.Editor =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Reached only with at least one token, so the stored count never drops below zero
            // from this path.
            tokens -= 1 // decrease token
            getTokenText().text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string,Toast.LENGTH_LONG).show()
        }
        // Executes for empty-token presses too, so the review countdown keeps falling even when
        // nothing is played.
        val editor: SharedPreferences.Editor =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * If no ad is loaded, the press only requests one; showing happens on a later press after
     * onAdLoaded.
     */
    fun rewardButtonPressed(view: View) {
        val ad = rewardedAd
        if (ad != null) {
            ad.show(this, TokenBonusTask(this, 2))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val builder = AdRequest.Builder()
        val request = builder.build()
        RewardedAd.load(this, adUnitId, request, MinnesotaGopher5Callback(this))
    }

    /**
     * 0 selects the 10-token pack and 1 the 25-token pack, as GopherPurchaseCallback.onSuccess
     * shows.
     */
    fun purchaseTokens(i: Int) {
        // filled in by the offerings callback
        val productIdRef = Ref.ObjectRef<String>()
        // Non-null from the start so the !! read cannot fail.
        productIdRef.element = ""
        Qonversion.offerings(MinnesotaGopher5ProductIdCallback(productIdRef, i, this))
        // Takes the value the offerings callback has stored by the time offerings returns.
        val productId = productIdRef.element!!
        Qonversion.purchase(this, productId, GopherPurchaseCallback(i, this, this))

    }

    fun btnBuyClicked10(v: View) {
        purchaseTokens(0)
    }

    /**
     * Same flow as the 10-token button with option 1, which credits 25 tokens on success.
     */
    fun btnBuyClicked25(v: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Falls back to the field's own value when the key is absent, and otherwise refreshes from
        // preferences.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // A failed load leads to one retry per start; another failure sets the flag again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Shown on every start while the countdown stays below zero.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // A new listener is set on each onStart, replacing the previous one.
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
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text with the app name as subject and a store link built from this package name.
     */
    fun shareAppLink(view: View) {

        val sendIntent: Intent = Intent()
        sendIntent.action = "android.intent.action.SEND"
        sendIntent.type = "text/plain"
        sendIntent.putExtra("android.intent.extra.SUBJECT", getString(R.string.app_name))
        val sendString = "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=${getPackageName()}"
        // trimIndent removes the blank first line produced by the leading "\n", so the text starts
        // with the share message.
        sendIntent.putExtra("android.intent.extra.TEXT", sendString.trimIndent())

        val str: List<String> = listOf(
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

        val pm = this.packageManager
        val shareIntent = ShareChooserFactory.createChooser(
            pm, sendIntent, getString(R.string.share_app_button_string), str)
        startActivity(shareIntent)
    }

    /**
     * Inner, so its writes to rewardedAd, rewardButton and adLoadFailed reach the enclosing
     * activity.
     */
    private inner class MinnesotaGopher5Callback(
        private val minnesotaGopher5: MinnesotaGopher5
    ) : RewardedAdLoadCallback() {
        /**
         * Leaves the button disabled until onStart's retry, or a press, loads an ad.
         */
        override fun onAdFailedToLoad(err: LoadAdError) {
            rewardedAd = null
            rewardButton.isEnabled = false
            adLoadFailed = true
        }

        /**
         * Attaches the listener that reloads after the ad closes or fails to show.
         */
        override fun onAdLoaded(o: RewardedAd) {
            val rv = o
            rewardedAd = rv
            rewardButton.isEnabled = true
            val ad : RewardedAd? = rewardedAd
            if (ad != null) {
                ad.setFullScreenContentCallback(MinnesotaGopher5Listener(minnesotaGopher5))
            }
        }
    }

    /**
     * activity and gopher5 are the same instance when built in purchaseTokens.
     */
    private inner class GopherPurchaseCallback(
        private val option : Int,
        private val activity: MinnesotaGopher5,
        private val gopher5 : MinnesotaGopher5
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Only the option decides how many tokens are credited; the permissions map is ignored.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (option == 0) {
                Toast.makeText(activity, gopher5.resources.getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG).show()
                MinnesotaGopher5.addTokens(gopher5, 10)
            }
            // Checked separately from option 0; a value other than 0 or 1 only completes the
            // purchase.
            if (option == 1) {
                Toast.makeText(activity, gopher5.resources.getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG).show()
                MinnesotaGopher5.addTokens(gopher5, 25)
            }
        }
    }

    fun getRewardButton() : Button {
        return rewardButton
    }

    fun getTokenText() : TextView {
        return tokenText
    }

    /**
     * A nested class, so it reaches the activity's private fields through the instance passed in.
     */
    class MinnesotaGopher5Listener(private val activity: MinnesotaGopher5) : FullScreenContentCallback() {
        /**
         * Disables the button and loads a fresh ad, because a shown ad is not reused.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Handled like a dismissal: disable the button and reload.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the ad here makes rewardButtonPressed start a load rather than show the same ad
         * again.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
