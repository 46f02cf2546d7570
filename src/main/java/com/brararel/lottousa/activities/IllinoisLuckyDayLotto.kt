/*
 * Runs one three-ball lottery draw screen. Each play press spends one token, plays a sound and
 * schedules ten draw sets on the same five ball views, with delays from 50 to 1600 ms. The balance
 * is kept in the private preferences file "tokenCount" under INT_KEY. It is refilled by a rewarded
 * ad shown with LotteryTokenBonusA, or by a Qonversion purchase whose PurchaseCallback calls
 * addTokens. loadRewardedAd and IllinoisLuckyDayLottoListener pass the ad back and forth, enabling
 * and disabling the reward button. onCreate must run before onStart and any click handler, because
 * it binds every lateinit view and the player.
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.FiveBallSet45
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IllinoisLuckyDayLottoOfferingCallback
import app.tokens.LotteryTokenBonusA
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

class IllinoisLuckyDayLotto : AppCompatActivity() {
    /**
     * Created in onCreate and released in onDestroy. playButtonPressed starts it on each paid
     * draw, so it must not be used after onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Balance shown in tokenText. playButtonPressed lowers it by one, addTokens raises it and
     * onStart reloads it, and each of these writes it back under INT_KEY or reads it from there.
     */
    @JvmField var tokens = DEFAULT_VALUE
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load. onStart clears it and loads once, so failures are retried once
     * per start rather than immediately.
     */
    private var adLoadFailed = false
    lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Counts play presses down toward a review prompt. It is read from AD_REVIEW_KEY with 11 as
     * the default and is lowered on every press. onStart shows the prompt while it is below zero.
     */
    private var adReviewCount = DEFAULT_VALUE
    /**
     * Holds the activity for the anonymous spinner listener in onStart, where this refers to the
     * listener object.
     */
    private val activity = this

    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView
    lateinit var tokenText: TextView

    companion object {
        private const val DEFAULT_VALUE = 0

        /**
         * Needs an activity that has passed onCreate, because tokenText is lateinit. Example: a
         * balance of 3 plus a purchase worth 25 shows 28 and stores 28 under INT_KEY.
         */
        fun addTokens(lotto: IllinoisLuckyDayLotto, amount: Int) {
            val prefs = lotto.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            with(lotto) { tokens += amount }
            val tokenString = lotto.getString(R.string.token_string)
            lotto.tokenText.text = String.format(tokenString, lotto.tokens)
            prefs.putInt("INT_KEY", lotto.tokens)
            prefs.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setContentView(R.layout.illinoisluckydaylotto)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = this.findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = this.findViewById(R.id.Ball01)
        Ball02 = this.findViewById(R.id.Ball02)
        Ball03 = this.findViewById(R.id.Ball03)
        Ball04 = this.findViewById(R.id.Ball04)
        Ball05 = this.findViewById(R.id.Ball05)

        MobileAds.initialize(this)

        this.loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        )

        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Preselects position 56 of lotto_choices. onStart passes the same 56 to
        // LotteryHelper.launchLotteryActivity along with the chosen position, so the two numbers
        // must stay equal.
        spinner.setSelection(56)


        // This is the file that addTokens and playButtonPressed write to. On a fresh install it
        // yields 0 tokens and a review countdown of 11.
        val tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = tokenCount.getInt("INT_KEY", 0)
        adReviewCount = tokenCount.getInt("AD_REVIEW_KEY", 11)
        tokenText = this.findViewById(R.id.token_text)
        val tokenString = getString(R.string.token_string)
        tokenText.text = String.format(tokenString, tokens)

    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // With zero or fewer tokens only the toast shows and no draw is scheduled. The review
        // countdown below still drops.
        if (tokens > 0) {
            mediaPlayer.start()

            // The nine copies differ from this base only in delay (100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600 ms). This makes ten draws on the same five views, spaced tightly
            // at first and widely at the end.
            val defaultBallSet = FiveBallSet45(
                Ball01,
                Ball02,
                Ball03,
                Ball04,
                Ball05,
                50L,
            )

            val ballSet1 = defaultBallSet.copy(delayMillis = 100L)
            val ballSet2 = defaultBallSet.copy(delayMillis = 150L)
            val ballSet3 = defaultBallSet.copy(delayMillis = 200L)
            val ballSet4 = defaultBallSet.copy(delayMillis = 300L)
            val ballSet5 = defaultBallSet.copy(delayMillis = 400L)
            val ballSet6 = defaultBallSet.copy(delayMillis = 500L)
            val ballSet7 = defaultBallSet.copy(delayMillis = 800L)
            val ballSet8 = defaultBallSet.copy(delayMillis = 1100L)
            val ballSet9 = defaultBallSet.copy(delayMillis = 1600L)

            // Schedule all ball sets
            defaultBallSet.scheduleDraws()
            ballSet1.scheduleDraws()
            ballSet2.scheduleDraws()
            ballSet3.scheduleDraws()
            ballSet4.scheduleDraws()
            ballSet5.scheduleDraws()
            ballSet6.scheduleDraws()
            ballSet7.scheduleDraws()
            ballSet8.scheduleDraws()
            ballSet9.scheduleDraws()

            val prefs = this.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // The balance drops only after every draw is scheduled. Example: 5 tokens become 4,
            // which is shown and stored.
            tokens -= 1

            val tokenString = getString(R.string.token_string)
            tokenText.text = String.format(tokenString, tokens)

            prefs.putInt("INT_KEY", tokens)
            prefs.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs on every press, paid or not. Starting from 11, the twelfth press stores -1, and the
        // following onStart shows the review prompt.
        val prefs = this.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCount -= 1

        prefs.putInt("AD_REVIEW_KEY", adReviewCount)
        prefs.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // A ready ad is shown with LotteryTokenBonusA, given this activity and 1. With no ad (not
        // yet loaded, failed, or cleared after showing), a new load starts and the press shows
        // nothing.
        rewardedAd?.let { ad ->
            ad.show(this, LotteryTokenBonusA(this, 1))
        } ?: run {
            this.loadRewardedAd()
        }
    }

    /**
     * On failure the button is disabled and the next start loads again. On success the ad is kept,
     * the button is enabled and IllinoisLuckyDayLottoListener is attached for its full-screen
     * events.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // The callback arrives later on its own. Until it does, rewardedAd keeps its previous
        // value and the button keeps its previous state.
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@IllinoisLuckyDayLotto.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    this@IllinoisLuckyDayLotto.rewardedAd?.fullScreenContentCallback =
                        IllinoisLuckyDayLottoListener(this@IllinoisLuckyDayLotto)
                }
            }
        )
    }

    /**
     * The offerings callback gets a shared String holder and productIndex, and the purchase then
     * uses the id held in sku. Index 0 and index 1 match the 10-token and 25-token branches in
     * PurchaseCallback.
     */
    private fun purchaseTokens(productIndex: Int) {
        val sku = Ref.ObjectRef<String>()
        sku.element = ""

        Qonversion.offerings(IllinoisLuckyDayLottoOfferingCallback(sku, productIndex, this))

        val productId: String = sku.element!!
        val purchaseCallback = PurchaseCallback(productIndex, activity, this@IllinoisLuckyDayLotto)
        Qonversion.purchase(this, productId, purchaseCallback)
    }

    /**
     * Index 0 is the product that PurchaseCallback credits with 10 tokens.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1 is the product that PurchaseCallback credits with 25 tokens.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * purchaseTokens passes the same activity as both activity and lotto. onError shows the error
     * description. onSuccess ignores the permissions map and credits 10 tokens for index 0, 25 for
     * index 1, and nothing for any other index.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: IllinoisLuckyDayLotto,
        private val lotto: IllinoisLuckyDayLotto
    ) :
        QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    lotto.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(lotto, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    lotto.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(lotto, 25)

            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloads the balance with the current field as fallback, so a change made to the same
        // preferences file while the screen was stopped shows on return.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The prompt shows on every start while the count is negative, because nothing here resets
        // the count.
        if (adReviewCount < 0) {
            val prompt = ReviewPrompt(this)
            prompt.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)

        // Attached on each start, replacing the listener set on the previous start.
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Another interface callback
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, 56, activity)
            }
        }
    }

    /**
     * Releases the player before super, which ends its use for this activity.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        // Builds a plain-text share whose subject is the app name and whose body ends with a store
        // listing link made from packageName.
        val shareAppIntent = Intent(Intent.ACTION_SEND)
        shareAppIntent.type = "text/plain"

        shareAppIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        //Putting text which will appear in the share message
        shareAppIntent.putExtra(
            Intent.EXTRA_TEXT, ("\n" +
                    getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" +
                    packageName).trimIndent()
        )

        // Package names handed to ShareChooserFactory.createChooser together with the intent and
        // the chooser title.
        val allowedPackages = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )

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
    class IllinoisLuckyDayLottoListener(private val activity: IllinoisLuckyDayLotto) : FullScreenContentCallback() {
        /**
         * The button stays off from here until onAdLoaded enables it for the next ad.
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
