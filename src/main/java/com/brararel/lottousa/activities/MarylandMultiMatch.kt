/*
 * Runs a lottery pick screen that spends one token per play, plays ten staggered six-ball
 * animation sets and earns tokens through rewarded ads or in-app purchases. The token balance and
 * a review countdown live in the private preferences file "tokenCount" under INT_KEY and
 * AD_REVIEW_KEY. onCreate loads both values, playButtonPressed and addTokens write them, and
 * onStart reloads the balance. loadRewardedAd fills rewardedAd, and MarylandMultiMatchCallback
 * clears it once the ad is shown and requests a new one after dismissal or a show failure.
 * Purchases go through Qonversion with MultiMatchPurchaseCallback, which credits tokens through
 * the companion's addTokens.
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
import app.ball.SixBallViewsC
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MarylandMultiMatchProductCallback
import app.tokens.TokenAwardCallbackOne
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MarylandMultiMatch : AppCompatActivity() {
    @JvmField var tokenCount = 0
    /**
     * Falls by one on each play press, and onStart shows the review prompt once it is below zero.
     * It is read with a default of 11, so on a first install the 12th press takes it to -1 and the
     * next onStart shows the prompt.
     */
    var adReviewCount = 0
    /**
     * Null while no ad is loaded and again once one has been shown; rewardButtonPressed treats
     * null as a request to load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load, so that onStart knows to try again.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private val activity = this
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView
    /**
     * This screen's own position in the lotto_choices list; onStart passes it to LotteryHelper
     * together with the picked position.
     */
    private val spinnerSelection = 89
    private val layoutId = R.layout.marylandmultimatch
    private lateinit var mediaPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy; each successful play calls start() on it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        // The SDK is initialised before the first load request just below.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Puts the spinner on this screen's own entry, the same value as spinnerSelection.
        spinner.setSelection(89)
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = sharedPref.getInt("INT_KEY", 0)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format((getString(R.string.token_string)), tokenCount)
    }

    fun playButtonPressed(v: View) {
        // With no tokens left, nothing animates and the balance is unchanged; only the toast is
        // shown.
        if (tokenCount > 0) {
            mediaPlayer.start()
            val time = 50
            // The ten sets share the same six views and differ only in time, which is 50
            // multiplied by 1, 2, 3, 4, 6, 8, 10, 16, 22 and 32: 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600.
            val animationSet01 = SixBallViewsC(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, time.toLong())
            var animationSet02: SixBallViewsC = animationSet01.copy(time = (time * 2).toLong())
            var animationSet03: SixBallViewsC = animationSet01.copy(time = (time * 3).toLong())
            var animationSet04: SixBallViewsC = animationSet01.copy(time = (time * 4).toLong())
            var animationSet05: SixBallViewsC = animationSet01.copy(time = (time * 6).toLong())
            var animationSet06: SixBallViewsC = animationSet01.copy(time = (time * 8).toLong())
            var animationSet07: SixBallViewsC = animationSet01.copy(time = (time * 10).toLong())
            var animationSet08: SixBallViewsC = animationSet01.copy(time = (time * 16).toLong())
            var animationSet09: SixBallViewsC = animationSet01.copy(time = (time * 22).toLong())
            var animationSet10: SixBallViewsC = animationSet01.copy(time = (time * 32).toLong())
            // One press schedules all ten sets in a row, each with its own time value.
            animationSet01.scheduleReveal()
            animationSet02.scheduleReveal()
            animationSet03.scheduleReveal()
            animationSet04.scheduleReveal()
            animationSet05.scheduleReveal()
            animationSet06.scheduleReveal()
            animationSet07.scheduleReveal()
            animationSet08.scheduleReveal()
            animationSet09.scheduleReveal()
            animationSet10.scheduleReveal()
            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The decrement, the label and the saved value change together, so the screen and the
            // preferences file agree; apply writes in the background.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        // Runs on every press, including when there are no tokens, so the review countdown falls
        // whether or not a play happened.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    fun rewardButtonPressed(v:View){
        // When an ad is present, show returns Unit, so the run block runs only when rewardedAd is
        // null. In that case no ad is shown and a fresh load is requested. The reward callback
        // receives this screen and the number 2.
        rewardedAd?.show(this, TokenAwardCallbackOne(this,2))?:run{
            loadRewardedAd()
        }
    }
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this,adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the button is disabled and a new load is requested on the next start
            // of the screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The full-screen callback is attached to each new ad, so every ad gets its own
                // handler for show, dismiss and failure.
                rewardedAd?.setFullScreenContentCallback(MarylandMultiMatchCallback(this@MarylandMultiMatch))
            }
        })
    }

    /**
     * The buy buttons pass 0 or 1. The same index goes to the product callback, which also
     * receives the id holder, and to the purchase callback, which uses it to pick how many tokens
     * to add.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Holder for the product id, filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(MarylandMultiMatchProductCallback(productId,productIndex,this))
        Qonversion.purchase(
            this,
            productId.element!!,
            MultiMatchPurchaseCallback(productIndex, this, this)
        )
    }
    fun btnBuyClicked10(v:View){purchaseTokens(0)}
    fun btnBuyClicked25(v:View){purchaseTokens(1)}
    /**
     * Both activity and match receive this screen; activity is the toast context and match is the
     * screen that gets credited.
     */
    class MultiMatchPurchaseCallback(
        private val productIndex: Int,
        private val activity: MarylandMultiMatch,
        private val match: MarylandMultiMatch
    ):QonversionPermissionsCallback{
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 credits 10 tokens and index 1 credits 25; any other index shows no toast and
         * adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    match.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(match, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    match.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(match, 25)
            }

        }
    }
    override fun onStart() {
        super.onStart()
        // Reloads the shared balance each time the screen starts. The default is the current
        // in-memory count, so a missing key leaves the count as it is.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // The flag is cleared before loading, so a second failure sets it again and each start
        // makes at most one retry.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is replaced on every start. A selection passes the chosen position and this
        // screen's index 89 to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, activity)
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(v: View) {
        // Builds a plain-text send with the app name as subject. trimIndent drops the leading
        // blank line, so the text reads as the share message, one empty line, then the store link
        // ending in this package name.
        val intent = Intent()
        intent.apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT, (
                    "\n${getString(R.string.share_message)}\n\n" +
                        "https://play.google.com/store/apps/details?id=".plus(packageName)
                ).trimIndent()
            )
        }
        // Fifteen package names, passed with the intent and the title to ShareChooserFactory.
        val excludeList = listOf(
            *arrayOf(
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
        )
        startActivity(
            ShareChooserFactory.createChooser(
            packageManager,
            intent,
            getString(R.string.share_app_button_string),
            excludeList
            )
        )
    }

    companion object {
        const val BASE_INDEX = 0

        /**
         * Adds to the live count, refreshes the label and saves the new total under INT_KEY; for
         * example, a balance of 3 plus a 25-token purchase shows and stores 28.
         */
        fun addTokens(match: MarylandMultiMatch, tokenAmount: Int) {
            val sharedPref = match.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            match.tokenCount += tokenAmount
            match.tokenText.text = String.format((match.getString(R.string.token_string)), match.tokenCount)
            editor.putInt("INT_KEY", match.tokenCount)
            editor.apply()
        }
    }

    /**
     * Serves the loaded ad for its whole life. Both dismissal and a show failure disable the
     * button and start a new load, and onAdLoaded enables the button again.
     */
    class MarylandMultiMatchCallback(private val activity: MarylandMultiMatch) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Because the field is cleared here, a press while the next ad is still loading starts
            // a load instead of showing the used ad.
            activity.rewardedAd = null
        }
    }
}
