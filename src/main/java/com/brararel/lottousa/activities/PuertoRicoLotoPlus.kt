/*
 * Runs a lottery screen where stored tokens pay for a six-ball draw animation, rewarded ads and
 * in-app purchases add tokens, and a spinner moves to other lottery screens. The balance lives in
 * the private preferences file "tokenCount" under INT_KEY. The tokenCount field is a copy of it:
 * onCreate and onStart reload it, and playButtonPressed and addTokens write it back. The same file
 * holds AD_REVIEW_KEY, a countdown that each play press lowers; once it is below zero, onStart
 * shows a review prompt. A loaded ad enables the reward button, the nested listener clears or
 * replaces it after use, and a failed load is retried on the next onStart, while purchases look up
 * a product by index and then credit 10 or 25 tokens.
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.SixBallSnapshotB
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
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.PuertoRicoProductLookup
import app.tokens.TokenRewardGroupOneTask
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PuertoRicoLotoPlus : AppCompatActivity() {

    @JvmField var tokenCount = ZERO
    /**
     * Countdown stored under AD_REVIEW_KEY with a first-run default of 11; each play press lowers
     * it by one, so after 12 presses it is -1 and the next onStart shows the review prompt.
     */
    private var adReviewCount = 0
    /**
     * Holds the last loaded ad until it is shown; while null, a reward button press starts a load
     * instead of showing anything.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that onStart issues exactly one new request and clears the flag.
     */
    private var adLoadFailed = false
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    /**
     * Enabled by onAdLoaded and disabled on load failure, dismissal or a failed show.
     */
    lateinit var rewardButton: Button
    /**
     * Ad unit passed to every rewarded ad request made by loadRewardedAd.
     */
    private val adUnitId: String =
        "ca-app-pub-0000000000000000/0000000000"

    private companion object {
        private const val ZERO = 0
    }

    /**
     * Lets the spinner listener object, where this refers to the listener, hand the activity to
     * LotteryHelper.
     */
    private val activity = this
    private val layoutId = R.layout.puertoricolotoplus
    /**
     * Initial spinner selection, also passed to LotteryHelper with every selected position.
     */
    private val defaultSpinnerPosition = 175

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Bound before loadRewardedAd runs, since both load callbacks write rewardButton and would
        // otherwise hit an uninitialized lateinit.
        rewardButton = findViewById(R.id.rewardButton)
        // Prepared once here, replayed by each paid draw and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // Starts the Mobile Ads SDK before the first rewarded ad request just below.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Sets the first visible entry while no selection listener is attached yet; onStart
        // installs it.
        spinner.setSelection(defaultSpinnerPosition)

        val sharedPreferences = getSharedPreferences("tokenCount", AppCompatActivity.MODE_PRIVATE)
        // The balance defaults to 0 when INT_KEY has never been written.
        tokenCount = sharedPreferences.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        // Bound here because onStart, which always follows onCreate, writes the balance into this
        // view.
        tokenText = findViewById(R.id.token_text)

        tokenText.text = String.format(
            getString(R.string.token_string),
            tokenCount
        )
    }

    /**
     * Public with a single View parameter, the shape a layout onClick attribute requires.
     */
    @SuppressLint("SetTextI18n")
    fun playButtonPressed(view: View) {
        // A draw costs one token, so a zero or negative balance only shows the out-of-tokens
        // toast.
        if (tokenCount > ZERO) {
            mediaPlayer.start()

            val delayTime = 50L
            // Base snapshot with a 50 ms delay; each copy below changes only delayMillis.
            val snapshotA = SixBallSnapshotB(
                ball01, ball02, ball03, ball04, ball05, ball06,
                delayTime
            )

            snapshotA.scheduleBallUpdate()
            // Ten updates are scheduled in all, with delays of 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600 ms, so the gap between them grows from 50 ms to 500 ms.
            snapshotA.copy(delayMillis = delayTime * 2).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 3).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 4).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 6).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 8).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 10).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 16).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 22).scheduleBallUpdate()
            snapshotA.copy(delayMillis = delayTime * 32).scheduleBallUpdate()

            val sharedPreferences =
                getSharedPreferences("tokenCount", AppCompatActivity.MODE_PRIVATE)
            val tokenCountEditor = sharedPreferences.edit()
            // The token is charged right after scheduling, and the field, label and stored value
            // are updated together.
            tokenCount--
            tokenText.text = String.format(
                getString(R.string.token_string),
                tokenCount
            )
            tokenCountEditor.putInt("INT_KEY", tokenCount)
            // apply changes the in-memory preferences at once and writes to disk in the
            // background.
            tokenCountEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
                .show()
        }

        // Runs after both branches, so a press with no tokens also counts toward the review
        // prompt.
        val sharedPreferences =
            getSharedPreferences("tokenCount", AppCompatActivity.MODE_PRIVATE)
        val adReviewCountEditor = sharedPreferences.edit()
        adReviewCount--
        adReviewCountEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        adReviewCountEditor.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // show returns Unit, so the elvis branch runs only when rewardedAd is null;
        // TokenRewardGroupOneTask(this, 4) is the listener the SDK calls when the user earns the
        // reward.
        rewardedAd?.show(this, TokenRewardGroupOneTask(this, 4))
            ?:  loadRewardedAd()
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // The request is asynchronous; exactly one of the two callbacks below runs later.
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    // Retries on the next start. The button stays disabled until a later load
                    // succeeds.
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true

                    // Attaching the listener to each loaded ad ties it to the dismiss and show
                    // handling that starts the next load.
                    rewardedAd?.setFullScreenContentCallback(
                        PuertoRicoLotoPlusListener(this@PuertoRicoLotoPlus)
                    )

                }
            }
        )
    }

    /**
     * Index 0 selects the 10-token pack and 1 the 25-token pack, matching the branches in the
     * purchase callback.
     */
    private fun purchaseTokens(index: Int) {
        // Filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(
            PuertoRicoProductLookup(
                productId, index, this
            )
        )

        // The callback gets the index so that on success it knows how many tokens to credit.
        Qonversion.purchase(
            this,
            productId.element!!,
            PuertoRicoLotoPlusPurchaseCallback(index, this, this)
        )
    }

    /**
     * context and activity are the same instance: context is used for toasts, activity for
     * resources and crediting.
     */
    private class PuertoRicoLotoPlusPurchaseCallback(
        val index: Int,
        val context: PuertoRicoLotoPlus,
        val activity: PuertoRicoLotoPlus
    ) :
        QonversionPermissionsCallback {

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only indexes 0 and 1 credit tokens; any other index gives no toast and no change.
            if (index == 0) {
                Toast.makeText(
                    context, activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                activity.addTokens(activity, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    context, activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                activity.addTokens(activity, 25)
            }
        }

        /**
         * A failure only shows the library's description in a toast and leaves the balance
         * unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(
                context, error.description,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the stored balance so a value written under INT_KEY while the screen was
        // stopped replaces the field, which serves only as the fallback if the key is absent.
        tokenCount = getSharedPreferences("tokenCount", AppCompatActivity.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            // The flag is cleared before the request, so another failure sets it again for the
            // following start.
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is read from storage only in onCreate and nothing here raises it, so once
        // negative the prompt is requested on every start.
        if (adReviewCount < ZERO) {
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)

        // Installed after the onCreate selection; each start replaces the previous listener.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Passes the chosen position with this screen's default position and the activity.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    override fun onDestroy() {
        // Frees the player's native resources before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        // Plain-text send intent with the app name as subject.
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the leading blank line, leaving the share message, one blank line,
            // then the store link ending in this app's package name.
            putExtra(
                Intent.EXTRA_TEXT,
                ("\n${getString(R.string.share_message)}\n" +
                        "\n" +
                        "https://play.google.com/store/apps/details?id=".plus(packageName)
                ).trimIndent()
            )
        }
        // Package names handed to ShareChooserFactory as its exclusion list.
        val packageExclusionList = listOf(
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
            "com.google.android.gm"
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                packageExclusionList
            )
        )
    }

    /**
     * Shared by both purchase branches; credits the given activity and refreshes its label and
     * stored value in one step.
     */
    @SuppressLint("SetTextI18n")
    private fun addTokens(puertoRicoLotoPlus: PuertoRicoLotoPlus, tokenCountToAdd: Int) {
        val sharedPreferences =
            puertoRicoLotoPlus.getSharedPreferences("tokenCount", AppCompatActivity.MODE_PRIVATE)
        val tokenCountEditor = sharedPreferences.edit()

        // The sum is formed in memory first, then copied to the label and to preferences.
        puertoRicoLotoPlus.tokenCount += tokenCountToAdd
        puertoRicoLotoPlus.tokenText.text =
            String.format(
                puertoRicoLotoPlus.getString(R.string.token_string),
                puertoRicoLotoPlus.tokenCount
            )

        tokenCountEditor.putInt("INT_KEY", puertoRicoLotoPlus.tokenCount)
        tokenCountEditor.apply()
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class PuertoRicoLotoPlusListener(private val activity: PuertoRicoLotoPlus) : FullScreenContentCallback() {
        /**
         * Loading right away means the button comes back on only when onAdLoaded receives the next
         * ad.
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
