/*
 * Runs one lottery screen. A play button spends a stored token and starts ten timed draws over six
 * ball views. A rewarded-ad button and two purchase buttons add tokens, a spinner switches to
 * other lottery screens, and a share action sends a store link. The balance lives in the private
 * preferences file "tokenCount" under "INT_KEY", and every path that changes it updates
 * tokenCount, rewrites tokenText and stores the value together. onCreate binds views, starts the
 * first ad load and reads stored counters. onStart re-reads the balance, retries a failed load,
 * may show the review prompt and attaches the spinner listener.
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
import app.ball.LuckyForLifeBalls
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
import app.tokens.DisposeUtil
import app.tokens.TokenGrantTaskB
import app.tokens.VermontProductLookup
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class VermontLuckyForLife : AppCompatActivity() {

    /**
     * Assigned in getSharedPreferencesData rather than findViewsById, so nothing in onCreate may
     * use it before that call.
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
     * Holds a loaded ad until it is shown; null means none is ready, and rewardButtonPressed then
     * asks for a load instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Lets onStart retry a load that failed earlier; onStart clears it before retrying, so each
     * failure causes one retry.
     */
    private var adLoadFailed = false
    @JvmField var tokenCount = ZERO
    /**
     * Presses left before the review prompt. A fresh install starts from the default of 11 and
     * reaches -1 on the twelfth press, so the prompt appears on the next onStart.
     */
    private var adReviewCounter = ZERO
    private val layoutId = R.layout.vermontluckyforlife
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Position in lotto_choices that setupSpinner preselects; it is also passed to LotteryHelper
     * with every selection.
     */
    private val spinnerDefault = 203
    private val activity = this

    companion object {
        const val ZERO = 0

        @JvmStatic
        fun addTokens(life: VermontLuckyForLife, count: Int) {
            with(life) {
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

        // Must run before loadRewardedAd, because its callbacks set rewardButton, which is a
        // lateinit assigned here.
        findViewsById()
        MobileAds.initialize(this)
        loadRewardedAd()

        setupSpinner()
        // Must come before the next line, which writes into tokenText assigned in this call.
        getSharedPreferencesData()
        TextFormatter.setFormattedText(arrayOf<Any>(tokenCount), 1, getString(R.string.token_string), "format(format, *args)", tokenText)
    }

    private fun findViewsById() = with(this)
    {
        rewardButton = findViewById(R.id.rewardButton)
        // Released in onDestroy.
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
        // Set before onStart attaches the item listener.
        spinner.setSelection(spinnerDefault)
    }

    private fun getSharedPreferencesData() = with(this)
    {
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Zero when nothing has been stored yet.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
    }

    fun playButtonPressed(view: View): Unit = with(this)
    {
        // With no tokens, only the toast shows, but the review counter below still drops.
        if (tokenCount > 0) {
            mediaPlayer.start()

            lateinit var ball01Timer: LuckyForLifeBalls
            lateinit var ball02Timer: LuckyForLifeBalls
            lateinit var ball03Timer: LuckyForLifeBalls
            lateinit var ball04Timer: LuckyForLifeBalls
            lateinit var ball05Timer: LuckyForLifeBalls
            lateinit var ball06Timer: LuckyForLifeBalls
            lateinit var ball07Timer: LuckyForLifeBalls
            lateinit var ball08Timer: LuckyForLifeBalls
            lateinit var ball09Timer: LuckyForLifeBalls
            lateinit var ball10Timer: LuckyForLifeBalls

            // Copies of the first draw, each with a longer delay
            ball01Timer = LuckyForLifeBalls(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50L)
            // Ten delays in all: 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms, each
            // copy built from the same six ball views.
            ball02Timer = ball01Timer.copy(delay = 100L)
            ball03Timer = ball01Timer.copy(delay = 150L)
            ball04Timer = ball01Timer.copy(delay = 200L)
            ball05Timer = ball01Timer.copy(delay = 300L)
            ball06Timer = ball01Timer.copy(delay = 400L)
            ball07Timer = ball01Timer.copy(delay = 500L)
            ball08Timer = ball01Timer.copy(delay = 800L)
            ball09Timer = ball01Timer.copy(delay = 1100L)
            ball10Timer = ball01Timer.copy(delay = 1600L)

            // The ten timers go to DisposeUtil.releaseAll in two groups of five, shortest delays
            // first.
            DisposeUtil.releaseAll(
                ball01Timer, ball02Timer, ball03Timer, ball04Timer, ball05Timer)
            DisposeUtil.releaseAll(
                ball06Timer, ball07Timer, ball08Timer, ball09Timer, ball10Timer)

            getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
                .apply {
                    // The tokenCount > 0 check above means this never takes the balance below
                    // zero.
                    tokenCount--
                    TextFormatter.setFormattedText(arrayOf<Any>(tokenCount), 1, getString(R.string.token_string), "format(format, *args)", tokenText)
                    putInt("INT_KEY", tokenCount)
                    apply()
                }

        } else {
            Toast.makeText(this@VermontLuckyForLife, R.string.toast_string, Toast.LENGTH_LONG)
                .show()
        }

        // Counts down on every press; the review prompt shows once it drops below zero
        getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            .apply {
                // Stored at once so the lowered value is what getSharedPreferencesData reads on
                // the next onCreate.
                adReviewCounter--
                putInt("AD_REVIEW_KEY", adReviewCounter)
                apply()
            }
    }

    /**
     * Shows a ready ad with a TokenGrantTaskB built from this screen and 4 as its reward listener.
     * With no ad it only requests one; the button turns on when onAdLoaded runs.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(
                this,
                TokenGrantTaskB(
                    this,4
                )
            )
        } else {
          loadRewardedAd()
        }
    }

    /**
     * Builds a plain AdRequest; the result reaches rewardedAd only through one of the two
     * callbacks. It is called from onCreate, from onStart after a failure, from the reward button
     * and from the full-screen listener.
     */
    fun loadRewardedAd() {

    val builder = AdRequest.Builder()
    val adRequest = builder.build()

    RewardedAd.load(
        this,
        adUnitId,
        adRequest,
        object : RewardedAdLoadCallback() {
            // Loads again on the next start. The button stays disabled until a load succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Enables the button and attaches the listener that clears rewardedAd once the ad
            // shows and reloads after dismissal.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true

                rewardedAd?.setFullScreenContentCallback(
                    VermontLuckyForLifeListener(
                        this@VermontLuckyForLife
                    )
                )
            }
        })
    }

    /**
     * with(index) makes the Int the receiver, so the screen is named as this@VermontLuckyForLife.
     * Index 0 is the 10-token pack and 1 the 25-token pack, matching PurchaseCallback.
     */
    fun purchasePack(index: Int) = with(index)
    {
        // Shared with the offerings callback, which fills in the product id
        val item = ObjectRef<String>()
        item.element = ""

        Qonversion.offerings(
            VermontProductLookup(
                item,
                index,
                this@VermontLuckyForLife
            )
        )

        // Passes whatever item.element holds when this line runs, along with a callback that knows
        // the pack index.
        Qonversion.purchase(
            this@VermontLuckyForLife,
            item.element!!,
            PurchaseCallback(
                index,
                this@VermontLuckyForLife,
                this@VermontLuckyForLife
            ))
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchasePack(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchasePack(1)
    }

    /**
     * purchasePack passes the same screen as both activity and lucky; the first is the toast
     * context and the second receives the tokens.
     */
    class PurchaseCallback(
        private val index: Int,
        private val activity: VermontLuckyForLife,
        private val lucky: VermontLuckyForLife
    ) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(
                activity,
                error.description,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * Credits by index alone and never reads permissions: 0 adds 10, 1 adds 25, and any other
         * index adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) = with(lucky)
        {
            if (index == 0) {
                Toast.makeText(activity, resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG ).show()
                VermontLuckyForLife.addTokens(lucky,10)
            }

            if (index == 1) {
                Toast.makeText(activity, resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG ).show()
                VermontLuckyForLife.addTokens(lucky,25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Re-read on each start because VermontMegabucksPlus uses the same file and key, so tokens
        // spent or bought there show here. The current value is the fallback when the key is
        // absent.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        // Formats with String.format directly instead of TextFormatter.
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCounter is loaded only in onCreate, so this check sees the value as lowered by
        // presses on this screen.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }

        val spinner2: Spinner = findViewById(R.id.spinner)
        // Each selection hands the chosen position, spinnerDefault and this screen to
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
        // Frees the player created in findViewsById before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) = with(this)
    {
        // Example text: the share_message string, a blank line, then the store link ending in this
        // app's packageName. trimIndent drops the blank first line that the leading newline
        // creates.
        val intent = Intent(
            Intent.ACTION_SEND).setType("text/plain")

        intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT, (StringBuilder(
                "\n${getString(R.string.share_message)}\n\n").append(
                "https://play.google.com/store/apps/details?id=").append(packageName,
                ).toString()
        ).trimIndent())

        // A fixed list of package names, handed to ShareChooserFactory together with the intent
        // and the chooser title.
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
    class VermontLuckyForLifeListener(private val activity: VermontLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabled first so it cannot be pressed until the new load's onAdLoaded turns it back
            // on.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the field here makes a second press request a new ad instead of showing
            // this one again.
            activity.rewardedAd = null
        }
    }
}
