/*
 * Runs a pick-four draw screen: a play with tokens left sounds a chime, animates four ball views
 * and uses up one token. The tokens field and tokenText mirror the INT_KEY preference in
 * "tokenCount"; onCreate and onStart load it, and playButtonPressed and addTokens save it. Extra
 * tokens come from a rewarded ad or a Qonversion purchase of 10 or 25. The ad callbacks enable and
 * disable rewardButton and start the next load. A counter saved under AD_REVIEW_KEY shows a review
 * prompt on start once it goes negative, and the spinner listener set in onStart passes picks to
 * LotteryHelper.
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
import app.animation.AnimationRunner
import app.ball.BallSet4
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.tokens.LottoTokenRewardDispatcher
import app.tokens.WisconsinPick4ProductCallback

class WisconsinPick4 : AppCompatActivity() {

    /**
     * Working copy of the stored count. Each write here goes to INT_KEY in the same edit, and
     * every onStart reloads it from storage.
     */
    @JvmField var tokens = 0
    /**
     * Falls by one on each play press, starting from 11 by default: after twelve presses it is -1,
     * and the following onStart shows the review prompt.
     */
    private var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Only a failed load sets this. onStart resets it and loads again, so each start retries at
     * most once.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Refers to the activity from inside anonymous objects, where this would mean the object
     * itself.
     */
    private val owner = this

    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var firstBall: TextView
    private lateinit var secondBall: TextView
    private lateinit var thirdBall: TextView
    private lateinit var fourthBall: TextView

    /**
     * Spinner position picked at creation; LotteryHelper gets it together with each position the
     * user chooses.
     */
    private val defaultSelection = 224
    private val layoutRes: Int = R.layout.wisconsinpick4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutRes)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // One player serves all plays and is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        firstBall  = findViewById(R.id.Ball01)
        secondBall = findViewById(R.id.Ball02)
        thirdBall  = findViewById(R.id.Ball03)
        fourthBall = findViewById(R.id.Ball04)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
            .also { adapter ->
                adapter.setDropDownViewResource(R.layout.spinner_list)
                spinner.adapter = adapter
                // The selection listener is attached only in onStart, so this position is set
                // before any listener exists.
                spinner.setSelection(defaultSelection)
            }

        getSharedPreferences("tokenCount", Context.MODE_PRIVATE).run {
            // Without stored keys, the count starts at NO_SELECTION (0) and the review counter
            // starts at 11.
            tokens        = getInt("INT_KEY", NO_SELECTION)
            adReviewCount = getInt("AD_REVIEW_KEY", 11)
        }

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // All ten sets share the four balls and differ only in time. t1 to t5 (50 to 300) run
            // in one animate call, and t6 to t10 (400 to 1600) run in a second.
            val t1 = BallSet4(firstBall, secondBall, thirdBall, fourthBall, 50)
            val t2 = t1.copy(time = 100)
            val t3 = t1.copy(time = 150)
            val t4 = t1.copy(time = 200)
            val t5 = t1.copy(time = 300)

            val t6  = t1.copy(time = 400)
            val t7  = t1.copy(time = 500)
            val t8  = t1.copy(time = 800)
            val t9  = t1.copy(time = 1100)
            val t10 = t1.copy(time = 1600)

            AnimationRunner.animate(t1, t2, t3, t4, t5)
            AnimationRunner.animate(t6, t7, t8, t9, t10)

            // Decrements the field, refreshes the label and stores the new count in one block;
            // apply() saves without blocking.
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit().apply {
                tokens--
                tokenText.text = getString(R.string.token_string).format(tokens)
                putInt("INT_KEY", tokens)
                apply()
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Also runs when the toast refuses a play, so refused presses count toward the review
        // prompt too.
        getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit().apply {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }

    fun rewardButtonPressed(view: View) {
        // A held ad is shown with a dispatcher given this screen and 5; with none held, the tap
        // starts a load. Because the ad is cleared once shown, a single ad cannot be shown twice.
        rewardedAd?.let { ad ->
            ad.show(this@WisconsinPick4, LottoTokenRewardDispatcher(this@WisconsinPick4, 5))
        } ?: loadRewardedAd()
    }

    private fun loadRewardedAd() {
        RewardedAd.load(this, adUnitId, AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                // The button is disabled and another load is requested on the next start. Only
                // onAdLoaded enables the button again.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
                // Only a successful load turns the button on. The attached content callback turns
                // it off and loads again after dismissal or a failure to show.
                override fun onAdLoaded(newAd: RewardedAd) {
                    rewardedAd = newAd
                    rewardButton.isEnabled = true
                    rewardedAd?.apply {
                        fullScreenContentCallback = RewardAdContentCallbackPick4(this@WisconsinPick4)
                    }
                }
            })
    }

    /**
     * Index 0 means 10 tokens and 1 means 25, matching TokenPurchaseCallback.
     * WisconsinPick4ProductCallback can set productId.element through the Ref, and purchase reads
     * element right after offerings returns; !! throws if it is null then.
     */
    private fun purchaseTokens(which: Int) {
        // Holds the product id shared with the offerings callback
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(WisconsinPick4ProductCallback(productId, which, this@WisconsinPick4))
        Qonversion.purchase(this, productId.element!!, TokenPurchaseCallback(which, this@WisconsinPick4, this@WisconsinPick4))
    }

    fun btnBuyClicked10(view: View) = purchaseTokens(0)
    fun btnBuyClicked25(view: View) = purchaseTokens(1)

    override fun onStart() {
        super.onStart()
        // Reloads the count, which may have changed while the screen was stopped; the current
        // field value is the fallback when the key is missing.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The counter is never reset here, so every start after it goes negative shows the prompt.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, itemPosition: Int, itemId: Long) {
                    LotteryHelper.launchLotteryActivity(itemPosition, defaultSelection, owner)
                }
                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text share: the subject is the app name, and the text is the share message
     * plus a store link for packageName. trimIndent removes the leading newline, turning
     * "\nMsg\n\nlink" into "Msg\n\nlink". ShareChooserFactory then wraps it with a title and a
     * list of package names.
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
                packageManager,
                it,
                getString(R.string.share_app_button_string),
                mutableListOf(
                    "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
                    "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
                    "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
                    "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
                )
            )
            startActivity(intent)
        }
    }

    /**
     * Grants 10 tokens for index 0 and 25 for index 1, and ignores any other index; on error it
     * only shows the error text.
     */
    private class TokenPurchaseCallback(
        private val index: Int,
        private val activity: WisconsinPick4,
        private val owner: WisconsinPick4
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(activity,
                    owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(10)
            }
            if (index == 1) {
                Toast.makeText(activity,
                    owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(25)
            }
        }
    }

    /**
     * One edit raises the field, label and stored value together; for example, 7 tokens plus a
     * 10-token purchase saves 17.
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
    class RewardAdContentCallbackPick4(private val activity: WisconsinPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Once the reference is dropped, rewardButtonPressed loads a new ad instead of showing
         * this one again.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
