/*
 * Runs the Pick 3 screen: a play spends one stored token, and tokens are refilled by a rewarded ad
 * or a Qonversion purchase. The balance and a review countdown are kept in the "tokenCount"
 * preferences under INT_KEY and AD_REVIEW_KEY, and every change is saved at once. The rewarded ad
 * is requested after the views are bound, reloaded by its full-screen callback after each showing,
 * and retried in onStart after a failed load. The spinner passes other selections to
 * LotteryHelper, with spinnerSelection as this screen's own entry.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.tokens.FiveGameTokenAward
import app.tokens.OklahomaProductIdCallback
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OklahomaPick3 : AppCompatActivity() {

    /**
     * Lets the anonymous listeners and callbacks refer to the activity rather than to themselves.
     */
    private val activity = this
    @JvmField var tokens = 0
    /**
     * Starts at the stored AD_REVIEW_KEY, or 11 if none, and goes down by one per play press. Once
     * it is below 0, onStart shows the review prompt; from 11 that takes 12 presses.
     */
    var adReviewCounter = 0
    /**
     * Index of this game in R.array.lotto_choices. It is used to preselect the spinner and is
     * passed to LotteryHelper.
     */
    private val spinnerSelection = 162
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Holds a loaded ad until it is shown. It is null after a failed load or once the ad has been
     * shown.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load for onStart to retry once, after which the flag is cleared.
     */
    private var adLoadFailed = false
    private val adUnitId = "YOUR_REWARDED_AD_UNIT_ID"
    /**
     * Bound in onCreate and shared by every BallSet3Sep built per play.
     */
    lateinit var ball01: TextView
    lateinit var ball02: TextView
    lateinit var ball03: TextView

    /**
     * rewardButton must be bound before loadRewardedAd, since the load callbacks enable or disable
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)

        // Released in onDestroy; started again on each paid play.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)

        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }

        // Shows this game as the current choice before any selection listener exists; the listener
        // is attached in onStart.
        spinner.setSelection(spinnerSelection)

        val preferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // A missing value gives defaultTokenCount, 0, so nothing can be played until tokens are
        // added.
        tokens = preferences.getInt("INT_KEY", defaultTokenCount)
        adReviewCounter = preferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Plays only with a positive balance, otherwise it shows the toast. The review countdown goes
     * down either way.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()

            // Ten sets reuse the same three views, with time 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600. AnimatorComposerPick3.animate receives them in two groups of
            // five.
            val ballSet1 = BallSet3Sep(
                ball01,
                ball02,
                ball03,
                50
            )
            val ballSet2 = ballSet1.copy(time = 100)
            val ballSet3 = ballSet1.copy(time = 150)
            val ballSet4 = ballSet1.copy(time = 200)
            val ballSet5 = ballSet1.copy(time = 300)

            val ballSet6 = ballSet1.copy(time = 400)
            val ballSet7 = ballSet1.copy(time = 500)
            val ballSet8 = ballSet1.copy(time = 800)
            val ballSet9 = ballSet1.copy(time = 1100)
            val ballSet10 = ballSet1.copy(time = 1600)

            AnimatorComposerPick3.animate(ballSet1, ballSet2, ballSet3, ballSet4, ballSet5)
            AnimatorComposerPick3.animate(ballSet6, ballSet7, ballSet8, ballSet9, ballSet10)
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // Reached only when tokens > 0, so the balance stays at 0 or above; 3 becomes 2 and is
            // saved.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            val toastText = R.string.toast_string
            Toast.makeText(this, toastText, Toast.LENGTH_LONG).show()
        }
        // Every press counts down towards the review prompt shown in onStart
        val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()

    }

    /**
     * Shows the held ad with a FiveGameTokenAward created with this activity and 3. Without an ad,
     * the press only starts another load.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                FiveGameTokenAward(activity, 3)
            )
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Every call issues a new request; rewardedAd becomes non-null only in onAdLoaded.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load disables the button and requests another ad on the next start. Only
            // onAdLoaded re-enables the button.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Attaching OklahomaPick3Callback makes a dismissal or a show failure trigger the
                // next load.
                rewardedAd?.setFullScreenContentCallback(
                    OklahomaPick3Callback(activity)
                )
            }
        })
    }

    /**
     * The index, 0 for the 10 pack or 1 for the 25 pack, goes to OklahomaProductIdCallback along
     * with the productId holder, and to PurchaseCallback.
     */
    fun purchaseTokens(int: Int) {
        // Shared with the offerings callback; purchase reads the holder's element.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(
            OklahomaProductIdCallback(
                productId,
                int,
                activity
            )
        )

        Qonversion.purchase(
            this,
            productId.element,
            PurchaseCallback(
                int,
                this,
                this
            )
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * On success it adds 10 tokens for index 0 and 25 for index 1. Other indexes do nothing, and
     * the permissions map is ignored. Both constructor arguments receive the same activity.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: OklahomaPick3,
        private val owner: OklahomaPick3) : QonversionPermissionsCallback {

        /**
         * Errors only show the description from Qonversion; no tokens change.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {

            if (productIndex == 0) {
                val message = owner.resources.getString(R.string.bought_10_tokens)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                addTokens(owner, 10)
            }
            if (productIndex == 1) {
                val message = owner.resources.getString(R.string.bought_25_tokens)
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
                addTokens(owner, 25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A missing INT_KEY here resets the balance to defaultTokenCount (0), not to the in-memory
        // value.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", defaultTokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The counter comes from this instance's own presses since onCreate; it is not reloaded
        // here.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val spinner = findViewById<Spinner>(R.id.spinner)
        // Set anew on every start; a selection passes its position and this screen's index to
        // LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(pos, spinnerSelection, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player from onCreate before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds an ACTION_SEND with the app name as subject and the share message plus a store
     * listing address from packageName, and opens ShareChooserFactory's chooser with preferred
     * packages listed first.
     */
    fun shareAppLink(view: View) {

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the first blank line of the raw string, so the text begins with the
        // share message.
        val shareMessage = """
${getString(R.string.share_message)}

https://play.google.com/store/apps/details?id=$packageName""".trimIndent()
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            shareMessage
        )

        val priorityPackages = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm")
        startActivity(
            ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), priorityPackages)
        )
    }
    /**
     * Public lateinit so the callbacks and addTokens can write them; they exist only after
     * onCreate.
     */
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    companion object {
        private const val defaultTokenCount = 0

        @SuppressLint("SetTextI18n")
        fun addTokens(owner: OklahomaPick3, value: Int) {
            val preferences = owner.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = preferences.edit()
            owner.tokens += value
            owner.tokenText.text = String.format(owner.getString(R.string.token_string), owner.tokens)
            editor.putInt("INT_KEY", owner.tokens)
            editor.apply()
        }
    }

    /**
     * Set when the instance is constructed, so it is ready when onCreate calls setContentView.
     */
    private val layoutId = R.layout.oklahomapick3

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OklahomaPick3Callback(private val activity: OklahomaPick3) : FullScreenContentCallback() {
        /**
         * Keeps the button off until onAdLoaded of the new request enables it.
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
