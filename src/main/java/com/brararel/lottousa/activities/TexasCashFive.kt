/*
 * Runs one lottery screen where each play spends a saved token and animates five ball views, with
 * rewarded ads and Qonversion purchases as ways to add tokens. The token count and a review
 * countdown live in the "tokenCount" preferences under INT_KEY and AD_REVIEW_KEY. onCreate loads
 * them, every play or purchase writes them back, and onStart reloads tokens so a count changed by
 * another screen using the same file shows up here. A rewarded ad is loaded on create and shown
 * from the reward button, and a new one is requested whenever it is dismissed or fails to show. A
 * failed load is retried at the next start, and purchases credit tokens through the companion's
 * addTokens.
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
import app.ball.BallReveal5A
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LotteryTokenBonusB
import app.tokens.TexasCashFiveProductIdCallback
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
import app.lottery.util.LotteryHelper
import kotlin.jvm.internal.Ref

/**
 * Views are bound in onCreate, so none of the lateinit fields may be touched before it has run.
 */
class TexasCashFive : AppCompatActivity() {
    private lateinit var rewardButton: Button
    private lateinit var tokenText: TextView
    /**
     * Holds the loaded ad until it appears on screen; null means nothing is ready, and the
     * full-screen callback clears it once shown so a used ad is not offered again.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load; onStart clears it and loads again, so a failure gets one retry each
     * time the screen starts.
     */
    private var adLoadFailed = false
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView
    @JvmField var tokens = ZERO
    /**
     * Replaced in onCreate by the saved value, or 11 when nothing is saved yet, then lowered by
     * one on every play press.
     */
    var adReviewCount = ZERO
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    val activity = this
    val layoutId = R.layout.texascashfive
    /**
     * Selected in the spinner during onCreate and passed to LotteryHelper with every later
     * selection.
     */
    val defaultSpinnerIndex = 198
    lateinit var mediaPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once and reused for every play; released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        MobileAds.initialize(this)
        // The first ad is requested at once; the load callbacks later enable or disable the reward
        // button.
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The selection is set before any listener exists; onStart attaches the listener
        // afterwards.
        spinner.setSelection(defaultSpinnerIndex)
        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)

        // With nothing saved the count starts at 0, so play only shows the toast until tokens are
        // earned or bought.
        tokens = settings.getInt("INT_KEY", 0)
        adReviewCount = settings.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }


    fun playButtonPressed(view: View) {
        // Only a positive count allows a play; at 0 the toast appears and nothing is spent.
        if (tokens > 0) {
            mediaPlayer.start()
            // Copies of the same reveal, each started after a longer delay
            val base = BallReveal5A(Ball01, Ball02, Ball03, Ball04, Ball05, 50)
            val ball2Line = base.copy(timeMillis = 100)
            val ball3Line = base.copy(timeMillis = 150)
            val ball4Line = base.copy(timeMillis = 200)
            val ball5Line = base.copy(timeMillis = 300)
            val ball6Line = base.copy(timeMillis = 400)
            val ball7Line = base.copy(timeMillis = 500)
            val ball8Line = base.copy(timeMillis = 800)
            val ball9Line = base.copy(timeMillis = 1100)
            val ball10Line = base.copy(timeMillis = 1600)

            base.scheduleReveal()
            ball2Line.scheduleReveal()
            ball3Line.scheduleReveal()
            ball4Line.scheduleReveal()
            ball5Line.scheduleReveal()
            ball6Line.scheduleReveal()
            ball7Line.scheduleReveal()
            ball8Line.scheduleReveal()
            ball9Line.scheduleReveal()
            ball10Line.scheduleReveal()

            val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)

            // Spend one token, then show and persist the new count so other screens reading
            // INT_KEY see it.
            tokens = tokens.dec()
            tokenText.text = getString(R.string.token_string).format(tokens)
            settings.edit().putInt("INT_KEY", tokens).apply()
        } else {
            Toast.makeText(
                this,
                R.string.toast_string, Toast.LENGTH_LONG
            ).show()
        }

        // Counts down to the review prompt shown in onStart once it drops below zero
        val adSettings = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // This runs whether or not a token was spent; starting from the default 11, the twelfth
        // press stores -1 and the next onStart shows the prompt.
        adReviewCount = adReviewCount.dec()
        adSettings.edit().putInt("AD_REVIEW_KEY", adReviewCount).apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // Shows the ready ad with the reward listener built from this screen and 4; with no ad
            // ready, the press only starts a new load.
            rewardedAd?.show(activity, LotteryTokenBonusB(this, 4))
        } else {
            loadRewardedAd()
        }

    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // The load is asynchronous, so rewardedAd and the button state change later, inside the
        // callbacks below.
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // A failed load disables the button and flags a retry for the next onStart.
                    rewardedAd = null
                    getRewardButton().isEnabled = false
                    adLoadFailed = true
                }


                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    getRewardButton().isEnabled = true
                    // Attaching the full-screen callback here makes each new ad request its
                    // successor when dismissed or when it fails to show.
                    rewardedAd?.setFullScreenContentCallback(CashFiveRewardCallback(this@TexasCashFive))
                }
            }
        )
    }


    fun purchasePack(tokenPack: Int) {
        // Ref.ObjectRef gives the offerings callback a shared, writable holder for the product id.
        val sku = Ref.ObjectRef<String>()
        sku.element = ""
        Qonversion.offerings(TexasCashFiveProductIdCallback(sku, tokenPack, this))
        Qonversion.purchase(this, sku.element!!, CashFivePurchaseCallback(tokenPack, this, this))
    }


    /**
     * Both activity and that receive the same screen from purchasePack; selFlag is the pack index
     * from the buy buttons.
     */
    class CashFivePurchaseCallback(
        val selFlag: Int,
        private val activity: TexasCashFive,
        private val that: TexasCashFive
    ) :
        QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Pack 0 adds 10 tokens and pack 1 adds 25; any other flag reports success but adds
         * nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (selFlag == 0) {
                Toast.makeText(
                    activity,
                    that.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(that, 10)
            }
            if (selFlag == 1) {
                Toast.makeText(
                    activity,
                    that.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(that, 25)
            }
        }
    }

    /**
     * Pack index 0 maps to the 10-token credit in CashFivePurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {

        purchasePack(0)

    }

    /**
     * Pack index 1 maps to the 25-token credit in CashFivePurchaseCallback.
     */
    fun btnBuyClicked25(view: View) {

        purchasePack(1)

    }

    override fun onStart() {
        super.onStart()
        // Reload with the in-memory count as fallback, so tokens spent or added on another screen
        // sharing the tokenCount file show here on return.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The prompt shows on every start while the stored countdown stays negative, since nothing
        // here raises it again.
        if (adReviewCount < ZERO) {
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is set afresh on every start, after the default selection from onCreate is
        // already in place.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {

                val choice = p2
                // Every selected position, including this screen's own default, goes to
                // LotteryHelper together with defaultSpinnerIndex.
                LotteryHelper.launchLotteryActivity(choice, defaultSpinnerIndex, activity)
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate; it must not be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        // trimIndent drops the blank first line made by the leading newline, leaving the message,
        // an empty line, then the store link for this package.
        val appLink =
            (
                "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=" + packageName
            ).trimIndent()
        val whatsappCds = "com.whatsapp"
        val instagramCds = "com.instagram.android"
        val twitterCds = "com.twitter.android"
        val messengerCds = "com.facebook.orca"
        val twitterLiteCds = "com.twitter.android.lite"
        val snapchatCds = "com.snapchat.android"
        val messengerLiteCds = "com.facebook.lite"
        val fbCds = "com.facebook.katana"
        val fbLiteCds = "com.facebook.mlite"
        val viberCds = "com.viber.voip"
        val tumblrCds = "com.tumblr"
        val skypeCds = "com.skype.raider"
        val lineCds = "jp.naver.line.android"
        val telegramCds = "org.telegram.messenger"
        val gMailCds = "com.google.android.gm"
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        shareIntent.putExtra(
            Intent.EXTRA_TEXT, appLink
        )

        // Package names handed to createChooser along with the send intent and the chooser title.
        val blocklist = listOf(
            *arrayOf(
                whatsappCds,
                instagramCds,
                twitterCds,
                messengerCds,
                twitterLiteCds,
                snapchatCds,
                messengerLiteCds,
                fbCds,
                fbLiteCds,
                viberCds,
                tumblrCds,
                skypeCds,
                lineCds,
                telegramCds,
                gMailCds
            )
        )

        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                blocklist
            )
        )
    }

    /**
     * Lets the load callback enable or disable the button.
     */
    fun getRewardButton(): Button {
        return rewardButton
    }

    fun getTokenText(): TextView {
        return tokenText
    }

    companion object {

        /**
         * Adds to the in-memory count, refreshes the label and writes INT_KEY; for example 3
         * tokens plus the 25-token pack shows and saves 28.
         */
        fun addTokens(that: TexasCashFive, tokensAdded: Int) {
            val settings = that.getSharedPreferences("tokenCount", MODE_PRIVATE)
            that.tokens = that.tokens.plus(tokensAdded)
            that.tokenText.text = that.getString(R.string.token_string).format(that.tokens)
            settings.edit().putInt("INT_KEY", that.tokens).apply()
        }
        const val ZERO = 0
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class CashFiveRewardCallback(private val activity: TexasCashFive) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing here means a press before the dismiss callback starts a new load instead of
            // reusing this ad.
            activity.rewardedAd = null
        }
    }
}
