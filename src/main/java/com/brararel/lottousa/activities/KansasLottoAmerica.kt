/*
 * Runs the Kansas Lotto America screen: each play spends one stored token and animates a six-ball
 * draw, rewarded ads and in-app purchases add tokens, and the spinner switches to another lottery
 * screen. Token and review counters sit in the "tokenCount" SharedPreferences file under INT_KEY
 * and AD_REVIEW_KEY. onCreate and onStart load them, and playButtonPressed and the companion
 * addTokens change the field, the label and the stored value together. loadRewardedAd, the load
 * callback and DelayedRowTaskB share rewardedAd, adLoadFailed and rewardButton, so that a button
 * press shows a loaded ad and every show or failure leads to a fresh load.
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.review.ReviewPrompt
import app.tokens.KansasLottoAmericaProductCallback
import app.tokens.TokenBonusListenerB
import app.ball.LottoAmericaBalls
import app.lottery.util.LotteryHelper
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import kotlin.jvm.internal.Ref

class KansasLottoAmerica : AppCompatActivity() {
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView

    private lateinit var mediaPlayer: MediaPlayer

    private val activity: KansasLottoAmerica = this

    @JvmField var tokenCount = 0
    /**
     * Falls by one on each play press, spent or not. Starting from the default 11, the twelfth
     * press makes it -1, and from then on every onStart shows ReviewPrompt.
     */
    private var adReviewCount = 0
    private val defaultSpinnerPosition: Int = 69
    private val layoutId: Int = R.layout.kansaslottoamerica

    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails; onStart resets it and retries, so each failure yields one retry.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    companion object {
        const val ZERO: Int = 0

        /**
         * Adds x to tokenCount, updates tokenText and saves the total under INT_KEY; for example,
         * 2 tokens plus a 10-token purchase shows and stores 12. It reads tokenText, so the
         * activity's onCreate must already have run.
         */
        fun addTokens(activity: KansasLottoAmerica, x: Int) {
            val sharedPref =
                activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

            with(sharedPref.edit()) {
                activity.tokenCount += x
                activity.tokenText.text =
                    String.format(activity.getString(R.string.token_string), activity.tokenCount)
                putInt("INT_KEY", activity.tokenCount)
                apply()
            }

        }
    }

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        rewardButton = findViewById(R.id.rewardButton)
        // One player serves every play press and is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)


        //-------Ad Methods--------//
        MobileAds.initialize(this)

        // The first load starts here; rewardButton changes only when the load callback runs.
        loadRewardedAd()
        //-------//


        /** Getting the values we added to our array */
        val spinner: Spinner = findViewById(R.id.spinner)
        // Create an ArrayAdapter using the string array and the spinner_list layout
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        spinner.setSelection(defaultSpinnerPosition)

        // onStart, playButtonPressed and addTokens use the same file name and keys; changing one
        // without the others would split the stored counts.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        tokenCount = sharedPref.getInt("INT_KEY", 0)
        // With nothing stored, the screen starts at 0 tokens and 11 presses before the review
        // prompt.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)

    }

    /**
     * Spends one token per press when the count is above zero, playing the sound and scheduling
     * the draw; with no tokens it shows toast_string. The review counter falls on every press.
     */
    fun playButtonPressed(view: View) {

        if (tokenCount > 0) {

            mediaPlayer.start()

            // The base set is built with the six views and 50, and each copy changes only delay,
            // from 100 up to 1600. The gaps grow from 50 to 500, so the draw slows toward its end.
            LottoAmericaBalls(
                Ball01,
                Ball02,
                Ball03,
                Ball04,
                Ball05,
                Ball06, 50

            ).apply {
                scheduleDraws()
                copy(delay = 100).scheduleDraws()
                copy(delay = 150).scheduleDraws()
                copy(delay = 200).scheduleDraws()
                copy(delay = 300).scheduleDraws()
                copy(delay = 400).scheduleDraws()
                copy(delay = 500).scheduleDraws()
                copy(delay = 800).scheduleDraws()
                copy(delay = 1100).scheduleDraws()
                copy(delay = 1600).scheduleDraws()
            }

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            // The field, the label and INT_KEY change in one block; for example, 5 tokens becomes
            // 4 in all three, and apply() saves in the background.
            with(sharedPref.edit()) {
                tokenCount--
                tokenText.text = String.format(getString(R.string.token_string), tokenCount)
                putInt("INT_KEY", tokenCount)
                apply()
            }

        } else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        // Sits outside the if, so presses with no tokens also count toward the review prompt.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }

    }

    /**
     * Shows the loaded ad with TokenBonusListenerB given 1; when no ad is loaded, it only requests
     * another.
     */
    fun rewardButtonPressed(view: View) {

        rewardedAd?.let { ad ->
            ad.show(
                this@KansasLottoAmerica,
                TokenBonusListenerB(this@KansasLottoAmerica, 1)
            )
        } ?: run {
            loadRewardedAd()
        }
    }


    private fun loadRewardedAd() {

        // Use the builder pattern to configure the AdRequest.
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // The button is enabled exactly while rewardedAd is non-null. On failure both are
                // reset and a new load waits for the next start of the screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Every loaded ad gets DelayedRowTaskB, which clears and reloads around each
                    // show.
                    rewardedAd?.setFullScreenContentCallback(DelayedRowTaskB(this@KansasLottoAmerica))
                }
            }
        )
    }

    /**
     * An index of ZERO picks the 10-token product and 1 picks the 25-token product, matching
     * TokenPurchaseCallback.
     */
    fun purchaseTokens(index: Int) {

        val productId = Ref.ObjectRef<String>().apply {
            element = ""
        }

        // productId is a mutable holder shared with KansasLottoAmericaProductCallback; purchase
        // reads its element right after this call.
        Qonversion.offerings(
            KansasLottoAmericaProductCallback(
                productId,
                index,
                this@KansasLottoAmerica
            )
        )

        val callback =
            TokenPurchaseCallback(index, this@KansasLottoAmerica, this@KansasLottoAmerica)

        Qonversion.purchase(this@KansasLottoAmerica, productId.element!!, callback)

    }


    /**
     * onError shows the error description. onSuccess credits 10 tokens for ZERO or 25 for 1
     * through the companion addTokens; other indexes add nothing. purchaseTokens passes this
     * activity as both owner and activity.
     */
    class TokenPurchaseCallback(
        val index: Int,
        val owner: KansasLottoAmerica,
        val activity: KansasLottoAmerica
    ) :
        QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(owner, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {

            if (index == ZERO) {
                Toast.makeText(
                    owner,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()

                addTokens(activity, 10)

            }

            if (index == 1) {
                Toast.makeText(
                    owner,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()

                addTokens(activity, 25)
            }

        }

    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(ZERO)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {

        super.onStart()
        // The current field is the fallback, so a missing key leaves the count unchanged; a value
        // stored while the screen was stopped replaces it.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // True only after more than 11 presses from the default, so early visits show no prompt.
        if (adReviewCount < ZERO) {
            ReviewPrompt(this@KansasLottoAmerica).show()
        }


        // Each selection is handed to LotteryHelper along with this screen's index and the
        // activity, including a selection that equals defaultSpinnerPosition.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {

                    LotteryHelper.launchLotteryActivity(
                        position,
                        defaultSpinnerPosition,
                        activity
                    )

                }

                override fun onNothingSelected(parentView: AdapterView<*>?) = Unit

            }


    }

    override fun onDestroy() {
        // Releases the player created in onCreate; it is not used after this point.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends the share message and this package's store link as plain text, with the app name as
     * subject, through a chooser that ShareChooserFactory builds from the intent, a title and a
     * package list.
     */
    fun shareAppLink(view: View) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val downloadUrl =
            "https://play.google.com/store/apps/details?id=${packageName}"
        val shareMessage = "\n${getString(R.string.share_message)}\n\n"

        // trimIndent removes the first empty line, leaving the message, a blank line and then the
        // link.
        val shareBody = (shareMessage + downloadUrl).trimIndent()

        intent.putExtra(Intent.EXTRA_TEXT, shareBody)

        // Package names handed to ShareChooserFactory with the base intent.
        val targetedApps = ArrayList<String>()
        targetedApps += "com.whatsapp"
        targetedApps += "com.instagram.android"
        targetedApps += "com.twitter.android"
        targetedApps += "com.facebook.orca"
        targetedApps += "com.twitter.android.lite"
        targetedApps += "com.snapchat.android"
        targetedApps += "com.facebook.lite"
        targetedApps += "com.facebook.katana"
        targetedApps += "com.facebook.mlite"
        targetedApps += "com.viber.voip"
        targetedApps += "com.tumblr"
        targetedApps += "com.skype.raider"
        targetedApps += "jp.naver.line.android"
        targetedApps += "org.telegram.messenger"
        targetedApps += "com.google.android.gm"

        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            intent,
            getString(R.string.share_app_button_string),
            targetedApps
        )
        startActivity(chooserIntent)
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class DelayedRowTaskB(private val activity: KansasLottoAmerica) : FullScreenContentCallback() {
        /**
         * Turning the button off before reloading keeps it unusable until onAdLoaded enables it
         * again.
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
