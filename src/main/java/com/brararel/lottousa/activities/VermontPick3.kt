/*
 * A lottery screen that spends one stored token per play to run a ball animation with a sound,
 * refills tokens through rewarded ads and in-app purchases, and shares a store link. The balance
 * sits in the private "tokenCount" preferences under INT_KEY. onCreate and onStart read it, and
 * playButtonPressed and addTokens write it after each change, so VermontPick4, which uses the same
 * file and key, sees the same count. loadRewardedAd enables the reward button on success and
 * attaches VermontPick3Listener, which disables it and loads again after each ad. Purchases go
 * from purchaseTokens to VermontPick3PurchaseCallback to addTokens.
 */
package com.brararel.lottousa.activities

import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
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
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.tokens.FiveGameTokenAward
import app.tokens.VermontPick3ProductCallback
import kotlin.jvm.internal.Ref

class VermontPick3 : AppCompatActivity() {

    companion object {

        /**
         * Adds bonus to the in-memory count, refreshes the label and stores the sum: 3 tokens plus
         * a bonus of 10 shows and saves 13. It starts from the field, not the stored value, so it
         * relies on onCreate or onStart having loaded the balance, and on tokenText being bound in
         * onCreate.
         */
        fun addTokens(pick3: VermontPick3, bonus: Int) {
            val sharedPrefs: SharedPreferences = pick3.getSharedPreferences("tokenCount", 0)
            val editor: SharedPreferences.Editor = sharedPrefs.edit()
            pick3.tokens = pick3.tokens + bonus
            val tokenText = pick3.tokenText
            val tokenString = pick3.getString(R.string.token_string)
            val message = tokenString.format(pick3.tokens)
            tokenText.text = message
            editor.putInt("INT_KEY", pick3.tokens)
            editor.apply()
        }

        const val DEFAULT_INT: Int = 0
    }

    private lateinit var firstBall: TextView
    private lateinit var secondBall: TextView
    private lateinit var thirdBall: TextView
    @JvmField var tokens: Int = DEFAULT_INT
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: android.media.MediaPlayer
    private lateinit var rewardButton: Button
    /**
     * Holds an ad only from onAdLoaded until it is shown. While it is null, rewardButtonPressed
     * starts a load instead of showing an ad.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that onStart retries.
     */
    private var adLoadFailed = false
    /**
     * Countdown to the review prompt, loaded from AD_REVIEW_KEY in onCreate.
     */
    private var adReviewCounter = DEFAULT_INT
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Index in lotto_choices that the spinner preselects and that is handed to LotteryHelper with
     * each selection.
     */
    private val defaultSpinnerPosition = 205
    private val layoutResId = R.layout.vermontpick3
    /**
     * Inside the object expressions below, this means the callback object, so they use self to
     * reach the activity.
     */
    private val self: VermontPick3 = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Bound before loadRewardedAd because both load callbacks set its enabled state, and
        // reading a lateinit before assignment throws.
        rewardButton = findViewById(R.id.rewardButton)
        // One player per screen, released in onDestroy and restarted by each paid play.
        mediaPlayer = android.media.MediaPlayer.create(this, R.raw.success_sound)
        firstBall = findViewById(R.id.Ball01)
        secondBall = findViewById(R.id.Ball02)
        thirdBall = findViewById(R.id.Ball03)
        MobileAds.initialize(this)
        loadRewardedAd()

        val lottoSpinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        lottoSpinner.adapter = adapter
        // Preselects entry 205. The selection listener is attached only in onStart, after this
        // call.
        lottoSpinner.setSelection(defaultSpinnerPosition)
        val sharedPrefs: SharedPreferences = getSharedPreferences("tokenCount", 0)
        tokens = sharedPrefs.getInt("INT_KEY", 0)
        // The default is 11 on first run. With one decrement per press, the twelfth press takes it
        // to -1, and the next onStart shows the review prompt. Nothing here resets it.
        adReviewCounter = sharedPrefs.getInt("AD_REVIEW_KEY", 11)
        // Bound after the count is read. onStart and addTokens both need it set.
        tokenText = findViewById(R.id.token_text)
        val tokenString = getString(R.string.token_string)
        val message = tokenString.format(tokens)
        tokenText.text = message
    }

    /**
     * With a positive balance, plays the sound, starts the animation and spends one token, saving
     * it at once. With none, shows a toast instead. Either way the review countdown drops by one,
     * so presses with no tokens also count toward the prompt.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            // Same balls, each step starting after a longer delay
            val firstStep = BallSet3Sep(firstBall, secondBall, thirdBall, 50)
            // copy keeps the same three ball views and changes only time. The ten steps run from
            // 50 to 1600 and go to the animator in two calls of five.
            val secondStep = firstStep.copy(time = 100)
            val fourthStep = firstStep.copy(time = 150)
            val eighthStep = firstStep.copy(time = 200)
            val sixteenthStep = firstStep.copy(time = 300)
            val thirtySecondstep = firstStep.copy(time = 400)
            val sixtyFourStep = firstStep.copy(time = 500)
            val hundredAndTwentyEighthStep = firstStep.copy(time = 800)
            val twoHundredAndFirtySixStep = firstStep.copy(time = 1100)
            val legacyHundredAndFitiethStep = firstStep.copy(time = 1600)
            AnimatorComposerPick3.animate(firstStep, secondStep, fourthStep, eighthStep, sixteenthStep)
            AnimatorComposerPick3.animate(thirtySecondstep, sixtyFourStep, hundredAndTwentyEighthStep, twoHundredAndFirtySixStep, legacyHundredAndFitiethStep)
            val sharedPrefs: SharedPreferences = getSharedPreferences("tokenCount", 0)
            val editor: SharedPreferences.Editor = sharedPrefs.edit()
            // 1 token becomes 0 here and is stored, so the next press takes the toast branch.
            tokens--
            val tokenText = tokenText
            val tokenString = getString(R.string.token_string)
            val message = tokenString.format(tokens)
            tokenText.text = message
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        val sharedPrefs: SharedPreferences = getSharedPreferences("tokenCount", 0)
        val editor: SharedPreferences.Editor = sharedPrefs.edit()
        // Counted on every press, whatever the balance, and stored so it survives restarts.
        // onStart compares the field, not the stored value.
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    /**
     * Shows the loaded ad, with a FiveGameTokenAward built from this screen and 4 as the reward
     * listener. With no ad ready, the press only starts another load.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(
                self,
                FiveGameTokenAward(
                    self,
                    4
                )
            )
        } else loadRewardedAd()
    }

    /**
     * Each call builds a fresh request. The callbacks set rewardedAd and the button state that
     * rewardButtonPressed and onStart depend on.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Every failure disables the button and starts another load on the next start. The
                // button is enabled again only after a successful load.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Attaching the listener here means every ad that is shown is followed by a new
                // load.
                rewardedAd?.setFullScreenContentCallback(
                    VermontPick3Listener(
                        self
                    )
                )
            }
        })
    }

    /**
     * productIndex 0 and 1 come from the 10- and 25-token buttons. The index picks the product
     * and, in VermontPick3PurchaseCallback, the amount credited.
     */
    private fun purchaseTokens(productIndex: Int) {
        // The offerings callback fills in the product id
        var skuId = Ref.ObjectRef<String>()
        // The box starts non-null, so the !! read below cannot throw.
        skuId.element = ""
        Qonversion.offerings(VermontPick3ProductCallback(skuId, productIndex, self))
        // The callback gets this screen both as its toast context and as the screen to credit.
        Qonversion.purchase(self, skuId.element!!, VermontPick3PurchaseCallback(productIndex, self, self))
    }
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Rereads the shared balance, falling back to the in-memory count, so tokens spent or
        // bought on another screen using these preferences show on return.
        tokens = getSharedPreferences("tokenCount", 0).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            // Clearing the flag first limits this to one retry per start. A new failure sets it
            // again.
            adLoadFailed = false
            loadRewardedAd()
        }
        // Each play counts this down; below zero a review is requested
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }
        val lottoSpinner = findViewById<Spinner>(R.id.spinner)
        // Reattached on every start. Each selection passes the chosen position and this screen's
        // index to LotteryHelper.
        lottoSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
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

    fun shareAppLink(view: View) {
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line left by the leading newline, so "\nMsg\n\nURL"
        // becomes "Msg\n\nURL" and keeps the blank line before the link.
        val shareMessage = "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName
        emailIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())
        val excludedPackages = arrayOf(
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
        // The listed package names go to ShareChooserFactory as a list, together with the chooser
        // title.
        val packageList: List<String> = excludedPackages.asList()
        val pickerChooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            emailIntent,
            getString(R.string.share_app_button_string),
            packageList
        )
        startActivity(pickerChooserIntent)
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class VermontPick3Listener(private val activity: VermontPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Stays disabled until onAdLoaded enables it for the next ad.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing here means a press during or after the ad starts a new load rather than
            // showing the same ad again.
            activity.rewardedAd = null
        }
    }
}
