/*
 * Runs a five-ball lottery screen where each play spends one stored token, and the user can earn
 * tokens from a rewarded ad or buy 10 or 25 through Qonversion. The token balance and a separate
 * review countdown live in the private preferences file "tokenCount". onCreate and onStart read
 * that file, and playButtonPressed, addTokens and the purchase callback write it back after each
 * change. Rewarded-ad state passes between loadRewardedAd, its load callback,
 * BonusMatch5AdCallback and the retry flag checked in onStart. A spinner preset to position 90
 * hands each selection to LotteryHelper along with this activity.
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
import app.ball.FiveBallDelayedPanel
import app.lottery.util.LotteryHelper
import app.tokens.MarylandBonusMatch5ProductCallback
import app.tokens.ResetHelper
import app.tokens.TokenCreditHandler
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MarylandBonusMatch5 : AppCompatActivity() {
    @JvmField var tokenCount: Int = 0
    /**
     * Countdown of play presses toward the review prompt. It is read from preferences, defaulting
     * to 11, only in onCreate, and is lowered by one on every press.
     */
    private var adReviewCount: Int = 0
    lateinit var mediaPlayer: MediaPlayer
    /**
     * Holds the ad from a successful load until it is on screen. While it is null no ad is ready,
     * so rewardButtonPressed requests a load instead of showing anything.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart asks for another ad.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Captured reference to the activity for the spinner listener, where a bare this would mean
     * the anonymous listener object.
     */
    private val self: MarylandBonusMatch5 = this
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    /**
     * Index of this screen's own entry in lotto_choices. It is preselected in the spinner and
     * passed to LotteryHelper with every selection.
     */
    private val defaultSpinnerPosition = 90
    private val layoutResId = R.layout.marylandbonusmatch5
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Created once here, started on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        // The ads SDK is initialised before the first load request below.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list,
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // The default entry is selected while the spinner has no listener yet, because the
        // listener is attached only in onStart.
        spinner.setSelection(defaultSpinnerPosition)

        val tokenCountPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // A first run with nothing stored starts at DEFAULT_VALUE, which is zero tokens.
        tokenCount = tokenCountPref.getInt(TOKEN_COUNT_KEY, DEFAULT_VALUE)
        // With the default of 11, the twelfth press brings the counter to -1, and the review
        // prompt appears on the following onStart.
        adReviewCount = tokenCountPref.getInt(AD_REVIEW_KEY, 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    /**
     * Handles the play button by spending a token and starting the ball panels, or by showing a
     * toast when the balance is empty. Either way it counts the press toward the review prompt.
     */
    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // A play needs a balance above zero. At zero or below, only the toast is shown and the
        // stored balance is left as it is.
        if (tokenCount > 0) {
            mediaPlayer.start()
                // Ball panels with increasing delays
                val ball01Selection = FiveBallDelayedPanel(
                    Ball01, Ball02, Ball03, Ball04, Ball05,
                    50
                )
                // Each copy keeps the same five views and changes only the delay, giving ten
                // panels at 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms.
                val ball02Selection = ball01Selection.copy(delayMillis = 100)
                val ball03Selection = ball01Selection.copy(delayMillis = 150)
                val ball04Selection = ball01Selection.copy(delayMillis = 200)
                val ball05Selection = ball01Selection.copy(delayMillis = 300)
                val ball06Selection = ball01Selection.copy(delayMillis = 400)
                val ball07Selection = ball01Selection.copy(delayMillis = 500)
                val ball08Selection = ball01Selection.copy(delayMillis = 800)
                val ball09Selection = ball01Selection.copy(delayMillis = 1100)
                val ball10Selection = ball01Selection.copy(delayMillis = 1600)

                // The ten panels go to ResetHelper in two calls of five each, with the shorter
                // delays first.
                ResetHelper.releaseAll(ball01Selection, ball02Selection, ball03Selection, ball04Selection, ball05Selection
                )
                ResetHelper.releaseAll(ball06Selection, ball07Selection, ball08Selection, ball09Selection, ball10Selection
                )
                // Decrement token count
                val tokenCountPrefSecond = getSharedPreferences("tokenCount", MODE_PRIVATE)
                val editor = tokenCountPrefSecond.edit()
                // The screen text and the stored value both follow this change. For example, 3
                // tokens become 2 on screen and under TOKEN_COUNT_KEY.
                tokenCount--
                tokenText.text = String.format(getString(R.string.token_string), tokenCount)
                editor.putInt(TOKEN_COUNT_KEY, tokenCount)
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read in onStart already sees the new balance.
                editor.apply()
        } else {
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        val tokenCountPrefThird = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = tokenCountPrefThird.edit()
        // This runs after both branches, so presses made with no tokens also count toward the
        // review prompt.
        adReviewCount--
        editor.putInt(AD_REVIEW_KEY, adReviewCount)
        editor.apply()
    }

    /**
     * If an ad is held, it is shown with a TokenCreditHandler built from this activity and 2. With
     * no ad held, the press only requests a new one.
     */
    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, TokenCreditHandler(this, 2))
        } ?: loadRewardedAd()
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // On failure the button stays disabled and the next start loads again. This
                // repeats on each start until a load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // The callback parameter shadows the field, so the activity-qualified name is
                    // needed to store the ad.
                    this@MarylandBonusMatch5.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    // Attaching this callback lets a dismissal or a failed show disable the button
                    // and fetch the next ad.
                    this@MarylandBonusMatch5.rewardedAd?.setFullScreenContentCallback(BonusMatch5AdCallback(this@MarylandBonusMatch5))
                }
            },
        )
    }

    /**
     * Buys the product chosen by productIndex: 0 for the 10-token button and 1 for the 25-token
     * button.
     */
    fun purchaseTokens(productIndex: Int ) {
        // A shared mutable holder lets the offerings callback write the product id that the
        // purchase call then reads. It starts non-null, so the !! below has a value to unwrap.
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(
            // Callback either gives us offerings or error
            MarylandBonusMatch5ProductCallback(productId, productIndex, this),
        )
        // The activity is passed for both of BonusPurchaseCallback's activity arguments. The
        // callback credits tokens once the purchase succeeds.
        Qonversion.purchase(this, productId.element!!, BonusPurchaseCallback(productIndex, this, this))
    }

    companion object {
        /**
         * MarylandCash4Life opens the same "tokenCount" file under the same key strings, so the
         * balance and the review countdown are shared between the two screens.
         */
        private const val TOKEN_COUNT_KEY = "INT_KEY"
        private const val AD_REVIEW_KEY = "AD_REVIEW_KEY"
        const val DEFAULT_VALUE = 0

        /**
         * Credits tokens in three places that must agree: the field, the on-screen text and the
         * stored preference. Buying 10 on a balance of 4 leaves 14 in all three.
         */
        @JvmStatic
        fun addTokens(originating: MarylandBonusMatch5, tokensPurchased: Int) {
            val tokenCountPrefSec = originating.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokenCountPrefSec.edit()
            originating.tokenCount += tokensPurchased
            originating.tokenText.text = String.format(originating.getString(R.string.token_string), originating.tokenCount)
            editor.putInt(TOKEN_COUNT_KEY, originating.tokenCount)
            editor.apply()
        }
    }

    /**
     * Bound to the 10-token buy button. Index 0 is the product that BonusPurchaseCallback credits
     * with 10.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) = purchaseTokens(0)

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) = purchaseTokens(1)

    override fun onStart() {
        super.onStart()
        // The stored balance replaces the field, falling back to the field's own value when no key
        // is stored, so changes made on another screen show up on return.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt(TOKEN_COUNT_KEY, tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // The flag is cleared before loading so that a new failure can set it again for the next
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Only the in-memory counter is checked here. Presses counted on other screens reach it
        // only when onCreate reads preferences again.
        if (adReviewCount < 0){
            // Prompt for review once the play counter has run out
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // A new listener is attached on every start. It passes each selected position, together
        // with the default position and this activity, to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }
    /**
     * Answers a Qonversion purchase. Index 0 shows the 10-token toast and adds 10, index 1 shows
     * the 25-token toast and adds 25, and any other index does nothing.
     */
    class BonusPurchaseCallback(
        private val productIndex: Int,
        private val activity: MarylandBonusMatch5,
        private val marylandBonusMatch5: MarylandBonusMatch5,
        ) : QonversionPermissionsCallback
    {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {    // If user purched product index 0
                Toast.makeText(
                    activity,
                    "${marylandBonusMatch5.resources.getString(R.string.bought_10_tokens)}",
                    Toast.LENGTH_LONG,

                ).show()

                addTokens(marylandBonusMatch5,10)
            }
            if (productIndex == 1) {    // If user purched product index 1
                Toast.makeText(
                    activity,
                    "${marylandBonusMatch5.resources.getString(R.string.bought_25_tokens)}",
                    Toast.LENGTH_LONG,

                    ).show()
                addTokens(marylandBonusMatch5,25)
            }
        }

        // A failed purchase only shows the library's error description and leaves the balance
        // untouched.
        override fun onError(error: QonversionError) {
            Toast.makeText(
                activity,
                error.description,
                Toast.LENGTH_LONG
                ).show()
        }
    }
    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View){
        // Builds a plain-text send intent. Its subject is the app name, and its text is the share
        // message followed by a store listing link built from this package name. trimIndent drops
        // the leading blank line.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=${this@MarylandBonusMatch5.packageName}".trimIndent())
            type = "text/plain"
        }
        // A fixed list of package names handed to ShareChooserFactory together with the intent and
        // the chooser title.
        val socialApps = listOf(*arrayOf(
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
            "com.google.android.gm"))


        val shareIntent: Intent = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            socialApps,
        )
        startActivity(shareIntent)
    }

    /**
     * Keeps the reward button in step with each ad. The reference is cleared once the ad is on
     * screen, so a later press loads a new ad instead of reusing it. A dismissal or a failed show
     * disables the button and requests the next ad, and that ad's load callback enables the button
     * again.
     */
    class BonusMatch5AdCallback(private val activity: MarylandBonusMatch5) : FullScreenContentCallback() {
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
