/*
 * Runs one lottery screen that spends a stored token balance on ball draws and refills it through
 * rewarded ads and in-app purchases. The balance and a review countdown live in the "tokenCount"
 * preferences under "INT_KEY" and "AD_REVIEW_KEY". onCreate reads both, onStart reads the balance
 * again, and each method that changes a value writes it back at once. A rewarded ad is loaded on
 * create and held in rewardedAd until it is shown. IowaLottoAmericaCallback reloads it after a
 * dismissal or a failed show, and onStart reloads it after a failed load. Purchases go through
 * Qonversion, and PurchaseCallback credits tokens through the companion's addTokens.
 */
package com.brararel.lottousa.activities

import android.content.Context
import android.content.Intent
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IowaLottoAmericaProductCallback
import app.tokens.NullChecks
import app.tokens.QuadGameTokenAward
import app.ball.LottoAmericaBalls
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import kotlin.jvm.internal.Ref

class IowaLottoAmerica : AppCompatActivity() {
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    /**
     * Token balance. DEFAULT_COUNT applies only until onCreate reads the stored value, and every
     * method here that changes the balance also writes it to "INT_KEY".
     */
    @JvmField var tokens = DEFAULT_COUNT
    /**
     * Countdown to the review prompt. It starts from the stored "AD_REVIEW_KEY" (11 when absent)
     * and drops by one on each play press. From 11, the twelfth press makes it -1, and the next
     * onStart shows ReviewPrompt.
     */
    var adReviewCount = 0
    lateinit var rewardButton: Button

    /**
     * Null before the first load finishes, after a failed load and once the ad has been shown;
     * otherwise it holds the ad ready to show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared by onStart, which then retries the load.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Self-reference for the anonymous and nested callbacks, where a bare this would mean the
     * callback object.
     */
    private val activity: IowaLottoAmerica = this@IowaLottoAmerica

    /**
     * Draws only when at least one token remains and otherwise shows a toast. The review countdown
     * below falls on every press, with or without tokens.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            // All ten ball sets share the same six views and differ only in delay, which rises
            // from 50 to 1600.
            val balls0 = LottoAmericaBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            val balls1 = balls0.copy(delay = 100.toLong())
            val balls2 = balls0.copy(delay = 150.toLong())
            val balls3 = balls0.copy(delay = 200.toLong())
            val balls4 = balls0.copy(delay = 300.toLong())
            val balls5 = balls0.copy(delay = 400.toLong())
            val balls6 = balls0.copy(delay = 500.toLong())
            val balls7 = balls0.copy(delay = 800.toLong())
            val balls8 = balls0.copy(delay = 1100.toLong())
            val balls9 = balls0.copy(delay = 1600.toLong())
            NullChecks.disposeAll(balls0, balls1, balls2, balls3, balls4)
            NullChecks.disposeAll(balls5, balls6, balls7, balls8, balls9)
            val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // The prefix decrement runs before formatting, so with 3 tokens the label shows 2 and
            // 2 is stored.
            tokenText.text = getString(R.string.token_string).format(--tokens)

            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // This runs in both branches, so presses made with no tokens still count toward the review
        // prompt.
        val editor = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // The property is copied into a local so that the null check still holds for the show
        // call, even if a callback resets the field.
        val rewardedAd = rewardedAd
        if (rewardedAd != null) {
            // You have to have an activity to start the ad
            rewardedAd.show(this, QuadGameTokenAward(this, 1))
        } else {
            // No ad is held, so this press only starts a load. The button becomes enabled once
            // onAdLoaded runs.
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Clears the held ad, disables the button and loads again on the next start, so
                // every failure gets its next attempt when the screen starts.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false

                    adLoadFailed = true
                }

                override fun onAdLoaded(loadedAd: RewardedAd) {
                    // RewardedAd instance
                    rewardedAd = loadedAd
                    rewardButton.isEnabled = true

                    // The callback is attached to every loaded ad, so each ad triggers the next
                    // load after it is dismissed or fails to show.
                    rewardedAd?.setFullScreenContentCallback(IowaLottoAmericaCallback(activity))
                }
            },
        )
    }

    /**
     * Index 0 is the 10-token product and index 1 the 25-token product, as PurchaseCallback maps
     * them. IowaLottoAmericaProductCallback receives the index together with the shared holder.
     */
    private fun purchaseTokens(productIndex: Int) {
        val productID: String = ""
        // The holder goes to the offerings callback with the index. Purchase reads holder.element
        // as soon as offerings returns, and `!!` throws if it is null at that point.
        val productIdHolder = Ref.ObjectRef<String>().apply { element = productID }
        Qonversion.offerings(
            IowaLottoAmericaProductCallback(productIdHolder, productIndex, activity),
        )
        // Both activity parameters of PurchaseCallback receive this same instance.
        Qonversion.purchase(
            this,
            (productIdHolder.element)!!,
            PurchaseCallback(productIndex, activity, activity),
        )
    }

    // try to purchase 10 tokens
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    // try to purchase 25 tokens
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current balance serves as the fallback, so a missing key leaves tokens unchanged.
        // Reading here picks up any total stored while the screen was stopped.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Checked on every start, so the prompt appears again on each start while the in-memory
        // countdown stays below zero.
        if (adReviewCount < 0) {
            ReviewPrompt(activity).show()
        }

        // The listener is attached only after onCreate has called setSelection, and it is replaced
        // on each start. It hands the chosen position and this screen's spinnerPosition to
        // LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long,
                ) {
                    LotteryHelper.launchLotteryActivity(
                        position,
                        spinnerPosition,
                        activity,
                    )
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate. No draw may start it after this point.
        mediaPlayer.release()
        super.onDestroy()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // layoutResId and spinnerPosition are set during construction, so they already hold their
        // values here even though they are declared further down.
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // This is assigned before loadRewardedAd below because both load callbacks write
        // rewardButton.isEnabled.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        // configure ads
        MobileAds.initialize(this)
        loadRewardedAd()

        // code to set up the spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list,
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.setAdapter(adapter)
        // Selects entry spinnerPosition of lotto_choices before any selection listener exists.
        spinner.setSelection(spinnerPosition)

        // code for initial display of tokens
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", DEFAULT_COUNT)
        // 11 is the starting countdown when nothing has been stored yet.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        // onStart and addTokens both write to tokenText, so it must be bound here. onStart always
        // runs after onCreate.
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Credits tokens after a successful purchase; the permissions map is not read. Index 0 adds 10
     * and index 1 adds 25; any other index shows nothing and adds nothing.
     */
    class PurchaseCallback(
        private val productIndex: Int,
        private val activity: IowaLottoAmerica,
        private val hso: IowaLottoAmerica,
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, hso.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(hso, 10)
            }

            if (productIndex == 1) {
                Toast.makeText(activity, hso.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(hso, 25)
            }
        }
    }

    fun shareAppLink(view: View) {
        // Builds a plain-text share intent that uses the app name as the subject and a store link
        // built from packageName.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT,
            (
                buildString {
                    append("\n")
                    append(getString(R.string.share_message))
                    append("\n\n")
                    append("https://play.google.com/store/apps/details?id=")
                    append(packageName)
                }
            ).trimIndent(),
        )
        // These package names are passed to ShareChooserFactory together with the intent and the
        // chooser title.
        val targetPackages = listOf(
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
            "com.google.android.gm",
        )
        val chooser = ShareChooserFactory.createChooser(
            packageManager,
            intent,
            this.getString(R.string.share_app_button_string),
            targetPackages,
        )

        startActivity(chooser)
    }

    /**
     * Index of this screen's entry in the spinner. It is used for setSelection and passed to
     * LotteryHelper.
     */
    private val spinnerPosition = 65
    private val layoutResId = R.layout.iowalottoamerica

    companion object {
        private const val DEFAULT_COUNT = 0

        /**
         * Adds i to hso.tokens, refreshes the label and stores the total. With 4 tokens, a
         * 10-token purchase makes both the label and "INT_KEY" 14. tokenText must already be
         * bound, so onCreate has to have run first.
         */
        @JvmStatic
        fun addTokens(hso: IowaLottoAmerica, i: Int) { // Increments the number of tokens by the amount given
            val editor = hso.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            hso.tokens += i
            hso.tokenText.text = hso.getString(R.string.token_string).format(hso.tokens)
            editor.putInt("INT_KEY", hso.tokens)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IowaLottoAmericaCallback(private val activity: IowaLottoAmerica) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // loadRewardedAd and rewardedAd are private to the outer class, and this nested class
            // can still reach them.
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
