/*
 * Runs a six-ball lottery pick screen that charges one stored token per play, tops up tokens
 * through in-app purchases and rewarded ads, and offers a share sheet with the app's store link.
 * The balance is kept in the private preferences file "tokenCount" under INT_KEY, the same file
 * and key MaineGimme5 uses, so both screens read and write one balance. onCreate and onStart load
 * it, and playButtonPressed and addTokens save it after every change. A rewarded ad is requested
 * on create, and MaineLottoAmericaListener reloads after each use. AD_REVIEW_KEY falls by one per
 * play press, and onStart shows ReviewPrompt once it is negative.
 */
package com.brararel.lottousa.activities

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
import app.ball.LottoAmericaBalls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MaineLottoAmericaProductIdCallback
import app.tokens.NullChecks
import app.tokens.TokenCreditHandlerC
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MaineLottoAmerica : AppCompatActivity() {
    @JvmField var tokenCount = 0
    /**
     * Countdown to the review prompt. It defaults to 11, falls on every play press whether or not
     * a token was spent, and is read from preferences only in onCreate. Example: 11 minus twelve
     * presses gives -1, so the next onStart shows ReviewPrompt.
     */
    var adReviewCount = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed ad load so the next onStart tries exactly once more; the flag is reset before
     * that attempt.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    lateinit var rewardButton: Button
    lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView
    lateinit var Ball06: TextView
    private val activity = this
    /**
     * Spinner position selected in onCreate, and also passed to LotteryHelper on every selection.
     */
    private val defaultSelection = 83
    private val layoutResId = R.layout.mainelottoamerica

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Raises the in-memory balance, updates the label and saves the total with apply, which
         * commits asynchronously. It needs tokenText bound by onCreate. Example: a balance of 0
         * plus a 25-token purchase stores 25.
         */
        fun addTokens(america: MaineLottoAmerica, tokens: Int) {
            val editor = america.getSharedPreferences("tokenCount", DEFAULT_VALUE).edit()
            america.tokenCount += tokens
            america.tokenText.text = america.getString(R.string.token_string).format(america.tokenCount)
            editor.putInt("INT_KEY", america.tokenCount)
            editor.apply()
        }
    }

    /**
     * Purchase outcome handler; in the only call shown, activity and america are the same object.
     * A success with index 0 adds 10 tokens and index 1 adds 25; other indexes add nothing and
     * show no toast.
     */
    private class PurchaseCallback(
        private val productIndex: Int,
        private val activity: MaineLottoAmerica,
        private val america: MaineLottoAmerica
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            // Only the SDK's error description is shown; no token count changes.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    america.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(america, 10)
            }

            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    america.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(america, 25)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Built once here, started on each paid play, and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)

        // rewardButton must be bound before loading, since both load callbacks touch it; touching
        // it earlier would throw UninitializedPropertyAccessException.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)

        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )

        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection) // Set default selection

        // Mode 0 is Context.MODE_PRIVATE. With no stored values, the balance starts at 0 and the
        // review countdown at 11.
        val tokenCounter: SharedPreferences =
            getSharedPreferences("tokenCount", DEFAULT_VALUE)
        tokenCount = tokenCounter.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = tokenCounter.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // Plays are refused at zero tokens, so this path never stores a negative balance.
        if (tokenCount > 0) {
            mediaPlayer.start()

            val delay = 50L
            // The six ball views go into one object with a 50 ms delay. NullChecks.disposeAll
            // receives it plus nine copies with delays up to 1600 ms, split into two calls of
            // five.
            val viewPanels = LottoAmericaBalls(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, delay)
            NullChecks.disposeAll(
                viewPanels,
                viewPanels.copy(delay = 100L),
                viewPanels.copy(delay = 150L),
                viewPanels.copy(delay = 200L),
                viewPanels.copy(delay = 300L)
            )
            NullChecks.disposeAll(
                viewPanels.copy(delay = 400L),
                viewPanels.copy(delay = 500L),
                viewPanels.copy(delay = 800L),
                viewPanels.copy(delay = 1100L),
                viewPanels.copy(delay = 1600L)
            )

            val tokenCounter: SharedPreferences =
                getSharedPreferences("tokenCount", DEFAULT_VALUE)
            val tokenCounterEditor = tokenCounter.edit()

            // The decrement is shown and saved immediately, so an onStart reload on either screen
            // sees the spent token.
            tokenCount--

            tokenText.text = getString(R.string.token_string).format(tokenCount)
            tokenCounterEditor.putInt("INT_KEY", tokenCount)
            tokenCounterEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val adReviewCounter: SharedPreferences =
            getSharedPreferences("tokenCount", DEFAULT_VALUE)
        val adReviewCounterEditor = adReviewCounter.edit()

        // Decremented on every press, including presses refused for an empty balance.
        adReviewCount--

        adReviewCounterEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        adReviewCounterEditor.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // When an ad is held, it is shown with TokenCreditHandlerC built from this activity and 1.
        // Otherwise the press starts another load and nothing is shown.
        rewardedAd?.let { ad ->
            ad.show(
                this,
                TokenCreditHandlerC(this, 1)
            )
        } ?: run { loadRewardedAd() }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {

                // A failed load disables the button and requests again on the next
                // start of the screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // Handle the error.
                    rewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    // Handle the result.
                    rewardedAd = ad
                    // The button becomes usable only while an ad is held.
                    // MaineLottoAmericaListener turns it off again and reloads when the ad is
                    // dismissed or cannot be shown.
                    rewardButton.setEnabled(true)
                    rewardedAd?.setFullScreenContentCallback(MaineLottoAmericaListener(activity))
                }
            }
        )

    }

    private fun purchaseTokens(productIndex: Int) {
        // A mutable holder that MaineLottoAmericaProductIdCallback can write into. It begins as an
        // empty string, so it is null only if the callback sets null.
        val productName = Ref.ObjectRef<String?>()
        productName.element = ""
        Qonversion.offerings(
            MaineLottoAmericaProductIdCallback(
                productName,
                productIndex,
                this
            )
        )
        // The product id is whatever the holder contains once offerings returns; !! throws
        // NullPointerException for null.
        val product = productName.element!!

        // The same index goes to PurchaseCallback, which decides how many tokens a success grants.
        Qonversion.purchase(this, product,
            PurchaseCallback(productIndex, this, this)
        )
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        // Index 0 selects the 10-token product.
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        // Index 1 selects the 25-token product.
        purchaseTokens(1)
    }

    public override fun onStart() {
        super.onStart()
        // The balance is re-read on every start so spending or purchases made on another screen
        // under the same key appear here.
        tokenCount = getSharedPreferences("tokenCount", DEFAULT_VALUE).getInt("INT_KEY", DEFAULT_VALUE)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown is not reloaded here; it is the onCreate value minus presses made on this
        // instance.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        // The listener is set anew on each start. It forwards every selected position, with
        // defaultSelection and this activity, to LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Another interface callback
            }
        }
    }

    override fun onDestroy() {
        // Releases the player from onCreate; no play may run after this point.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        val i = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent removes the blank first line left by the leading newline. The message
            // thus begins with share_message, followed by an empty line and the store link built
            // from this app's package name.
            putExtra(
                Intent.EXTRA_TEXT,
                (
                    "\n"
                            + getString(R.string.share_message)
                            + "\n\n"
                            + "https://play.google.com/store/apps/details?id="
                            + this@MaineLottoAmerica.packageName
                ).trimIndent()
            )
        }
        // The fifteen package names are turned into a list and handed to
        // ShareChooserFactory.createChooser with the package manager, send intent and chooser
        // title. The result is launched as-is.
        val packageNames = arrayOf(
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
        val targetShareIntents = packageNames.toList()
        val openInChooser = ShareChooserFactory.createChooser(
            this@MaineLottoAmerica.packageManager,
            i,
            getString(R.string.share_app_button_string),
            targetShareIntents
        )
        startActivity(openInChooser)
    }

    /**
     * Set on each loaded ad. Both a dismissal and a failed show disable the button and request a
     * replacement ad. Once the ad has been shown, it clears the activity's reference so the same
     * ad cannot be shown again.
     */
    class MaineLottoAmericaListener(private val activity: MaineLottoAmerica) : FullScreenContentCallback() {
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
