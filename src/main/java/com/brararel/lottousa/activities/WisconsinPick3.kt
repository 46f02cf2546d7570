/*
 * Runs a pick-three draw screen where each play spends one stored token, plays a sound and
 * animates three ball views. The token count lives in the "tokenCount" preferences under INT_KEY,
 * and the tokens field and tokenText mirror it; onCreate and onStart read it, and
 * playButtonPressed and addTokens write it. Tokens come from a rewarded ad or from Qonversion
 * purchases of 10 or 25. The ad's load and content callbacks switch rewardButton on and off and
 * chain the next load. A play counter under AD_REVIEW_KEY brings up a review prompt on start once
 * it falls below zero.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.tokens.TokenBonusListener5
import app.tokens.WisconsinPick3ProductCallback

class WisconsinPick3 : AppCompatActivity() {

    /**
     * In-memory copy of the INT_KEY preference: each change here is written back in the same edit
     * block, and onStart overwrites it from storage.
     */
    @JvmField var tokens = 0
    /**
     * Counts plays down from a default of 11, so the twelfth press takes it to -1 and the next
     * onStart shows the review prompt.
     */
    private var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart clears it and retries, so each start makes at most one
     * retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private val owner = this

    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var firstBall: TextView
    private lateinit var secondBall: TextView
    private lateinit var thirdBall: TextView

    /**
     * Spinner position selected at creation, and passed to LotteryHelper along with every later
     * selection.
     */
    private val defaultSelection = 225
    private val layoutRes: Int = R.layout.wisconsinpick3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        firstBall = findViewById(R.id.Ball01)
        secondBall = findViewById(R.id.Ball02)
        thirdBall = findViewById(R.id.Ball03)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
            .also { adapter ->
                adapter.setDropDownViewResource(R.layout.spinner_list)
                spinner.adapter = adapter
                spinner.setSelection(defaultSelection)
            }

        getSharedPreferences("tokenCount", Context.MODE_PRIVATE).run {
            // On a first run no key is stored, so tokens start at NO_SELECTION (0) and the review
            // counter starts at 11.
            tokens = getInt("INT_KEY", NO_SELECTION)
            adReviewCount = getInt("AD_REVIEW_KEY", 11)
        }

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // The ten copies share the three balls and differ only in time: 50, 100, 150, 200 and
            // 300 go to the first animate call, and 400, 500, 800, 1100 and 1600 go to the second.
            val firstAnim  = BallSet3Sep(firstBall, secondBall, thirdBall, 50)
            val secondAnim = firstAnim.copy(time = 100)
            val thirdAnim  = firstAnim.copy(time = 150)
            val fourthAnim = firstAnim.copy(time = 200)
            val fifthAnim  = firstAnim.copy(time = 300)

            val sixthAnim    = firstAnim.copy(time = 400)
            val seventhAnim  = firstAnim.copy(time = 500)
            val eighthAnim   = firstAnim.copy(time = 800)
            val ninthAnim    = firstAnim.copy(time = 1100)
            val tenthAnim    = firstAnim.copy(time = 1600)

            AnimatorComposerPick3.animate(firstAnim, secondAnim, thirdAnim, fourthAnim, fifthAnim)
            AnimatorComposerPick3.animate(sixthAnim, seventhAnim, eighthAnim, ninthAnim, tenthAnim)

            // The field, the label and the stored value change together, so a restart shows the
            // same count; apply() writes in the background.
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit().apply {
                tokens--
                tokenText.text = getString(R.string.token_string).format(tokens)
                putInt("INT_KEY", tokens)
                apply()
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs on every press, including presses refused for lack of tokens, so those also bring
        // the review prompt closer.
        getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit().apply {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }

    /**
     * Shows a held ad with a listener given this screen and 5. With no ad held, the tap only
     * requests a load. The content callback clears rewardedAd once the ad is shown, so each ad is
     * shown at most once.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.apply {
            show(this@WisconsinPick3, TokenBonusListener5(this@WisconsinPick3, 5))
        } ?: loadRewardedAd()
    }

    private fun loadRewardedAd() {
        RewardedAd.load(this, adUnitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            // The button stays disabled until a later load succeeds, and a new load waits for the
            // next start.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            override fun onAdLoaded(newAd: RewardedAd) {
                // Holding an ad enables the button, and the content callback attached here turns
                // it off again and reloads once the ad is dismissed or fails to show.
                rewardedAd = newAd
                rewardButton.isEnabled = true
                rewardedAd?.apply {
                    fullScreenContentCallback = RewardAdContentCallbackPick3(owner)
                }
            }
        })
    }

    /**
     * which 0 buys 10 tokens and 1 buys 25, as TokenPurchaseCallback maps them. The Ref lets
     * WisconsinPick3ProductCallback write a value this method reads, and purchase is called
     * straight after offerings with whatever element holds at that moment.
     */
    private fun purchaseTokens(which: Int) {
        // Holds the product id shared with the offerings callback
        val prodId = Ref.ObjectRef<String?>()
        prodId.element = ""
        Qonversion.offerings(WisconsinPick3ProductCallback(prodId, which, this@WisconsinPick3))
        Qonversion.purchase(this, prodId.element!!,
            TokenPurchaseCallback(which, this@WisconsinPick3, this@WisconsinPick3))
    }

    fun btnBuyClicked10(view: View) = purchaseTokens(0)
    fun btnBuyClicked25(view: View) = purchaseTokens(1)

    override fun onStart() {
        super.onStart()
        // Rereads storage in case the count changed while the screen was stopped, and keeps the
        // field's value when the key is absent.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing here resets the counter, so once it is below zero the prompt appears on every
        // start.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                    LotteryHelper.launchLotteryActivity(pos, defaultSelection, owner)
                }
                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Shares plain text with the app name as the subject, and the share message followed by a
     * store link built from packageName. trimIndent drops the leading blank line, so
     * "\nMsg\n\nlink" becomes "Msg\n\nlink". The chooser is built from the package manager, this
     * intent, a title and a list of package names.
     */
    fun shareAppLink(view: View) {
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT,
                (
                    "\n" + getString(R.string.share_message) + "\n\n" +
                            "https://play.google.com/store/apps/details?id=" + packageName
                ).trimIndent()
            )
        }.also {
            val intent = ShareChooserFactory.createChooser(
                getPackageManager(),
                it,
                getString(R.string.share_app_button_string),
                mutableListOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
                    "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
                    "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
                    "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
            )
            startActivity(intent)
        }
    }

    /**
     * Handles the purchase result for index 0 or 1; any other index neither shows a message nor
     * adds tokens. purchaseTokens passes this screen as both activity and owner.
     */
    private class TokenPurchaseCallback(
        private val index: Int,
        private val activity: WisconsinPick3,
        private val owner: WisconsinPick3
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(activity,
                    owner.getResources().getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(10)
            }
            if (index == 1) {
                Toast.makeText(activity,
                    owner.getResources().getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(25)
            }
        }
    }

    /**
     * Adds tokens in one edit, the same way a play subtracts one; for example, 3 tokens plus a
     * 25-token purchase stores 28.
     */
    private fun addTokens(tokenAmount: Int) {
        getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit().apply {
            tokens += tokenAmount
            tokenText.text = getString(R.string.token_string).format(tokens)
            putInt("INT_KEY", tokens)
            apply()
        }
    }

    companion object {
        const val NO_SELECTION = 0
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class RewardAdContentCallbackPick3(private val activity: WisconsinPick3) : FullScreenContentCallback() {
        /**
         * The button stays off from dismissal until onAdLoaded of the new load turns it back on.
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
