/*
 * Runs one lottery screen. A play button spends a stored token and starts ten timed boards over
 * six ball views. A rewarded-ad button and two purchase buttons add tokens, a spinner moves to
 * other lottery screens, and a share action sends a store link. The balance sits in the private
 * preferences file "tokenCount" under "INT_KEY", the same place VermontLuckyForLife uses, so both
 * screens show one balance. Every change updates tokenCount, rewrites tokenText and stores the
 * value together. Ad state passes between loadRewardedAd's callbacks and
 * VermontMegabucksPlusListener through rewardedAd and rewardButton.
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
import app.ball.LotteryBoard5Plus1
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.text.TextFormatter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref.ObjectRef
import app.tokens.TokenBonusTask2
import app.tokens.VermontProductIdCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class VermontMegabucksPlus : AppCompatActivity() {

    /**
     * Bound in getSharedPreferencesData, which onCreate calls before it first writes the label.
     */
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    /**
     * Null whenever no ad is ready; rewardButtonPressed then starts a load instead of showing one.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and consumed by the next onStart, which clears it and tries again.
     */
    private var adLoadFailed = false
    @JvmField var tokenCount = ZERO
    /**
     * Counts down on each play press from a stored default of 11; once below zero, onStart shows
     * the review prompt.
     */
    private var adReviewCounter = ZERO
    private val layoutId = R.layout.vermontmegabucksplus
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Spinner position preselected for this screen and sent to LotteryHelper alongside every
     * selection.
     */
    private val spinnerDefault = 201
    private val activity = this

    companion object {
        const val ZERO = 0

        @JvmStatic
        fun addTokens(plus: VermontMegabucksPlus, count: Int) {
            with(plus) {
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit().apply {
                    tokenCount += count
                    TextFormatter.setFormattedText(arrayOf<Any>(tokenCount), 1, getString(R.string.token_string), "format(format, *args)", tokenText)
                    putInt("INT_KEY", tokenCount)
                    apply()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Comes before loadRewardedAd because the load callbacks use rewardButton, which is bound
        // here.
        findViewsById()
        MobileAds.initialize(this)
        loadRewardedAd()

        setupSpinner()
        // Must run before the following line, since it assigns tokenText.
        getSharedPreferencesData()
        TextFormatter.setFormattedText(arrayOf<Any>(tokenCount), 1, getString(R.string.token_string), "format(format, *args)", tokenText)
    }

    private fun findViewsById() = with(this)
    {
        rewardButton = findViewById(R.id.rewardButton)
        // The player is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
    }

    private fun setupSpinner() {
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The item listener is attached later, in onStart.
        spinner.setSelection(spinnerDefault)
    }

    private fun getSharedPreferencesData() = with(this)
    {
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Falls back to zero on first run.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
    }

    fun playButtonPressed(view: View): Unit = with(this)
    {
        // Only a positive balance plays; otherwise a toast shows, and in both cases the review
        // counter below is lowered.
        if (tokenCount > 0) {
            mediaPlayer.start()

            lateinit var ball01Timer: LotteryBoard5Plus1
            lateinit var ball02Timer: LotteryBoard5Plus1
            lateinit var ball03Timer: LotteryBoard5Plus1
            lateinit var ball04Timer: LotteryBoard5Plus1
            lateinit var ball05Timer: LotteryBoard5Plus1
            lateinit var ball06Timer: LotteryBoard5Plus1
            lateinit var ball07Timer: LotteryBoard5Plus1
            lateinit var ball08Timer: LotteryBoard5Plus1
            lateinit var ball09Timer: LotteryBoard5Plus1
            lateinit var ball10Timer: LotteryBoard5Plus1

            // Copies of the first draw, each with a longer delay
            ball01Timer = LotteryBoard5Plus1(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50L)
            // Delays of 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms, all using the
            // first board's six views.
            ball02Timer = ball01Timer.copy(time = 100L)
            ball03Timer = ball01Timer.copy(time = 150L)
            ball04Timer = ball01Timer.copy(time = 200L)
            ball05Timer = ball01Timer.copy(time = 300L)
            ball06Timer = ball01Timer.copy(time = 400L)
            ball07Timer = ball01Timer.copy(time = 500L)
            ball08Timer = ball01Timer.copy(time = 800L)
            ball09Timer = ball01Timer.copy(time = 1100L)
            ball10Timer = ball01Timer.copy(time = 1600L)

            // scheduleBalls is called on all ten boards, from the shortest delay to the longest.
            ball01Timer.scheduleBalls()
            ball02Timer.scheduleBalls()
            ball03Timer.scheduleBalls()
            ball04Timer.scheduleBalls()
            ball05Timer.scheduleBalls()
            ball06Timer.scheduleBalls()
            ball07Timer.scheduleBalls()
            ball08Timer.scheduleBalls()
            ball09Timer.scheduleBalls()
            ball10Timer.scheduleBalls()

            getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
                .apply {
                    // The balance was positive on entry, so it ends at zero or above.
                    tokenCount--
                    TextFormatter.setFormattedText(arrayOf<Any>(tokenCount), 1, getString(R.string.token_string), "format(format, *args)", tokenText)
                    putInt("INT_KEY", tokenCount)
                    apply()
                }

        } else {
            Toast.makeText(this@VermontMegabucksPlus, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Counts down on every press; the review prompt shows once it drops below zero
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            .apply {
                // Kept in preferences so a new onCreate resumes the count instead of restarting at
                // 11.
                adReviewCounter--
                putInt("AD_REVIEW_KEY", adReviewCounter)
                apply()
            }
    }

    /**
     * With an ad ready, shows it using a TokenBonusTask2 built from this screen and 4 as the
     * reward listener. Otherwise only requests a load; the button is enabled once it succeeds.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(
                this,
                TokenBonusTask2(
                    this,4
                )
            )
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Each call sends a plain AdRequest. Success stores the ad and enables the button; failure
     * clears both and sets adLoadFailed.
     */
    fun loadRewardedAd() {

        val builder = AdRequest.Builder()
        val adRequest = builder.build()

        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Loads again on the next start. The button stays disabled until some load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // Besides enabling the button, attaches the listener that empties rewardedAd on
                // show and starts a reload on dismissal.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true

                    rewardedAd?.setFullScreenContentCallback(
                        VermontMegabucksPlusListener(
                            this@VermontMegabucksPlus
                        )
                    )
                }
            })
    }

    /**
     * Because with(index) makes the Int the receiver, the screen has to be named with
     * this@VermontMegabucksPlus. Index 0 stands for 10 tokens and 1 for 25, as PurchaseCallback
     * expects.
     */
    fun purchasePack(index: Int) = with(index)
    {
        // Shared with the offerings callback, which fills in the product id
        val item = ObjectRef<String>()
        item.element = ""

        Qonversion.offerings(
            VermontProductIdCallback(
                item, index, this@VermontMegabucksPlus
            )
        )

        // Uses the value item.element holds at this moment, and a callback carrying the same
        // index.
        Qonversion.purchase(
            this@VermontMegabucksPlus,
            item.element!!,
            PurchaseCallback(
                index,
                this@VermontMegabucksPlus,
                this@VermontMegabucksPlus
            ))
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchasePack(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchasePack(1)
    }

    /**
     * activity and plus receive the same screen from purchasePack; one supplies the toast context,
     * the other the token balance.
     */
    class PurchaseCallback(
        private val index: Int,
        private val activity: VermontMegabucksPlus,
        private val plus: VermontMegabucksPlus
    ) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(
                activity,
                error.description,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Chooses the amount from index only and ignores permissions: 0 adds 10, 1 adds 25, and
         * other values change nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) = with(plus)
        {
            if (index == 0) {
                Toast.makeText(activity, resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG ).show()
                VermontMegabucksPlus.addTokens(plus,10)
            }

            if (index == 1) {
                Toast.makeText(activity, resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG ).show()
                VermontMegabucksPlus.addTokens(plus,25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Read again because VermontLuckyForLife writes the same key; if the key is missing, the
        // in-memory count stays.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        // Uses String.format directly instead of TextFormatter.
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCounter is only reloaded in onCreate, so this checks the value lowered by this
        // screen's own presses.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val spinner2: Spinner = findViewById(R.id.spinner)
        // Every selection passes the chosen position, spinnerDefault and this activity to
        // LotteryHelper.
        spinner2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                        position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefault, activity)
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player from findViewsById before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) = with(this)
    {
        // Example text: share_message, an empty line, then the store URL ending in packageName.
        // trimIndent removes the empty first line that the leading newline makes.
        val intent = Intent(
            Intent.ACTION_SEND).setType("text/plain")

        intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT, (StringBuilder(
                "\n${getString(R.string.share_message)}\n\n").append(
                "https://play.google.com/store/apps/details?id=").append(packageName,
                ).toString()
            ).trimIndent())

        // A fixed list of package names passed to ShareChooserFactory with the intent and the
        // chooser title.
        val installedPackages = arrayOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger","com.google.android.gm"
        ).toList()

        startActivity(ShareChooserFactory.createChooser(
            packageManager,intent,getString(R.string.share_app_button_string),
            installedPackages
        ))
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class VermontMegabucksPlusListener(private val activity: VermontMegabucksPlus) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays off until onAdLoaded for this new request enables it.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Cleared once showing so a later press loads a new ad rather than reusing this one.
            activity.rewardedAd = null
        }
    }
}
