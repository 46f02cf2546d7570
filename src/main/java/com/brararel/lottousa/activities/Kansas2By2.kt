/*
 * Runs the Kansas 2By2 screen: each play spends one stored token and animates a two-ball draw,
 * rewarded ads and in-app purchases add tokens, and the user can switch lottery screens from the
 * spinner or share the app. Both counters live in the "tokenCount" SharedPreferences file under
 * INT_KEY and AD_REVIEW_KEY. onCreate and onStart read them into fields, and playButtonPressed and
 * addTokens write them back and refresh tokenText. The rewarded ad cycles through load, enabled
 * button, show, clear and reload, with loadRewardedAd and DelayedRowTask sharing rewardedAd,
 * adLoadFailed and rewardButton.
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
import app.tokens.Kansas2By2OfferingsCallback
import app.tokens.LotteryTokenBonusB
import app.ball.TwoBallSet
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

class Kansas2By2 : AppCompatActivity() {
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var mediaPlayer: MediaPlayer

    private val activity: Kansas2By2 = this

    @JvmField var tokenCount = 0
    /**
     * Drops by one on every play press, whether or not a token was spent. With the default of 11
     * the twelfth press makes it -1, and each later onStart then shows ReviewPrompt, since nothing
     * here raises it again.
     */
    private var adReviewCount = 0

    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart clears it before retrying, so one failure leads to one
     * new load.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    /**
     * This screen's own index in lotto_choices; it is selected at startup and handed to
     * LotteryHelper with every later selection.
     */
    private val defaultSpinnerPosition: Int = 71
    private val layoutId: Int = R.layout.kansas2by2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        rewardButton = findViewById(R.id.rewardButton)
        // Created once and released in onDestroy; each play press calls start() on this same
        // player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)

        //Ad Methods
        MobileAds.initialize(this)
        // rewardButton keeps its layout state until onAdLoaded or onAdFailedToLoad sets it.
        loadRewardedAd()

        //Adding the Spinner items to dropdown menu
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // Set the default selected item
        spinner.setSelection(defaultSpinnerPosition)

        // playButtonPressed, onStart and addTokens use the same file name and keys; changing one
        // of them alone would split the stored counts.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        tokenCount = sharedPref.getInt("INT_KEY", ZERO)
        // When nothing is stored yet, the screen starts with ZERO tokens and 11 presses before the
        // review prompt.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)

    }

    /**
     * With at least one token, plays the sound, schedules the draw passes and spends a token;
     * otherwise shows toast_string. Either way, the review counter then falls by one.
     */
    fun playButtonPressed(view: View) {

        if (tokenCount > 0) {
            mediaPlayer.start()

            // The base set is built with 50, and each copy changes only delayMillis, from 100 to
            // 1600. The gaps widen from 50 to 500, so the ten passes slow down toward the end.
            TwoBallSet(Ball01, Ball02, 50).apply {
                scheduleDraws()
                copy(delayMillis = 100).scheduleDraws()
                copy(delayMillis = 150).scheduleDraws()
                copy(delayMillis = 200).scheduleDraws()
                copy(delayMillis = 300).scheduleDraws()
                copy(delayMillis = 400).scheduleDraws()
                copy(delayMillis = 500).scheduleDraws()
                copy(delayMillis = 800).scheduleDraws()
                copy(delayMillis = 1100).scheduleDraws()
                copy(delayMillis = 1600).scheduleDraws()
            }



            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            // The decrement sits inside the editor block, so the field, the label and INT_KEY
            // change together; for example, 3 tokens becomes 2 in all three. apply() writes in the
            // background.
            with(sharedPref.edit()) {
                tokenCount--
                tokenText.text = String.format(getString(R.string.token_string), tokenCount)
                putInt("INT_KEY", tokenCount)
                apply()
            }

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs after both branches, so presses made with no tokens also count toward the review
        // prompt.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        with(sharedPref.edit()) {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }

    }

    /**
     * When an ad is loaded, shows it with LotteryTokenBonusB given 1; when none is loaded, the
     * press only starts another load.
     */
    fun rewardButtonPressed(view: View) {

        rewardedAd?.let { ad ->

            ad.show(
                this@Kansas2By2, LotteryTokenBonusB(
                    this@Kansas2By2,
                    1
                )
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
                // rewardButton is enabled only while rewardedAd holds a loaded value. A failure
                // clears both and starts another load on the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attaching DelayedRowTask to every loaded ad ties each show to a clear and a
                    // reload.
                    rewardedAd?.setFullScreenContentCallback(DelayedRowTask(this@Kansas2By2))
                }
            }
        )
    }

    /**
     * An index of 0 buys the 10-token product and 1 buys the 25-token product, as
     * TokenPurchaseCallback maps them. productId is a shared holder given to
     * Kansas2By2OfferingsCallback; its element is read right after offerings is called and passed
     * to purchase.
     */
    fun purchaseTokens(index: Int) {

        val productId = Ref.ObjectRef<String>().apply {
            element = ""
        }

        Qonversion.offerings(Kansas2By2OfferingsCallback(productId, index, this@Kansas2By2))

        val callback = TokenPurchaseCallback(index, this@Kansas2By2, this@Kansas2By2)

        Qonversion.purchase(this@Kansas2By2, productId.element!!, callback)

    }

    /**
     * onError shows the error description. onSuccess credits 10 tokens for index 0 or 25 for index
     * 1, and any other index credits nothing. purchaseTokens passes the same activity as owner and
     * activity.
     */
    class TokenPurchaseCallback(
        val index: Int,
        val owner: Kansas2By2,
        val activity: Kansas2By2
    ) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(owner, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {

            if (index == 0) {
                Toast.makeText(
                    owner,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()

                Kansas2By2.addTokens(activity, 10)
            }

            if (index == 1) {
                Toast.makeText(
                    owner,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()

                Kansas2By2.addTokens(activity, 25)
            }
        }

    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(ZERO)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Rereads INT_KEY, with the current field as fallback, so changes stored while the screen was
     * stopped show on return. It then retries a failed ad load, shows the review prompt once the
     * counter is negative and installs the spinner listener.
     */
    override fun onStart() {

        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCount < ZERO) {
            ReviewPrompt(this@Kansas2By2).show()
        }

        // Every selection is passed on with defaultSpinnerPosition and this activity, including a
        // selection of this screen's own position.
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
        // Frees the player made in onCreate; nothing uses it after this point.
        mediaPlayer.release()
        super.onDestroy()
    }

    companion object {
        const val ZERO = 0

        /**
         * Adds x to tokenCount, refreshes tokenText and stores the total under INT_KEY; for
         * example, 4 tokens plus a 25-token purchase gives 29 everywhere. It touches tokenText, so
         * it needs an activity whose onCreate has run.
         */
        fun addTokens(activity: Kansas2By2, x: Int) {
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

    /**
     * Builds a plain-text send intent with the app name as subject and the share message followed
     * by the store link for this packageName. It hands that intent, a title and a list of package
     * names to ShareChooserFactory, then starts the result.
     */
    fun shareAppLink(view: View) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val downloadUrl =
            "https://play.google.com/store/apps/details?id=${packageName}"
        val shareMessage = "\n${getString(R.string.share_message)}\n\n"


        // trimIndent drops the leading empty line, so the body becomes the message, a blank line,
        // then the link.
        val shareBody = (shareMessage + downloadUrl).trimIndent()

        intent.putExtra(Intent.EXTRA_TEXT, shareBody)

        // Package names passed to ShareChooserFactory together with the base intent.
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
    class DelayedRowTask(private val activity: Kansas2By2) : FullScreenContentCallback() {
        /**
         * The button stays disabled until onAdLoaded enables it for the next ad.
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
