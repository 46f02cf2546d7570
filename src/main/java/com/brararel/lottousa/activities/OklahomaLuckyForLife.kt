/*
 * Runs a lottery screen where each play spends one token, and tokens come back from a rewarded ad
 * or from buying a pack through Qonversion. The token balance and a review countdown are kept in
 * the "tokenCount" SharedPreferences file under INT_KEY and AD_REVIEW_KEY. They are read in
 * onCreate, and the balance is read again in onStart. Each change to either value is written
 * straight back. A rewarded ad is requested once the views are bound, its full-screen callback
 * requests the next one after each showing, and a failed load is retried on the next onStart. The
 * spinner hands other game choices to LotteryHelper, with spinnerSelection marking this screen's
 * own entry.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import app.ball.LuckyForLifeBalls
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
import app.tokens.OklahomaLuckyForLifeProductIdCallback
import app.tokens.TokenBonusTask2
import app.tokens.DisposeUtil
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OklahomaLuckyForLife : AppCompatActivity() {

    /**
     * Kept so anonymous listeners and nested callbacks can pass the activity itself instead of
     * their own this.
     */
    private val activity = this
    @JvmField var tokens = 0
    /**
     * Loaded in onCreate with a default of 11 and lowered on every play press. On a fresh install,
     * 12 presses take it from 11 to -1, and the next onStart then shows the review prompt.
     */
    var adReviewCounter = 0
    /**
     * Position of this screen in R.array.lotto_choices. It is used to preselect the spinner and is
     * also passed to LotteryHelper with each selection.
     */
    private val spinnerSelection = 160
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Non-null only while a loaded ad has not yet been shown. It is set in onAdLoaded and cleared
     * both on a load failure and once the ad is shown.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that onStart retries. It is cleared before the retry, so each start
     * issues at most one extra request.
     */
    private var adLoadFailed = false
    private val adUnitId = "YOUR_REWARDED_AD_UNIT_ID"
    /**
     * Bound in onCreate; the same six views go into every ball set built in playButtonPressed.
     */
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView
    lateinit var ball04: TextView
    lateinit var ball05: TextView
    lateinit var ball06: TextView

    /**
     * rewardButton is bound before loadRewardedAd starts, because the load callbacks enable or
     * disable it. The ball views are bound before any play can use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)

        // One player per activity, released in onDestroy; each paid play restarts it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // Preselects this screen's own game. The selection listener is only attached later, in
        // onStart.
        spinner.setSelection(spinnerSelection)

        val preferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With no stored value the balance starts at defaultTokenCount (0), so plays are refused
        // until tokens are earned or bought.
        tokens = preferences.getInt("INT_KEY", defaultTokenCount)
        adReviewCounter = preferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Spends one token only when the balance is positive; otherwise it only shows the toast. The
     * review countdown drops on both paths.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // Ten sets share the same six views and differ only in delay: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600. They are handed to DisposeUtil.releaseAll in two
            // groups of five.
            val ballSet1 = LuckyForLifeBalls(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                50
            )
            val ballSet2 = ballSet1.copy(delay = 100)
            val ballSet3 = ballSet1.copy(delay = 150)
            val ballSet4 = ballSet1.copy(delay = 200)
            val ballSet5 = ballSet1.copy(delay = 300)

            val ballSet6 = ballSet1.copy(delay = 400)
            val ballSet7 = ballSet1.copy(delay = 500)
            val ballSet8 = ballSet1.copy(delay = 800)
            val ballSet9 = ballSet1.copy(delay = 1100)
            val ballSet10 = ballSet1.copy(delay = 1600)

            DisposeUtil.releaseAll(ballSet1, ballSet2, ballSet3, ballSet4, ballSet5)
            DisposeUtil.releaseAll(ballSet6, ballSet7, ballSet8, ballSet9, ballSet10)
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // The tokens > 0 guard means this path never takes the balance below 0. For example, a
            // balance of 1 becomes 0 and is saved, and the next press gets the toast.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            val toastText = R.string.toast_string
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show()
        }
        // Every press counts down towards the review prompt shown in onStart
        val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()

    }

    /**
     * With no ad held, a press only starts a new load, and the button becomes usable again when
     * onAdLoaded enables it. The reward listener is created with this activity and 3.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                TokenBonusTask2(this, 3)
            )
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Each call sends a new request. The callback is the only place rewardedAd gets a non-null
     * value.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the button stays disabled and a new load waits for the next start. The button is
            // enabled again only from onAdLoaded.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // This callback requests the next ad after the current one is dismissed or fails
                // to show.
                rewardedAd?.setFullScreenContentCallback(
                    OklahomaLuckyForLifeCallbackPlaceholder(activity)
                )
            }
        })
    }

    /**
     * Buy buttons pass 0 or 1. The same index goes to the offerings callback, together with the
     * productId holder, and to PurchaseCallback, which picks the amount to credit.
     */
    fun purchaseTokens(int: Int) {
        // Mutable holder handed to the offerings callback; the purchase call then reads its
        // element.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(
            OklahomaLuckyForLifeProductIdCallback(
                productId,
                int,
                activity
            )
        )

        Qonversion.purchase(
            this,
            productId.element,
            PurchaseCallback(
                int,
                this,
                this
            )
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Credits tokens after Qonversion reports success: index 0 adds 10 and index 1 adds 25. Any
     * other index shows no message and credits nothing, and the permissions map is not read.
     * purchaseTokens passes the same instance as activity and owner.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: OklahomaLuckyForLife,
        private val owner: OklahomaLuckyForLife) : QonversionPermissionsCallback {

        /**
         * A failed purchase only shows Qonversion's error description; the balance is not touched.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {

            if (productIndex == 0) {
                val message = owner.resources.getString(R.string.bought_10_tokens)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                addTokens(owner, 10)
            }
            if (productIndex == 1) {
                val message = owner.resources.getString(R.string.bought_25_tokens)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                addTokens(owner, 25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the saved balance on every start, so a value stored while the screen was
        // stopped is shown. If the key is absent, the in-memory balance is kept.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // adReviewCounter is not re-read here, so this checks the value counted down by this
        // instance since onCreate.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is replaced on each start. Every selection passes the chosen position and
        // this screen's own index to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(pos, spinnerSelection, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate; it cannot be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text through a chooser: the app name as subject, and the share message followed
     * by a store listing address built from packageName. ShareChooserFactory receives a fixed list
     * of package names to put first.
     */
    fun shareAppLink(view: View) {

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the leading blank line, so the text starts with the share message and
        // the address follows after one empty line.
        val shareMessage = """
${getString(R.string.share_message)}

https://play.google.com/store/apps/details?id=$packageName""".trimIndent()
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            shareMessage
        )

        val priorityPackages = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm")
        startActivity(
            ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), priorityPackages)
        )
    }
    /**
     * Public so the nested callbacks and addTokens can reach them. Both are lateinit and set in
     * onCreate, so reading them earlier throws.
     */
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    companion object {
        private const val defaultTokenCount = 0

        @SuppressLint("SetTextI18n")
        fun addTokens(owner: OklahomaLuckyForLife, value: Int) {
            val preferences = owner.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = preferences.edit()
            owner.tokens += value
            owner.tokenText.text = String.format(owner.getString(R.string.token_string), owner.tokens)
            editor.putInt("INT_KEY", owner.tokens)
            editor.apply()
        }
    }

    /**
     * A property initialiser, so it is set when the instance is built, before onCreate passes it
     * to setContentView.
     */
    private val layoutId = R.layout.oklahomaluckyforlife

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OklahomaLuckyForLifeCallbackPlaceholder(private val activity: OklahomaLuckyForLife) : FullScreenContentCallback() {
        /**
         * The button stays disabled until the new load reaches onAdLoaded.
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
            activity.rewardedAd = null
        }
    }
}
