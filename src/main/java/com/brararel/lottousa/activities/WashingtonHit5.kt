/*
 * Runs one lottery screen that spends a stored token balance on an animated quick pick. The
 * balance lives in the "tokenCount" preferences under "INT_KEY": onCreate and onStart read it,
 * while playButtonPressed and the companion addTokens extension write it, the latter used by
 * PurchaseCallback after a Qonversion purchase. Rewarded ads load through loadRewardedAd, and
 * RewardedAdContentCallback reloads after each ad closes, so rewardedAd and the reward button's
 * enabled state move together. Play presses also count down a review counter that onStart turns
 * into a review prompt, and the spinner hands other picks to LotteryHelper.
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
import app.ball.LotteryBoard5Alt
import app.lottery.util.LotteryHelper
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.tokens.TokenBonusActionC
import app.tokens.WashingtonProductIdCallback2
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds

/**
 * Quick pick for Washington Hit 5: five of 1..42. Spends stored tokens on a ball draw animation, earns
 * tokens from rewarded ads and purchases, and switches games through the spinner.
 */
class WashingtonHit5 : AppCompatActivity () {

    /**
     * Inside object expressions this refers to the object itself, so this field gives them the
     * outer screen; it is the same instance as this.
     */
    private val activity: WashingtonHit5 = this

    val layoutId = R.layout.washingtonhit5
    /**
     * This is the position of this screen in lotto_choices. It is selected on create and passed
     * with every selection to LotteryHelper.
     */
    val defaultSpinnerPosition = 212

    companion object {

        const val DEFAULT_VALUE = 0

        /**
         * This extension lets PurchaseCallback credit tokens. It writes the same
         * "tokenCount"/"INT_KEY" pair that onCreate and playButtonPressed use, so all three must
         * keep those names in step.
         */
        fun WashingtonHit5.addTokens(value : Int){

            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPref.edit()

            // The in-memory count changes first, so the text and the saved value both show the new
            // total; e.g. 3 plus a 25-token pack shows and stores 28.
            tokenCount += value

            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following read sees the new value.
            editor.apply()
        }
    }

    @JvmField var tokenCount = 0
    /**
     * Review countdown loaded from "AD_REVIEW_KEY" in onCreate and lowered by each play press.
     */
    private var adReviewCount = 0

    /**
     * The five ball views, bound in onCreate and shared by every board a play press creates.
     */
    private lateinit var ball01 : TextView
    private lateinit var ball02 : TextView
    private lateinit var ball03 : TextView
    private lateinit var ball04 : TextView
    private lateinit var ball05 : TextView
    private lateinit var rewardButton : Button

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Null whenever no ad is ready: before the first load finishes, after a failed load and once
     * an ad has been shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so the next onStart retries; onStart clears it before the retry.
     */
    private var adLoadFailed = false

    lateinit var tokenText: TextView

    /**
     * Created in onCreate, restarted on each play with tokens, and released in onDestroy.
     */
    lateinit var mediaPlayer : MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(this.layoutId)
        // Orientation is locked to portrait right after the layout is set.
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)

        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }

        // The spinner opens on this screen's own entry; the listener that reacts to picks is
        // attached only in onStart.
        spinner.setSelection(this.defaultSpinnerPosition)

        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With nothing stored, the balance starts at DEFAULT_VALUE, which is 0.
        tokenCount = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        // This countdown starts at 11 on first run and is never reset here. After 12 play presses
        // it goes below zero, and from then on every onStart shows the review prompt.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        // tokenText is bound here, after the count is read; addTokens and onStart write to it, so
        // it must be set before either runs.
        tokenText = findViewById(R.id.token_text)

        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {

        // A balance of 1 still allows a draw and drops to 0; at 0 the press only shows the
        // no-tokens toast.
        if (tokenCount > 0) {

            mediaPlayer.start()

            // All ten boards drive the same five ball views. The copies differ only in time, which
            // runs from 50 to 1600.
            val board01 = LotteryBoard5Alt(ball01, ball02, ball03, ball04, ball05, 50)
            val board02 = board01.copy(time = 100)
            val board03 = board01.copy(time = 150)
            val board04 = board01.copy(time = 200)
            val board05 = board01.copy(time = 300)
            val board06 = board01.copy(time = 400)
            val board07 = board01.copy(time = 500)
            val board08 = board01.copy(time = 800)
            val board09 = board01.copy(time = 1100)
            val board10 = board01.copy(time = 1600)

            // Each call draws at once and posts its numbers after its own delay, so the views
            // change ten times and the 1600 ms board, posted last, leaves the final numbers.
            board01.scheduleBalls()
            board02.scheduleBalls()
            board03.scheduleBalls()
            board04.scheduleBalls()
            board05.scheduleBalls()
            board06.scheduleBalls()
            board07.scheduleBalls()
            board08.scheduleBalls()
            board09.scheduleBalls()
            board10.scheduleBalls()

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPref.edit()

            // Tokens are spent only when a draw actually runs. The new count is saved under the
            // same key that onCreate reads, so it survives restarts.
            tokenCount--

            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            // Stored under "INT_KEY", the key onCreate, onStart and addTokens also use.
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {

            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // The review countdown drops on every press, including presses refused for lack of tokens.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = sharedPref.edit()

        adReviewCount--

        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {

        // With no ad loaded, a press starts a new load instead of showing anything. The token is
        // added only inside the reward callback.
        rewardedAd?.let { ad ->

            ad.show(this, TokenBonusActionC(this, 4))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Requests one rewarded ad; the result arrives asynchronously in the callback below, the only
     * place rewardedAd is set to a new ad and the button is enabled.
     */
    private fun loadRewardedAd() {

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {

            // On failure the button stays disabled and the next start retries loading, so the button
            // turns on only after a successful load.
            override fun onAdFailedToLoad(adError: LoadAdError) {

                rewardedAd = null

                rewardButton.isEnabled = false

                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {

                // The new ad replaces any earlier one; RewardedAdContentCallback later clears it
                // when shown.
                rewardedAd = ad

                rewardButton.isEnabled = true

                // Each newly loaded ad gets its own content callback, since the previous ad object
                // has been replaced.
                rewardedAd?.setFullScreenContentCallback(RewardedAdContentCallback(this@WashingtonHit5))
            }
        })
    }

    /**
     * productToPurchase is 0 for the 10-token pack and 1 for the 25-token pack; the same index
     * goes to the product-id callback and to PurchaseCallback, which credits by it.
     */
    private fun purchaseTokens(productToPurchase : Int){

        // Product id, filled in by the offerings callback
        val productName = Ref.ObjectRef<String?>()
        // Ref.ObjectRef is Kotlin's mutable box, here letting WashingtonProductIdCallback2 write
        // the id into a value this method reads afterwards.
        productName.element = ""

        Qonversion.offerings(WashingtonProductIdCallback2(productName, productToPurchase, this))

        // purchase reads productName.element after offerings returns and passes this screen three
        // times, as context and as both PurchaseCallback targets.
        Qonversion.purchase(

            this,
            productName.element!!,
            PurchaseCallback(productToPurchase, this, activity)
        )
    }

    /**
     * Takes a View so it has the click-handler signature; buys the 10-token pack, index 0.
     */
    fun btnBuyClicked10(view: View) {

        this.purchaseTokens(0)
    }

    /**
     * Same for the 25-token pack, index 1.
     */
    fun btnBuyClicked25(view: View){

        this.purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The stored count wins over the in-memory one, with the current value as fallback when
        // nothing is stored, so changes saved while the screen was stopped show up.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // Clearing the flag before reloading means a second failure sets it again and is retried
        // on the following start, not in a loop.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCount < 0 ) {

            ReviewPrompt(activity).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)

        // A new listener replaces the old one on each start; it uses activity because this would
        // be the listener.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long) {

                // Both the picked position and this screen's own position go to LotteryHelper.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            // Clearing the selection needs no action.
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Frees the sound player before the activity is torn down; it is not used after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
        }

        val appPackageName = packageName
        // The store link is built from this app's own package name, so it stays correct for any
        // build id.
        val strAppLink = "https://play.google.com/store/apps/details?id=$appPackageName"

        val shareTitle = getString(R.string.app_name)
        // trimIndent below drops the leading blank line, so the text is the message, one blank
        // line, then the link; e.g. "\nHi\n\nURL" becomes "Hi\n\nURL".
        val shareBody = "\n" + getString(R.string.share_message) + "\n\n"

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            "$shareBody$strAppLink".trimIndent()
        )

        // These package names go to ShareChooserFactory as its exclusion list for the share
        // chooser.
        val excluded = listOf(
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

        val shareIntent = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            excluded
        )

        // Starts the chooser, not a chosen app directly; the user picks the target.
        startActivity(shareIntent)
    }

    /**
     * productIndex uses the same 0/1 meaning as purchaseTokens: 0 credits 10 tokens and 1 credits
     * 25. The activity and fantasy arguments receive the same instance.
     */
    class PurchaseCallback(private val productIndex: Int,
                           private val activity: WashingtonHit5,
                           private val fantasy: WashingtonHit5) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {

            // Errors only show Qonversion's description; the balance is untouched.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {

            // Any index other than 0 or 1 succeeds silently, with no toast and no tokens.
            if (productIndex == 0){

                val message = fantasy.resources.getString(R.string.bought_10_tokens)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                // addTokens is the companion extension, which also saves the new total and
                // refreshes the balance text.
                fantasy.addTokens(10)
            }

            if (productIndex == 1){

                val message = fantasy.resources.getString(R.string.bought_25_tokens)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                fantasy.addTokens(25)
            }
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class RewardedAdContentCallback(private val activity: WashingtonHit5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button turns off before the reload, so it comes back on only through onAdLoaded.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With rewardedAd null, a reward press that reaches the handler starts a load instead
            // of showing the used ad again.
            activity.rewardedAd = null
        }
    }
}
