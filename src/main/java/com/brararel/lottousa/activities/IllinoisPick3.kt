/*
 * Runs one three-ball draw screen. Each play press spends one token, plays a sound and passes ten
 * BallSet3Sep sets, with delays from 50 to 1600 ms, to AnimatorComposerPick3 in two groups of
 * five. The balance lives in the private preferences file "tokenCount" under INT_KEY. It grows
 * through a rewarded ad shown with TokenBonusClickListener, or through a Qonversion purchase whose
 * PurchaseCallback calls addTokens. loadRewardedAd and IllinoisPick3Listener pass the ad back and
 * forth and enable or disable the reward button. AD_REVIEW_KEY counts play presses down from 11
 * toward a ReviewPrompt shown in onStart.
 */
package com.brararel.lottousa.activities

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IllinoisPick3OfferingCallback
import app.tokens.TokenBonusClickListener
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
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IllinoisPick3 : AppCompatActivity() {
    /**
     * Created in onCreate, started on each paid draw and released in onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Balance shown in tokenText. playButtonPressed subtracts one, addTokens adds and onStart
     * reloads, and each change is mirrored under INT_KEY.
     */
    @JvmField var tokens = DEFAULT_VALUE
    lateinit var rewardButton: Button
    /**
     * Play presses left before a review prompt. It is read from AD_REVIEW_KEY with default 11,
     * lowered on every press, and the prompt shows at any onStart where it is below zero.
     */
    private var adReviewCount = DEFAULT_VALUE
    private var rewardedAd: RewardedAd? = null
    /**
     * Only a failed load sets this. onStart clears it and loads once more.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets the anonymous spinner listener in onStart reach the activity, since this inside it
     * means the listener.
     */
    private val activity = this

    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var tokenText: TextView


    companion object {
        private const val DEFAULT_VALUE = 0

        /**
         * tokenText must already be bound by onCreate. Example: 2 tokens plus 10 show and store
         * 12.
         */
        fun addTokens(pick: IllinoisPick3, amount: Int) {
            val prefs = pick.getSharedPreferences("tokenCount",
                Context.MODE_PRIVATE).edit()
            with(pick) { tokens += amount }
            val tokenString = pick.getString(R.string.token_string)
            pick.tokenText.text = String.format(tokenString, pick.tokens)
            prefs.putInt("INT_KEY", pick.tokens)
            prefs.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.illinoispick3)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = this.findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = this.findViewById(R.id.Ball01)
        Ball02 = this.findViewById(R.id.Ball02)
        Ball03 = this.findViewById(R.id.Ball03)

        MobileAds.initialize(this)

        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this,
            R.array.lotto_choices,
            R.layout.spinner_list)

        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Position 58 in lotto_choices. onStart passes the same 58 to
        // LotteryHelper.launchLotteryActivity with the chosen position, so both numbers must
        // match.
        spinner.setSelection(58)


        // Same file that addTokens and playButtonPressed write. A fresh install starts at 0 tokens
        // and a countdown of 11.
        val tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = tokenCount.getInt("INT_KEY", 0)
        adReviewCount = tokenCount.getInt("AD_REVIEW_KEY", 11)
        tokenText = this.findViewById(R.id.token_text)
        val tokenString = getString(R.string.token_string)
        tokenText.text = String.format(tokenString, tokens)

    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // At zero tokens only the toast shows and nothing is animated, but the review countdown
        // below still drops.
        if (tokens > 0) {

            mediaPlayer.start()

            // Create ball sets with default timing
            val defaultBallSet = BallSet3Sep(
                Ball01,
                Ball02,
                Ball03,
                50L
            )

            // Copies differ from the base only in time: 100, 150, 200, 300, 400, 500, 800, 1100
            // and 1600 ms.
            val ballSet1 = defaultBallSet.copy(time = 100L)
            val ballSet2 = defaultBallSet.copy(time = 150L)
            val ballSet3 = defaultBallSet.copy(time = 200L)
            val ballSet4 = defaultBallSet.copy(time = 300L)
            val ballSet5 = defaultBallSet.copy(time = 400L)
            val ballSet6 = defaultBallSet.copy(time = 500L)
            val ballSet7 = defaultBallSet.copy(time = 800L)
            val ballSet8 = defaultBallSet.copy(time = 1100L)
            val ballSet9 = defaultBallSet.copy(time = 1600L)

            // The first group holds the five shortest delays (50 to 300 ms). The second call below
            // holds 400 to 1600 ms.
            AnimatorComposerPick3.animate(
                defaultBallSet,
                ballSet1,
                ballSet2,
                ballSet3,
                ballSet4
            )

            AnimatorComposerPick3.animate(
                ballSet5,
                ballSet6,
                ballSet7,
                ballSet8,
                ballSet9
            )

            // Update tokens
            val prefs = this.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // Spent only after both groups are handed over. Example: 1 token becomes 0, so the
            // next press only shows the toast.
            tokens -= 1
            val tokenString = getString(R.string.token_string)
            tokenText.text = String.format(tokenString, tokens)
            prefs.putInt("INT_KEY", tokens)
            prefs.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Update review count
        val prefs = this.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        // Lowered on every press, with or without tokens. From 11, the twelfth press stores -1,
        // which triggers the prompt at the next onStart.
        adReviewCount -= 1
        prefs.putInt("AD_REVIEW_KEY", adReviewCount)
        prefs.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // A ready ad is shown with TokenBonusClickListener, given this activity and 1. Without
        // one, the press only starts a new load.
        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusClickListener(this, 1))
        } ?: run {
            this.loadRewardedAd()
        }
    }

    /**
     * A failed load disables the button and retries on the next start. A successful load stores the ad,
     * enables the button and attaches IllinoisPick3Listener for full-screen events.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // The callback runs later, so rewardedAd and the button keep their old state until then.
        RewardedAd.load(this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@IllinoisPick3.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    this@IllinoisPick3.rewardedAd?.fullScreenContentCallback =
                        IllinoisPick3Listener(this@IllinoisPick3)
                }
            }
        )
    }

    /**
     * The offerings callback gets a shared String holder, and the purchase then uses the id held
     * there. Index 0 and index 1 select the 10-token and 25-token branches of PurchaseCallback.
     */
    private fun purchaseTokens(productIndex: Int) {
        val sku = Ref.ObjectRef<String>()
        sku.element = ""

        Qonversion.offerings(IllinoisPick3OfferingCallback(sku, productIndex, this))

        val productId: String = sku.element!!
        val purchaseCallback = PurchaseCallback(productIndex, activity, this@IllinoisPick3)
        Qonversion.purchase(this, productId, purchaseCallback)
    }

    /**
     * Index 0 is credited with 10 tokens by PurchaseCallback.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 is credited with 25 tokens by PurchaseCallback.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()

        // Reloads the balance with 0 as fallback, so a change written to the same file while the
        // screen was stopped is shown on return.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", 0)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The prompt repeats on every start while the count stays negative, because nothing here
        // raises it again.
        if (adReviewCount < 0) {
            val prompt = ReviewPrompt(this)
            prompt.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // Set on each start, replacing the earlier listener.
        spinner.onItemSelectedListener = object :
            android.widget.AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: android.widget.AdapterView<*>?) {

            }

            override fun onItemSelected(
                parent: android.widget.AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, 58, activity)
            }
        }
    }

    /**
     * Releases the player before super, so it must not be started afterwards.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * purchaseTokens passes the same activity as both activity and pick. onError shows the error
     * description. onSuccess ignores the permissions map and credits 10 tokens for index 0, 25 for
     * index 1, and nothing for any other index.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: IllinoisPick3,
        private val pick: IllinoisPick3
    ) :
        QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    pick.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    pick.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 25)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {

        // Plain-text share with the app name as subject and a store listing link built from
        // packageName.
        val shareAppIntent = Intent(Intent.ACTION_SEND)
        shareAppIntent.type = "text/plain"


        shareAppIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        //Putting text which will appear in the share message
        shareAppIntent.putExtra(
            Intent.EXTRA_TEXT, ("\n" +
                    getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" +
                    packageName).trimIndent()
        )

        // Package names handed to ShareChooserFactory.createChooser with the intent and the
        // chooser title.
        val allowedPackages = listOf("com.whatsapp",
                "com.instagram.android", "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite",
                "com.snapchat.android", "com.facebook.lite",
                "com.facebook.katana", "com.facebook.mlite",
                "com.viber.voip", "com.tumblr",
                "com.skype.raider", "jp.naver.line.android",
                "org.telegram.messenger",
                "com.google.android.gm")

        this.startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareAppIntent,
                getString(R.string.share_app_button_string),
                allowedPackages,
            )
        )
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IllinoisPick3Listener(private val activity: IllinoisPick3) : FullScreenContentCallback() {
        /**
         * Disabling here keeps the button off until onAdLoaded enables it for the next ad.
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
