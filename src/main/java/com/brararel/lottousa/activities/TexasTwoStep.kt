/*
 * Runs one lottery screen where each press of play spends a token to animate five ball views, and
 * tokens come from rewarded ads or Qonversion purchases. The balance lives in the shared
 * preference file "tokenCount" under INT_KEY, with a review countdown under AD_REVIEW_KEY.
 * onCreate and onStart read that file, and each change writes it back; VermontGimme5 uses the same
 * file and keys, so both screens share one balance. A rewarded ad is requested on creation and
 * again after each dismissal or show failure, and a failed load is retried at the next onStart.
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
import app.ball.FiveBallPanel
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.TexasProductIdCallback
import app.tokens.TokenAwardCallbackTwo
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
import kotlin.jvm.internal.Ref

class TexasTwoStep : AppCompatActivity() {
    /**
     * Kept so code inside anonymous callbacks can pass the activity, where a bare this would mean
     * the callback object.
     */
    private val self = this 
    /**
     * Spinner position selected in onCreate, and passed to LotteryHelper with every later
     * selection.
     */
    private val defaultSpinnerIndex = 197 
    private val layoutId = R.layout.texastwostep

    lateinit var Ball01 : TextView
    lateinit var Ball02 : TextView
    lateinit var Ball03 : TextView
    lateinit var Ball04 : TextView
    lateinit var Ball05 : TextView
    lateinit var tokenText: TextView
    lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    /**
     * Holds a loaded ad not yet shown; it is cleared when loading fails and when the ad is shown,
     * since a rewarded ad is shown only once.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart checks it to request a new ad.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" 
    /**
     * Mirrors INT_KEY in the preference file; each change below also writes it back.
     */
    @JvmField var tokenCount = ZERO
    /**
     * Counts down by one per play press; starting from the default of 11, the twelfth press makes
     * it -1, and the next onStart then shows the review prompt.
     */
    var adReviewCount = ZERO

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        
        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        // The SDK is initialized before the first load, so the reward button starts disabled until
        // onAdLoaded enables it.
        MobileAds.initialize(this)
        loadRewardedAd()

        val lottoChoices = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this,R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        lottoChoices.adapter = adapter
        lottoChoices.setSelection(defaultSpinnerIndex)

        
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored value a new install starts at 0 tokens, so the first play press only
        // shows the toast.
        tokenCount = sharedPref.getInt("INT_KEY", 0)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }    

    private companion object {
        private const val ZERO = 0
        fun addTokens(textTwo: TexasTwoStep, numberOfTokens: Int) {
            // Updates memory, then the label, then the stored value; apply() writes in the
            // background, so a read soon after still sees tokenCount in memory.
            val countAdd = textTwo.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            textTwo.tokenCount += numberOfTokens
            String.format(textTwo.getString(R.string.token_string), textTwo.tokenCount).also {
                textTwo.tokenText.text = it
            }
            countAdd.putInt("INT_KEY", textTwo.tokenCount)
            countAdd.apply()
        }
    } 

    /**
     * Spends one token only while the balance is above zero, so it never goes negative here; the
     * review countdown drops on every press, even when play is refused.
     */
    fun playButtonPressed(@Suppress("UNUSED") view: View) {
        if (tokenCount > ZERO) {
            mediaPlayer.start()

            // Same balls, animated with staggered delays
            val base = FiveBallPanel(Ball01, Ball02, Ball03, Ball04, Ball05, 50)
            // copy keeps the same five TextViews and changes only delayMillis, giving ten panels
            // with delays from 50 to 1600 ms.
            val p100 = base.copy(delayMillis = 100)
            val p150 = base.copy(delayMillis = 150)
            val p200 = base.copy(delayMillis = 200)
            val p300 = base.copy(delayMillis = 300)
            val p400 = base.copy(delayMillis = 400)
            val p500 = base.copy(delayMillis = 500)
            val p800 = base.copy(delayMillis = 800)
            val p1100 = base.copy(delayMillis = 1100)
            val p1600 = base.copy(delayMillis = 1600)

            base.scheduleUpdates()
            p100.scheduleUpdates()
            p150.scheduleUpdates()
            p200.scheduleUpdates()
            p300.scheduleUpdates()
            p400.scheduleUpdates()
            p500.scheduleUpdates()
            p800.scheduleUpdates()
            p1100.scheduleUpdates()
            p1600.scheduleUpdates()

            val removeTokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Decrements after the animation is scheduled; the label and INT_KEY then show the new
            // balance, e.g. 3 becomes 2.
            tokenCount--
            getString(R.string.token_string).format(tokenCount).also { tokenText.text = it }
            removeTokens.putInt("INT_KEY", tokenCount)
            removeTokens.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val adBanner = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount--
        adBanner.putInt("AD_REVIEW_KEY", adReviewCount)
        adBanner.apply()
    } 

    fun rewardButtonPressed(@Suppress("UNUSED") view: View) {
        // With no loaded ad the press starts a new request instead of showing anything.
        if (rewardedAd != null) rewardedAd?.show(this, TokenAwardCallbackTwo(this, 4))
        else loadRewardedAd()
    }

    fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Failure clears the held instance and disables the button, then the next start requests
            // again.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // Keeps the button off until a later load succeeds.
                rewardButton.setEnabled(false)
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.setEnabled(true)
                // The listener is attached at load time so the show, dismiss and fail events of
                // this ad reach the activity.
                rewardedAd?.setFullScreenContentCallback(TexasTwoStepListener(self))
            }
        })
    } 

    fun purchaseTokens(product: Int){
        // A mutable holder for the product id, passed to the offerings callback along with the
        // product index; purchase reads its element afterwards.
        val sProductId = Ref.ObjectRef<String>()
        sProductId.element = ""

        Qonversion.offerings (TexasProductIdCallback(sProductId, product, this))
        Qonversion.purchase(this, sProductId.element!!, TexasTwoStep.PurchaseCallback(product, this, this))
    } 

    /**
     * Index 0 gives 10 tokens in PurchaseCallback and index 1 gives 25.
     */
    fun btnBuyClicked10(@Suppress("UNUSED") view: View) = purchaseTokens(ZERO)

    fun btnBuyClicked25(@Suppress("UNUSED") view: View) = purchaseTokens(1)

    /**
     * Both context parameters receive the same activity. onSuccess adds tokens only for index 0 or
     * 1 and ignores any other index.
     */
    private class PurchaseCallback(private val productIndex: Int, private val toastContext: TexasTwoStep, private val activity: TexasTwoStep) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == ZERO) {
                Toast.makeText(toastContext, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(toastContext, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // Shows the library's error description and leaves the balance as it is.
            Toast.makeText(toastContext, error.description, Toast.LENGTH_LONG).show()
        }
    } 

    override fun onStart() {
        super.onStart()
        // Reloads the balance, falling back to the value in memory, so tokens stored while this
        // screen was stopped show up on return.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Runs on each start while the countdown is below zero, since nothing shown here resets
        // it.
        if (adReviewCount < ZERO) ReviewPrompt(this).show()

        val lottoChoices = findViewById<Spinner>(R.id.spinner)
        // A Spinner can report its current selection once a listener is attached, so the helper
        // gets this screen's own index next to the position.
        lottoChoices.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, self)
            }

            @Suppress("UNUSED_PARAMETER")
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    } 

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        val playStoreShare = Intent(Intent.ACTION_SEND)
        playStoreShare.type ="text/plain"
        playStoreShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val linkChooser = "\n" + getString(R.string.share_message) + "\n\n"
        val sharePath = "https://play.google.com/store/apps/details?id=" + packageName
        val chooserMessage = linkChooser + sharePath
        // The text starts with a newline, which trimIndent drops as a blank first line, leaving
        // the message, a blank line and the store address built from packageName.
        playStoreShare.putExtra(Intent.EXTRA_TEXT, chooserMessage.trimIndent())

        val blockedApps = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        // The package list and chooser title go to ShareChooserFactory, and its result is the
        // intent started.
        val intent2 = ShareChooserFactory.createChooser(packageManager, playStoreShare, getString(R.string.share_app_button_string), blockedApps)
        startActivity(intent2)
    } 

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class TexasTwoStepListener(private val activity: TexasTwoStep) : FullScreenContentCallback() {
        /**
         * The button stays off until onAdLoaded runs for the new request.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the field here means a second press before the next load starts a request
         * instead of showing a spent ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
