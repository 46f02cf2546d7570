/*
 * Runs a lottery screen where each play press spends a token to animate five ball views, and
 * tokens come from rewarded ads or Qonversion purchases. The balance lives in the shared
 * preference file "tokenCount" under INT_KEY, the same file and key TexasTwoStep uses, so both
 * screens show one balance. AD_REVIEW_KEY holds a countdown that drops on every press and brings
 * up a review prompt at onStart once it goes below zero. Rewarded ads load on creation and reload
 * after each dismissal or show failure. A failed load is retried at the next onStart, and other
 * spinner choices go to LotteryHelper.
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
import app.ball.FiveBallDelayedPanel
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ResetHelper
import app.tokens.TokenRewardGroupTwoTask
import app.tokens.VermontGimme5OfferingCallback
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

class VermontGimme5 : AppCompatActivity() {
    /**
     * Lets anonymous callbacks refer to the activity instead of to themselves.
     */
    private val self = this 
    /**
     * Spinner position selected on creation and given to LotteryHelper with each selection.
     */
    private val defaultSpinnerIndex = 202 
    private val layoutId = R.layout.vermontgimme5

    lateinit var Ball01 : TextView
    lateinit var Ball02 : TextView
    lateinit var Ball03 : TextView
    lateinit var Ball04 : TextView
    lateinit var Ball05 : TextView
    lateinit var tokenText: TextView
    lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    /**
     * Non-null only while a loaded ad waits to be shown; failure and showing both set it back to
     * null.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Raised by onAdFailedToLoad and cleared by onStart when it retries.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Kept equal to INT_KEY in the preference file after every change made here.
     */
    @JvmField var tokenCount = ZERO
    /**
     * Starts at 11 when nothing is stored; eleven presses bring it to 0 and the twelfth to -1,
     * after which onStart shows the prompt.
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

        // Until the first load succeeds, the reward button is off.
        MobileAds.initialize(this)
        loadRewardedAd()

        val lottoChoices = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this,R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        lottoChoices.adapter = adapter
        lottoChoices.setSelection(defaultSpinnerIndex)

        
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Defaults to 0 tokens when nothing is stored, so play only toasts until tokens are earned
        // or bought.
        tokenCount = sharedPref.getInt("INT_KEY", 0)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }    

    private companion object {
        private const val ZERO = 0
        fun addTokens(gimme5: VermontGimme5, numberOfTokens: Int) {
            // Changes the field first so the label and the stored value both show the new total;
            // apply() stores it in the background.
            val countAdd = gimme5.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            gimme5.tokenCount += numberOfTokens
            String.format(gimme5.getString(R.string.token_string), gimme5.tokenCount).also {
                gimme5.tokenText.text = it
            }
            countAdd.putInt("INT_KEY", gimme5.tokenCount)
            countAdd.apply()
        }
    } 

    /**
     * A token is spent only when the balance is above zero; the review countdown falls on every
     * press, spent or not.
     */
    fun playButtonPressed(@Suppress("UNUSED") view: View) {
        if (tokenCount > ZERO) {
            mediaPlayer.start()

            // Same balls, animated with staggered delays
            val base = FiveBallDelayedPanel(Ball01, Ball02, Ball03, Ball04, Ball05, 50)
            // Each copy shares the five TextViews and differs only in delayMillis, from 50 up to
            // 1600 ms.
            val p100 = base.copy(delayMillis = 100)
            val p150 = base.copy(delayMillis = 150)
            val p200 = base.copy(delayMillis = 200)
            val p300 = base.copy(delayMillis = 300)
            val p400 = base.copy(delayMillis = 400)
            val p500 = base.copy(delayMillis = 500)
            val p800 = base.copy(delayMillis = 800)
            val p1100 = base.copy(delayMillis = 1100)
            val p1600 = base.copy(delayMillis = 1600)

            // The ten panels go to ResetHelper.releaseAll in two groups of five, in rising delay
            // order.
            ResetHelper.releaseAll(base, p100, p150, p200, p300)
            ResetHelper.releaseAll(p400, p500, p800, p1100, p1600)

            val removeTokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The balance drops by one, e.g. 5 to 4, and the label and INT_KEY are updated to
            // match.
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
        // A press with no ad ready triggers a new load rather than a show.
        if (rewardedAd != null) rewardedAd?.show(this, TokenRewardGroupTwoTask(this, 4))
        else loadRewardedAd()
    }

    fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Failure clears the held instance and disables the button, then the next start requests
            // again.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button remains off until a later request succeeds.
                rewardButton.setEnabled(false)
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.setEnabled(true)
                // Registering here ties this ad's show and dismiss events to the activity's
                // listener.
                rewardedAd?.setFullScreenContentCallback(VermontGimme5Listener(self))
            }
        })
    } 

    fun purchaseTokens(product: Int){
        // Holder shared with VermontGimme5OfferingCallback, which receives it with the product
        // index; purchase then reads its element.
        val sProductId = Ref.ObjectRef<String>()
        sProductId.element = ""

        Qonversion.offerings (VermontGimme5OfferingCallback(sProductId, product, this))
        Qonversion.purchase(this, sProductId.element!!, PurchaseCallback(product, this, this))
    } 

    /**
     * Index 0 maps to 10 tokens and index 1 to 25 in PurchaseCallback.
     */
    fun btnBuyClicked10(@Suppress("UNUSED") view: View) = purchaseTokens(ZERO)

    fun btnBuyClicked25(@Suppress("UNUSED") view: View) = purchaseTokens(1)

    /**
     * The same activity is passed as both context arguments. Product indices other than 0 and 1
     * add nothing on success.
     */
    private class PurchaseCallback(private val productIndex: Int, private val toastContext: VermontGimme5, private val activity: VermontGimme5) : QonversionPermissionsCallback {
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
            // Failure only toasts the error description; tokens do not change.
            Toast.makeText(toastContext, error.description, Toast.LENGTH_LONG).show()
        }
    } 

    override fun onStart() {
        super.onStart()
        // Falls back to the in-memory count when no value is stored, and picks up tokens saved
        // while this screen was stopped.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The prompt appears on each start while the countdown stays negative, since nothing shown
        // here raises it again.
        if (adReviewCount < ZERO) ReviewPrompt(this).show()

        val lottoChoices = findViewById<Spinner>(R.id.spinner)
        // The listener may fire for the selection already made in onCreate, so LotteryHelper gets
        // defaultSpinnerIndex along with the position.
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
        // Releases the player from onCreate when the screen is destroyed.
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
        // trimIndent drops the empty first line made by the leading newline, so the text opens
        // with the share message and ends with the store address for packageName.
        playStoreShare.putExtra(Intent.EXTRA_TEXT, chooserMessage.trimIndent())

        val blockedApps = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        // The chooser from ShareChooserFactory, built from the package list and title, is what
        // gets started.
        val intent2 = ShareChooserFactory.createChooser(packageManager, playStoreShare, getString(R.string.share_app_button_string), blockedApps)
        startActivity(intent2)
    } 

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class VermontGimme5Listener(private val activity: VermontGimme5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // onAdLoaded for the new request turns the button back on.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Once shown, the ad is dropped so a later press loads a fresh one.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
