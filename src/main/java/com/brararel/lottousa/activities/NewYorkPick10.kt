/*
 * Runs the New York Pick 10 screen: a play with at least one token spends it and animates ten ball
 * views, and tokens come back through a rewarded ad or a purchase. The token count and a play
 * counter live both in fields and in the "tokenCount" preferences under INT_KEY and AD_REVIEW_KEY.
 * onCreate reads them, playButtonPressed and addTokens change the field, label and preference
 * together, and onStart reads the tokens again. Ads cycle through loadRewardedAd, whose load
 * callback enables the reward button, and NewYorkPick10Callback, which disables it and loads again
 * after a dismissal or a failed show.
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
import app.ball.TenBallSnapshot
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NewYorkPick10ProductCallback
import app.tokens.TokenBonusClickListener
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewYorkPick10 : AppCompatActivity() {
    /**
     * Public JVM field so the companion's addTokens and outside callbacks can change it directly;
     * it must stay equal to the INT_KEY preference and the label text.
     */
    @JvmField var tokens = 0
    /**
     * Drops by one on every play press, with or without tokens. From the default 11, the twelfth
     * press makes it -1, and from then on onStart shows the review prompt, because no shown code
     * resets it.
     */
    private var adReviewCount = 11
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared in onStart, which then retries the load.
     */
    private var adLoadFailed = false

    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Not private because addTokens writes it. Calling addTokens before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button

    // Ball views
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var ball07: TextView
    private lateinit var ball08: TextView
    private lateinit var ball09: TextView
    private lateinit var ball10: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Layout
        setContentView(R.layout.newyorkpick10)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Buttons
        rewardButton = findViewById(R.id.rewardButton)

        // Media
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Balls
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        ball07 = findViewById(R.id.Ball07)
        ball08 = findViewById(R.id.Ball08)
        ball09 = findViewById(R.id.Ball09)
        ball10 = findViewById(R.id.Ball10)

        // AdMob
        MobileAds.initialize(this)
        // The load is asynchronous, so the reward button's enabled state is set later by the load
        // callback, not here.
        loadRewardedAd()

        // Spinner
        val menuSpinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            menuSpinner.adapter = adapter
        }
        // Preselects position ZERO + 142, the same value onStart passes to LotteryHelper together
        // with the chosen position.
        menuSpinner.setSelection(ZERO + 142)

        // Restore prefs
        val prefsGet = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Missing keys fall back to 0 tokens and a review counter of 11, matching the field
        // defaults.
        tokens = prefsGet.getInt("INT_KEY", ZERO)
        adReviewCount = prefsGet.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // ---- Actions ----

    fun playButtonPressed(view: View) {
        // With zero tokens no balls change and only the toast is shown.
        if (tokens > ZERO) {
            mediaPlayer.start()
            // The base takes 50 as its last argument, and the nine copies below replace
            // delayMillis with 100 up to 1600, so the ten updates are staggered over time.
            val base = TenBallSnapshot(
                ball01, ball02, ball03, ball04, ball05,
                ball06, ball07, ball08, ball09, ball10,
                50
            )
            base.scheduleBallUpdate()
            base.copy(delayMillis = 100).scheduleBallUpdate()
            base.copy(delayMillis = 150).scheduleBallUpdate()
            base.copy(delayMillis = 200).scheduleBallUpdate()
            base.copy(delayMillis = 300).scheduleBallUpdate()
            base.copy(delayMillis = 400).scheduleBallUpdate()
            base.copy(delayMillis = 500).scheduleBallUpdate()
            base.copy(delayMillis = 800).scheduleBallUpdate()
            base.copy(delayMillis = 1100).scheduleBallUpdate()
            base.copy(delayMillis = 1600).scheduleBallUpdate()

            // deduct 1 token
            val edit = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The field and the label change at once, and apply() writes the preference in the
            // background.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            edit.putInt("INT_KEY", tokens)
            edit.apply()
        } else {
            Toast.makeText(
                this@NewYorkPick10,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        // Also decrement review counter
        val edit = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // This runs after both branches, so presses with no tokens also count toward the review
        // prompt.
        adReviewCount--
        edit.putInt("AD_REVIEW_KEY", adReviewCount)
        edit.apply()
    }

    fun rewardButtonPressed(view: View) {
        // With no ad loaded, a press only requests a new ad. The 3 is handed to
        // TokenBonusClickListener as given.
        rewardedAd?.show(this, TokenBonusClickListener(this, 3))
            ?: loadRewardedAd()
    }

    fun loadRewardedAd() {
        val adUnitId = "ca-app-pub-0000000000000000/0000000000"
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this@NewYorkPick10,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load clears the ad and disables the button, then on the next start requests
                // another ad.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // The button stays disabled until a later onAdLoaded enables it again.
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd1: RewardedAd) {
                    this@NewYorkPick10.rewardedAd = rewardedAd1
                    rewardButton.setEnabled(true)
                    // The field is set above first, so the safe call here reaches the ad that was
                    // just loaded.
                    rewardedAd?.setFullScreenContentCallback(NewYorkPick10Callback(this@NewYorkPick10))
                }
            })
    }

    @Suppress("SameParameterValue")
    private class PurchaseCallback(
        private val purchaseIndex: Int,
        private val activity: NewYorkPick10
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only indices 0 and 1 credit tokens (10 and 25). Any other index succeeds silently.
            if (purchaseIndex == 0) {
                Toast.makeText(activity, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (purchaseIndex == 1) {
                Toast.makeText(activity, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewYorkPick10Callback(private val activity: NewYorkPick10) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabling before reloading keeps the button off while no ad is ready; onAdLoaded
            // turns it back on.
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

    fun purchaseTokens(index: Int) {
        // A mutable holder is passed to NewYorkPick10ProductCallback so the callback can write the
        // product id. purchase reads element at the moment it is called.
        val productId = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(NewYorkPick10ProductCallback(productId, index, this))
        Qonversion.purchase(this, productId.element, PurchaseCallback(index, this))
    }

    /**
     * Index 0 maps to the 10-token pack in PurchaseCallback.
     */
    fun btnBuyClicked10(view: View) = purchaseTokens(0)

    /**
     * Index 1 maps to the 25-token pack in PurchaseCallback.
     */
    fun btnBuyClicked25(view: View) = purchaseTokens(1)

    override fun onStart() {
        super.onStart()
        // The current field is the default, so a missing key leaves the count unchanged while a
        // stored value replaces it, for example one written by addTokens.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // The flag is cleared before reloading, so one failure triggers exactly one retry per
        // start. A new failure sets it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Show the review prompt once the play counter drops below zero
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        // Spinner switching
        val menuSpinner: Spinner = findViewById(R.id.spinner)
        // The listener is replaced on every start. Each selection passes the position to
        // LotteryHelper together with this screen's fixed position.
        menuSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, ZERO + 142, this@NewYorkPick10)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) = Unit
        }
    }

    override fun onDestroy() {
        // mediaPlayer is created in onCreate and released here before super, so it is not used
        // after this point.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sendIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent removes a blank first line, so the leading "\n" is dropped. The text
            // becomes the share message, one empty line, then the store link built from
            // packageName.
            putExtra(
                Intent.EXTRA_TEXT,
                (
                    "\n" +
                        getString(R.string.share_message) +
                        "\n\n" +
                        "https://play.google.com/store/apps/details?id=" + packageName
                    ).trimIndent()
            )
        }

        // These are the package names handed to ShareChooserFactory, which builds the chooser
        // intent from packageManager and sendIntent.
        val openIn = listOf(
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
            "com.google.android.gm",
        )
        val intentList = ShareChooserFactory.createChooser(
            packageManager, sendIntent, getString(R.string.share_app_button_string), openIn
        )
        startActivity(intentList)
    }

    companion object {
        private const val ZERO = 0

        /**
         * Exposed as static for Java callers. It updates the field, the label and the INT_KEY
         * preference in the same order as playButtonPressed, so all three agree. For example, 2
         * tokens plus a 25-token purchase shows and stores 27.
         */
        @JvmStatic
        fun addTokens(pick10: NewYorkPick10, tokensToAdd: Int) {
            val prefs = pick10.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val edit = prefs.edit()
            pick10.tokens += tokensToAdd
            pick10.tokenText.text = pick10.getString(R.string.token_string).format(pick10.tokens)
            edit.putInt("INT_KEY", pick10.tokens)
            edit.apply()
        }
    }
}
