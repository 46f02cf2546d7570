/*
 * Drives a three-ball lottery screen where each play costs one stored token, and tokens can be
 * earned from rewarded ads or bought in the app; a spinner leads to other lotteries. The token
 * count and the review countdown are kept in the private SharedPreferences file "tokenCount" under
 * INT_KEY and AD_REVIEW_KEY. They are loaded in onCreate and onStart, and saved with apply after
 * playButtonPressed or addTokens change them. The rewarded ad is loaded by loadRewardedAd, shown
 * by rewardButtonPressed, and reloaded by the nested listener once it is dismissed or fails to
 * show.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.TokenBonusTask2
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class KentuckyPick3 : AppCompatActivity() {

    companion object {
        /**
         * Starting count when INT_KEY holds nothing yet, so a fresh install has no plays.
         */
        const val DEFAULT_TOKEN_COUNT = 0
    }

    /**
     * This screen's position in R.array.lotto_choices, selected in onCreate and passed to
     * LotteryHelper along with each selected position.
     */
    private val defaultSelection = 77
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private val layoutId = R.layout.kentuckypick3
    /**
     * Reference to the activity for use inside the anonymous spinner listener.
     */
    private val activity = this
    
    @JvmField var tokenCount = DEFAULT_TOKEN_COUNT
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load; the next onStart clears it and loads again.
     */
    private var adLoadFailed = false
    /**
     * Review countdown taken from AD_REVIEW_KEY, default 11, and reduced on every play press; from
     * 11 it reaches -1 after twelve presses, and the prompt then appears on the following start.
     */
    private var adReviewCount = 0
    
    /**
     * The three ball labels shared by every BallSet3Sep built in playButtonPressed.
     */
    private lateinit var ballView01: TextView
    private lateinit var ballView02: TextView
    private lateinit var ballView03: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Public so that the nested listener and addTokens can update them through an activity
     * reference.
     */
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // A single player is created here and released in onDestroy; it is started on each play
        // that uses a token.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ballView01 = findViewById(R.id.Ball01)
        ballView02 = findViewById(R.id.Ball02)
        ballView03 = findViewById(R.id.Ball03)

        // The SDK is initialized first; only the load callbacks change whether the reward button
        // is enabled.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)

        // spinner_list serves as both the closed row and the drop-down row.
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // Selects this screen's entry before any listener exists; the listener is set in onStart.
        spinner.setSelection(defaultSelection)

        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", DEFAULT_TOKEN_COUNT)

        // Same preferences file as the token count, under its own key.
        adReviewCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        val tokenString = this@KentuckyPick3.getString(R.string.token_string)
        // token_string takes the count as its format argument; for example, 2 tokens are shown
        // with 2 inserted.
        tokenText.text = String.format(tokenString, tokenCount)
    }

    fun playButtonPressed(view: View) {
        // Playing requires at least one token; otherwise only a toast is shown.
        if(tokenCount > 0) {
            mediaPlayer.start()

            val rollTime = 50L

            // Builds a three-ball set over the shared views with the given roll time.
            fun getBalls(rollTime: Long): BallSet3Sep{
                return BallSet3Sep(
                    ballView01, ballView02, ballView03, rollTime
                )
            }
            // Roll times grow from 50 through 1600 across the ten sets.
            val balls0 = getBalls(rollTime)
            val balls1 = getBalls(100)
            val balls2 = getBalls(150)
            val balls3 = getBalls(200)
            val balls4 = getBalls(300)
            val balls5 = getBalls(400)
            val balls6 = getBalls(500)

            val balls7 = getBalls(800)
            val balls8 = getBalls(1100)
            val balls9 = getBalls(1600)

            // AnimatorComposerPick3.animate receives the sets in two calls of five, ordered by
            // rising roll time.
            AnimatorComposerPick3.animate(balls0, balls1, balls2, balls3, balls4)
            AnimatorComposerPick3.animate(balls5, balls6, balls7, balls8, balls9)

            // The editor's name hides the field, which is therefore written as this.tokenCount.
            val tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()

            // Decrementing first keeps the field, the label and INT_KEY equal; for example, 1
            // becomes 0 in all three.
            this.tokenCount--
            tokenText.text = String.format(this@KentuckyPick3.getString(R.string.token_string), this.tokenCount)

            tokenCount.putInt("INT_KEY", this.tokenCount)
            tokenCount.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Every press counts down towards the review prompt shown in onStart
        val adReviewCountEdit = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()

        // Decreased whether or not a token was spent.
        adReviewCount -= 1

        adReviewCountEdit.putInt("AD_REVIEW_KEY", adReviewCount)
        adReviewCountEdit.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // With an ad ready, it is shown with TokenBonusTask2(this, 1); otherwise the press
            // only requests a new ad.
            rewardedAd?.show(this, TokenBonusTask2(this, 1))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Every call starts a new request, and the answer comes back asynchronously through the
     * callback object.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this,adUnitId , adRequest, object : RewardedAdLoadCallback() {
            // A failed load disables the button and requests another ad on the next start. Only a
            // successful load enables it again.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            
            override fun onAdLoaded(ad: RewardedAd) {
            rewardedAd = ad
            rewardButton.isEnabled = true
            
            // The listener reloads the ad after it is dismissed or fails to show.
            rewardedAd?.setFullScreenContentCallback(KentuckyPick3Listener(this@KentuckyPick3))
        }
    })
}

    /**
     * Success with index 0 adds 10 tokens and with index 1 adds 25; other indexes have no effect.
     */
    private inner class PurchaseCallback(private val productIndex: Int, private val activity: KentuckyPick3) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            // A purchase error is only shown to the user as a toast.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }

            if (productIndex == 1) {
                Toast.makeText(activity, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
    }

    /**
     * Increases the given activity's count, redraws its label and saves the total; for example, 0
     * plus a 10-token purchase stores 10.
     */
    fun addTokens(activity: KentuckyPick3, amountToAdd: Int) {
        val tokenCount = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()

        activity.tokenCount += amountToAdd
        activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokenCount)

        tokenCount.putInt("INT_KEY", activity.tokenCount)
        tokenCount.apply()
    }

    /**
     * Finds the product at productIndex in the main offering and starts a Qonversion purchase for
     * its ID, with a PurchaseCallback for the same index.
     */
    fun buyTokens(productIndex: Int) {
        var productId: String? = ""
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                // The safe calls and getOrNull give null when the main offering is absent or the
                // index is past the end.
                productId = offerings.main?.products?.getOrNull(productIndex)?.qonversionID
            }

            // Offering errors are not handled.
            override fun onError(error: QonversionError) {
            }
        })
        Qonversion.purchase(this, productId!!, PurchaseCallback(productIndex, this))
    }

    /**
     * Index 0 is the 10-token product and index 1 is the 25-token product.
     */
    fun btnBuyClicked10(view: View) {
        buyTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        buyTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Rereads INT_KEY with the current field as the fallback, so changes saved elsewhere
        // appear when the screen returns.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // Clearing the flag before loading lets a second failure set it again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The countdown is not reset here, so the prompt shows on each start while it is negative.
        if(adReviewCount < 0) {
            val manager = ReviewPrompt(this)
            manager.show()
        }

        // Each start installs a fresh listener that passes every selected position and this
        // screen's default to LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Frees the player that was created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent carrying the app name and a message with a store link for
     * this package.
     */
    fun shareAppLink(view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val shareMessage = "\n${getString(R.string.share_message)}\n\n" +
                "https://play.google.com/store/apps/details?id=${packageName}"

        // trimIndent removes the empty first line produced by the leading newline.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        // Handed to ShareChooserFactory.createChooser together with the intent and the chooser
        // title.
        val packages = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite",
                "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr",
                "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")

        this.startActivity(ShareChooserFactory.createChooser(this.packageManager, shareIntent, getString(R.string.share_app_button_string), packages))
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class KentuckyPick3Listener(private val activity: KentuckyPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Stays disabled until the reload calls onAdLoaded.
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
