/*
 * Runs one keno screen where the play button spends a stored token and schedules a staged series
 * of ball updates, and tokens are gained through a rewarded ad or an in-app purchase. The token
 * count is kept in the private preference file "tokenCount" under INT_KEY. Play, addTokens and
 * onStart all read or write that key and refresh tokenText to match. A second counter under
 * AD_REVIEW_KEY drops with each play press, and once it is negative a later onStart shows a review
 * prompt. The rewarded ad is first loaded in onCreate and shown from the reward button; it is
 * reloaded after dismissal or a failed show through WashingtonKenoCallback, or on the next onStart
 * after a failed load.
 */
package com.brararel.lottousa.activities

import android.content.Context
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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit
import app.ball.TenBallSnapshot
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
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.tokens.ProductOfferingsCallback
import app.tokens.TokenAwardCallbackThree

/**
 * The screen itself. onCreate must run before onStart, addTokens or the ad callbacks, because they
 * all use views bound there.
 */
class WashingtonKeno : AppCompatActivity() {

    //initializing variables//
    private lateinit var ball01 : TextView
    private lateinit var ball02 : TextView
    private lateinit var ball03 : TextView
    private lateinit var ball04 : TextView
    private lateinit var ball05 : TextView
    private lateinit var ball06 : TextView
    private lateinit var ball07 : TextView
    private lateinit var ball08 : TextView
    private lateinit var ball09 : TextView
    private lateinit var ball10 : TextView
    lateinit var tokenText : TextView
    private lateinit var mediaPlayer : MediaPlayer
    private lateinit var rewardButton : Button

    @JvmField var tokenCount = 0
    /**
     * Starts at 11 when nothing is stored. From a fresh start, the twelfth play press brings it to
     * -1, and the next onStart then shows the review prompt.
     */
    private var adReviewCount = 0
    /**
     * Used inside the anonymous callbacks and the listener below, where plain this would refer to
     * the inner object rather than the activity.
     */
    private val self = this // Reference to the current activity as a WashingtonKeno
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Null while no ad is ready. It is set on load and cleared once the ad is shown or when a load
     * fails.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Lets onStart know it must request another ad.
     */
    private var adLoadFailed = false
    /**
     * The spinner entry preselected for this screen. It is also handed to LotteryHelper together
     * with the chosen position.
     */
    private val defaultSpinnerPosition = 213
    private val layoutId = R.layout.washingtonkeno

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Created once here, started on each play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        //initializing the ball textViews//
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        ball07 = findViewById(R.id.Ball07)
        ball08 = findViewById(R.id.Ball08)
        ball09 = findViewById(R.id.Ball09)
        ball10 = findViewById(R.id.Ball10)

        //Initializing the AdMob SDK//
        MobileAds.initialize(this)
        // rewardButton is already bound at this point, because the load callbacks enable or
        // disable it.
        loadRewardedAd()

        //spinner initializer//

        val spinner: Spinner = findViewById(R.id.spinner)

        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also {
                adapter -> adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // The selection listener is only attached later, in onStart.
        spinner.setSelection(defaultSpinnerPosition)

        val sharedPreferences: SharedPreferences =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Falls back to zero tokens when nothing is stored yet.
        tokenCount = sharedPreferences.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    fun playButtonPressed(view: View) {

        // With no tokens, nothing is drawn or spent and only a toast appears, but the review
        // countdown below still drops.
        if (tokenCount > 0) {

            mediaPlayer.start()
            // Define the ball snapshots
            val baseSnapshot = TenBallSnapshot(ball01, ball02, ball03, ball04, ball05, ball06, ball07, ball08, ball09, ball10, 50L)
            // Ten copies of the same ten views that differ only in delay: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600 ms, so the gaps widen towards the end.
            val snapshots = listOf(
                baseSnapshot,
                baseSnapshot.copy(delayMillis = 100L),
                baseSnapshot.copy(delayMillis = 150L),
                baseSnapshot.copy(delayMillis = 200L),
                baseSnapshot.copy(delayMillis = 300L),
                baseSnapshot.copy(delayMillis = 400L),
                baseSnapshot.copy(delayMillis = 500L),
                baseSnapshot.copy(delayMillis = 800L),
                baseSnapshot.copy(delayMillis = 1100L),
                baseSnapshot.copy(delayMillis = 1600L)
            )
            // Schedule all snapshots
            snapshots.forEach(TenBallSnapshot::scheduleBallUpdate)

            // Reduce tokenCount
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit {
                // Decremented inside the edit block so the label and the stored value change
                // together. The androidx edit helper applies asynchronously by default.
                tokenCount--
                tokenText.text = getString(R.string.token_string).format(tokenCount)
                putInt("INT_KEY", tokenCount)
            }

        } else {
            // Notify the user they need more tokens
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs on every press, whether or not a token was spent.
        getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
        }
    }


    fun rewardButtonPressed(view: View) {
        // Shows the loaded ad with a TokenAwardCallbackThree given this screen and 4. With no ad
        // ready, it only starts another load.
        rewardedAd?.show(this, TokenAwardCallbackThree(this, 4)) ?: loadRewardedAd()
    }

    private fun loadRewardedAd() {
        //Request a new rewarded ad//
        val adRequest = AdRequest
                .Builder()
                .build()

        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                //Called when the loading of a rewarded ad has failed.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // The button stays disabled until a later load succeeds. The retry starts on
                    // the next start of the screen.
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                //Called when a rewarded ad has successfully been loaded.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attaching this callback is what triggers the next load after the ad is
                    // dismissed or fails to show.
                    rewardedAd?.setFullScreenContentCallback(WashingtonKenoCallback(self))
                }
            }
        )
    }

    /**
     * Asks Qonversion for offerings with a callback that receives the id holder and variant, then
     * starts the purchase with the id read from the holder. PurchaseCallback credits the tokens.
     */
    fun purchaseTokens(variant: Int) {
        // Filled in by the offerings callback with the product to buy
        val productID = Ref.ObjectRef<String>()
        productID.element = ""
        Qonversion.offerings(ProductOfferingsCallback(productID, variant, this))
        val permissionsCallback = PurchaseCallback(variant, this, self)
        Qonversion.purchase(this, productID.element!!, permissionsCallback)
    }

    // Define the callback object to be passed as an argument to the purchase function
    class PurchaseCallback(private val variant: Int, private val context: WashingtonKeno, private val self: WashingtonKeno) : QonversionPermissionsCallback {
        /**
         * Shows the SDK's error description, and the token count is left unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(
                context,
                error.description,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Variant 0 credits 10 tokens and variant 1 credits 25. Any other variant shows nothing
         * and adds nothing, and the permissions map is not inspected.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (variant == 0) {
                Toast.makeText(context, self.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(self, 10)
            }
            if (variant == 1) {
                Toast.makeText(context, self.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(self, 25)
            }
        }

    }


    /**
     * Variant 0 is the 10-token purchase.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Variant 1 is the 25-token purchase.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    override fun onStart() {
        super.onStart()
        // Re-reads the stored count, falling back to the in-memory value, so anything written to
        // the preference file while the screen was stopped shows up.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // The flag is cleared before reloading so that one failure leads to only one retry per
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Nothing here raises the counter again, so the prompt returns on each later start while
        // the counter stays below zero.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is reattached on every start. Each selection passes its position, the
        // default position and this activity to LotteryHelper.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                LotteryHelper.launchLotteryActivity(i, defaultSpinnerPosition, self)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // After this the player is released, so playButtonPressed must not start it again.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        val intent = android.content.Intent(android.content.Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line created by the leading newline. For example,
        // "\nmsg\n\n" plus the link becomes "msg", an empty line, then the link.
        val line = "\n"+getString(R.string.share_message)+"\n\n"
        val link = "https://play.google.com/store/apps/details?id=$packageName"
        intent
            .putExtra(
                android.content.Intent.EXTRA_TEXT,
                (line + link).trimIndent()
            )

        // ShareChooserFactory builds the chooser from the send intent, the title and the package
        // names listed here.
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                intent,
                getString(R.string.share_app_button_string),
                listOf(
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
                    "com.google.android.gm")
            )
        )
    }

    companion object {
        private const val unusedZero = 0
        /**
         * Adds to the given activity's count, refreshes its label and stores the total under
         * INT_KEY with apply. For example, 3 tokens plus a 25-token purchase gives 28. tokenText
         * must already be bound, so this works only after onCreate.
         */
        fun addTokens(context: WashingtonKeno, tokensToAdd: Int) {
            val sharedPreferences =
                context.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

            val editor = sharedPreferences.edit()
            context.tokenCount += tokensToAdd
            context.tokenText.text =
                context.getString(R.string.token_string).format(context.tokenCount)
            editor.putInt("INT_KEY", context.tokenCount)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WashingtonKenoCallback(private val activity: WashingtonKeno) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // While the field is null, a tap on the reward button falls through to loadRewardedAd
            // until a new ad arrives.
            activity.rewardedAd = null
        }
    }
}
