/*
 * Runs a three-ball Pick 3 number screen where each play costs one token, and a rewarded ad or one
 * of two in-app purchases adds tokens back. A play press starts a sound and ten timed ball
 * animations, then spends one token and saves the new count. The token and review counters live in
 * the private SharedPreferences file "tokenCount" under INT_KEY and AD_REVIEW_KEY. onCreate loads
 * both counters and onStart re-reads the tokens, while every change is written back at once. The
 * rewarded ad is requested in onCreate, enables the reward button only once it has loaded, and
 * IdahoPick3Listener requests a new one after each showing.
 */
package com.brararel.lottousa.activities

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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IdahoPick3ProductCallback
import app.tokens.MixedGameTokenAward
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Idaho Pick 3 lottery generator: plays cost tokens, purchase or ad reward refills tokens.
 */
class IdahoPick3 : AppCompatActivity() {

    /**
     * Changed by play presses and addTokens, and each change is written to INT_KEY straight away,
     * so the field and the saved value stay equal.
     */
    @JvmField var tokens = initialCount
    /**
     * Counts down by one on every play press, whether or not a token was spent; onStart shows
     * ReviewPrompt once it is below zero.
     */
    private var adReviewCount = 0
    /**
     * Holds an ad only between a successful load and its showing; when it is null,
     * rewardButtonPressed requests a new ad instead of showing one.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart retries once; it is cleared before that retry
     * starts.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    /**
     * Lets the anonymous spinner and ad callbacks pass the activity itself, where this would mean
     * the callback object.
     */
    private val self = this
    /**
     * This screen's position in the spinner list: it is selected in onCreate and passed to
     * LotteryHelper with every selection.
     */
    private val spinnerSelection = 52

    private val layoutId = R.layout.idahopick3
    override fun onStart() {
        super.onStart()
        // Falls back to the current field, so a count saved to the file while the activity was
        // stopped replaces the in-memory one.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // Gives a failed request one more try each time the screen comes back into view.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // With the default of 11, the twelfth play press brings the count to -1, so the prompt
        // appears on the following start.
        if (adReviewCount < 0) ReviewPrompt(this).show()
        val spinner: Spinner = findViewById(R.id.spinner)
        // Each selection hands the chosen position, this screen's own position and the activity to
        // LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Assigned before loadRewardedAd runs, because both load callbacks set this button's
        // enabled state.
        rewardButton = findViewById<Button?>(R.id.rewardButton) as Button
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById<TextView>(R.id.Ball01)
        ball02 = findViewById<TextView>(R.id.Ball02)
        ball03 = findViewById<TextView>(R.id.Ball03)

        // The Mobile Ads SDK is initialized before the first rewarded-ad request is made.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)
        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With no saved value the count starts at initialCount, 0, so play presses only show the
        // toast until tokens are bought or earned.
        val previousTokenCount = sp.getInt("INT_KEY", initialCount)
        tokens = previousTokenCount
        val previousAdReviewCount = sp.getInt("AD_REVIEW_KEY", 11)
        adReviewCount = previousAdReviewCount

        // Must be assigned here because onStart, which runs after onCreate, writes to it straight
        // away.
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        // A play needs at least one token; with zero, only the toast is shown and nothing is
        // spent.
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten copies of one ball set that differ only in time: 50, 100, 150, 200 and 300 go to
            // the first animate call, and 400, 500, 800, 1100 and 1600 go to the second.
            val baseBallset = BallSet3Sep(ball01, ball02, ball03, 50)
            val quarterBallset = baseBallset.copy(time = 100)
            val halfBallset = baseBallset.copy(time = 150)
            val threequarterBallset = baseBallset.copy(time = 200)
            var ninequarterBallset = baseBallset.copy(time = 300)
            var fullBallset = baseBallset.copy(time = 400)
            var fullBallset1 = baseBallset.copy(time = 500)
            var fullBallset11 = baseBallset.copy(time = 800)
            var fullBallset111 = baseBallset.copy(time = 1100)
            var fullBallset1111 = baseBallset.copy(time = 1600)
                AnimatorComposerPick3.animate(
                    baseBallset,
                    quarterBallset,
                    halfBallset,
                    threequarterBallset,
                    ninequarterBallset
                )
                AnimatorComposerPick3.animate(
                    fullBallset,
                    fullBallset1,
                    fullBallset11,
                    fullBallset111,
                    fullBallset1111
                )
            val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val edit = sp.edit()
            // Spent after the animations are started; for example, 3 tokens become 2, which is
            // shown and then saved under INT_KEY.
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            edit.putInt("INT_KEY", tokens).apply()
        }
        else{
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs on both branches, so every press, even one without tokens, moves the review prompt
        // one step closer.
        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val edit = sp.edit()
            adReviewCount -= 1
            edit.putInt("AD_REVIEW_KEY", adReviewCount).apply()
    }

    /**
     * show returns Unit, so the elvis branch runs only when no ad is loaded; in that case the
     * press requests an ad and shows nothing.
     */
    fun rewardButtonPressed(view: View) {
        (rewardedAd)?.show(
            this,
            MixedGameTokenAward(this, 1))
        ?: loadRewardedAd()
    }

    /**
     * Returns at once; the callback arrives later and either stores the ad, enables the button and
     * attaches IdahoPick3Listener, or clears the ad, disables the button and marks a retry for
     * onStart.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // A failed request is tried again on the next start. The button stays disabled until a
                // load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.fullScreenContentCallback = IdahoPick3Listener(self)
                }
            })

    }


    /**
     * productIndex 0 stands for the 10-token product and 1 for the 25-token product, matching what
     * TokenPurchaseCallback credits.
     */
    fun purchaseTokens(productIndex: Int) {
        // Shared holder so the offerings callback can set the product id
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(IdahoPick3ProductCallback(productId, productIndex, self))
        Qonversion.purchase(
            this, productId.element!!,
            TokenPurchaseCallback(productIndex, self, self)
        )
    }

    /**
     * activity and pick receive the same instance; on success, index 0 credits 10 tokens, index 1
     * credits 25, and any other index credits nothing, while errors show the SDK's description in
     * a toast.
     */
    private class TokenPurchaseCallback(
        private val productIndex: Int,
        private val activity: IdahoPick3,
        private val pick: IdahoPick3
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                IdahoPick3.addTokens(pick, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                IdahoPick3.addTokens(pick, 25)
            }
        }
    }
    /**
     * Index 0, which TokenPurchaseCallback credits with 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1, which TokenPurchaseCallback credits with 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    companion object {
        const val initialCount: Int = 0
        /**
         * Runs inside pick.run, so the preferences, tokens and tokenText all belong to that
         * activity; for example, 2 tokens plus a 25-token purchase become 27, which is shown and
         * saved under INT_KEY.
         */
        private fun addTokens(pick: IdahoPick3, int: Int) {
            pick.run {
                var sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
                var edit = sp.edit()
                tokens += int
                tokenText.text = getString(R.string.token_string).format(tokens)
                edit.putInt("INT_KEY", tokens)
                edit.apply()
            }
        }
    }

    /**
     * Builds a plain-text send intent whose subject is the app name and whose body is the share
     * message, a blank line and the store link for this packageName.
     */
    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line that the leading newline creates, and it also
        // removes any indent that all lines share.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            (
                "\n"
                        + getString(R.string.share_message)
                        + "\n\n"
                        + "https://play.google.com/store/apps/details?id="
                        + packageName
            ).trimIndent()
        )

        // This fixed list of package names is passed, together with the intent and the chooser
        // title, to ShareChooserFactory, and the result is started.
        val excludedPackages = (
            arrayOf(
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
        ).asList()
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), excludedPackages))
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IdahoPick3Listener(private val activity: IdahoPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the ad here means a press made before the reload finishes requests a new ad
            // rather than trying to show the used one again.
            activity.rewardedAd = null
        }
    }
}
