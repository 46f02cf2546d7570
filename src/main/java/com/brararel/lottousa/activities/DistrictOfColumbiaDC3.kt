/*
 * Runs a three-ball draw screen that uses the same "tokenCount" preferences file and "INT_KEY"
 * entry as the two-ball screen, so a count earned on either screen shows on both. A play press
 * with at least one token plays a sound, schedules ten timed updates of three ball views and takes
 * one token. A press without tokens shows a toast. Rewarded ads and Qonversion purchases add
 * tokens, and every press, spent or not, lowers a counter that triggers a review prompt in onStart
 * below zero.
 */
package com.brararel.lottousa.activities

import androidx.appcompat.app.AppCompatActivity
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
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DistrictOfColumbiaDC3ProductIdCallback
import app.tokens.TokenBonusActionB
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

class DistrictOfColumbiaDC3 : AppCompatActivity() {
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Exposed as a plain Java field. This is the in-memory count behind the label, and every
     * change here is followed by a write to "INT_KEY".
     */
    @JvmField var tokens: Int = 0
    /**
     * Decremented on every play press. It defaults to 11 when unsaved, so it reaches -1 on the
     * twelfth press.
     */
    private var adReviewCount: Int = 0

    /**
     * Holds an ad only between a successful load and the moment it is shown. rewardButtonPressed
     * falls back to loading while it is null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that onStart retries once and resets the flag.
     */
    private var adLoadFailed = false
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private val layoutId: Int = R.layout.districtofcolumbiadc3
    /**
     * The spinner position chosen at creation. It is also handed to LotteryHelper with each later
     * selection.
     */
    private val defaultSelection = 31
    private val selfReference: DistrictOfColumbiaDC3 = this

    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView

    private companion object {
        private const val ZERO = 0
        /**
         * Adds amount, updates the label and saves the total. For example, 0 plus a 10-token
         * purchase gives 10. It dereferences tokenText, so onCreate must have run first.
         */
        private fun addTokens(activity: DistrictOfColumbiaDC3, amount: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokens += amount
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // playButtonPressed restarts this player, and onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this@DistrictOfColumbiaDC3, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)

        MobileAds.initialize(this)
        // The load callbacks enable or disable rewardButton, which is found just above.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)

        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // Applied before onStart sets the selection listener.
        spinner.setSelection(defaultSelection)

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Zero when no count has been saved yet.
        tokens = sharedPref.getInt("INT_KEY", ZERO)
        // The default of 11 means twelve presses are needed before the review prompt can show.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        // Only a positive count plays. Zero gives the toast, and the review counter below moves
        // either way.
        if (tokens > ZERO) {
            mediaPlayer.start()
            // Every copy keeps the three views and changes only time. The two lists together
            // schedule updates at 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms.
            val baseTimer = BallSet3Sep(ball01View, ball02View, ball03View, 50)
            val timers = listOf(
                baseTimer,
                baseTimer.copy(time = 100),
                baseTimer.copy(time = 150),
                baseTimer.copy(time = 200),
                baseTimer.copy(time = 300)
            )
            val timersSecond = listOf(
                baseTimer.copy(time = 400),
                baseTimer.copy(time = 500),
                baseTimer.copy(time = 800),
                baseTimer.copy(time = 1100),
                baseTimer.copy(time = 1600)
            )
            (timers + timersSecond).forEach { it.scheduleUpdates() }

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The count was checked as positive, so it ends at zero or above. For example, 2
            // becomes 1.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Counts every press, including those with no tokens.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Shows the held ad with TokenBonusActionB as the reward listener. Without an ad, the
        // press only requests a load and shows nothing.
        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusActionB(this, 0))
        }  ?: run {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // A failure disables the button and flags a retry for the next onStart. A success stores
        // the ad, enables the button and attaches the listener that reloads after dismissal or a
        // failed show.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@DistrictOfColumbiaDC3.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@DistrictOfColumbiaDC3.rewardedAd?.setFullScreenContentCallback(DistrictOfColumbiaDc3Listener(this@DistrictOfColumbiaDC3))
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class DistrictOfColumbiaDc3Listener(private val activity: DistrictOfColumbiaDC3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the reference stops the same ad from being shown twice. A new one is loaded
            // after dismissal.
            activity.rewardedAd = null
        }
    }

    /**
     * The ref, the index and this activity go to Qonversion.offerings. purchase then uses the
     * ref's element as the product id, and the result callback credits tokens for the same index.
     */
    fun purchaseTokens(productIndex: Int) {
        // Holds the product id handed over by the offerings callback
        val product = Ref.ObjectRef<String>()
        // Gives the ref a non-null value before the !! read below.
        product.element = ""
        Qonversion.offerings(DistrictOfColumbiaDC3ProductIdCallback(product, productIndex, this))
        Qonversion.purchase(
            this,
            product.element!!,
            PurchaseResultCallbackThreeBalls(productIndex, this, this)
        )
    }

    /**
     * Index 0 maps to the 10-token credit and index 1 to the 25-token credit in
     * PurchaseResultCallbackThreeBalls.
     */
    fun btnBuyClicked10(view: android.view.View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: android.view.View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Uses the current field as the fallback, so a count saved elsewhere while this screen was
        // stopped, including by the two-ball screen, shows when the user returns.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Evaluated on each start, so the prompt shows at the first start after the counter turns
        // negative.
        if(adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner : Spinner = findViewById(R.id.spinner);
        // A new listener is set on every start. Each selection sends the position,
        // defaultSelection and this activity to LotteryHelper.
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position,  defaultSelection, selfReference)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        };
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val gmailPackageName = "com.google.android.gm"
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val appLink = "https://play.google.com/store/apps/details?id=${packageName}"
        // trimIndent removes the blank first line made by the leading newline. The result is the
        // message, an empty line, then the store link built from packageName.
        val shareMessage = ("\n" + getString(R.string.share_message) + "\n\n" + appLink).trimIndent()
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        // The list of package names given to ShareChooserFactory with the send intent and the
        // chooser title.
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
            gmailPackageName
        )
        val modifiedExcludedPackages = excludedPackages.toList()
        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            modifiedExcludedPackages
        )
        startActivity(chooserIntent)
    }

    /**
     * Built with this activity as both context and activity. context is used for toasts, and
     * activity for strings and addTokens.
     */
    internal class PurchaseResultCallbackThreeBalls(
        private val productIndex: Int,
        private val context: DistrictOfColumbiaDC3,
        private val activity: DistrictOfColumbiaDC3
    ) :
        QonversionPermissionsCallback {

        /**
         * Index 0 credits 10 and index 1 credits 25, each after a toast. Other indices neither
         * credit tokens nor show anything.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            /**
             * Purchase was successful and access rights were granted.
             */
            if (productIndex == 0) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    context,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(activity, 25)
            }
        }

        /**
         * Shows the error description from the SDK, and the token count stays the same.
         */
        override fun onError(error: QonversionError) {
            /**
             * The error occurred during a purchase.
             */
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }
}
