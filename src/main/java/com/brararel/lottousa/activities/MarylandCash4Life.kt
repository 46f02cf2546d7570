/*
 * Runs a six-ball lottery screen where each play uses one stored token, with more tokens coming
 * from a rewarded ad or from a 10- or 25-token purchase through Qonversion. The balance and the
 * review countdown are kept in the private preferences file "tokenCount", under the same keys
 * MarylandBonusMatch5 uses. They are read in onCreate and onStart and rewritten after each change.
 * loadRewardedAd, its load callback, Cash4LifeAdCallback and the adLoadFailed flag together decide
 * when the reward button is usable. The spinner starts on position 91, and its selections are
 * handed to LotteryHelper with this activity.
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
import app.animation.AnimationSequencer
import app.ball.SixBallCashSet
import app.lottery.util.LotteryHelper
import app.tokens.MarylandCash4LifeOfferingCallback
import app.tokens.TokenBonusAction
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

class MarylandCash4Life : AppCompatActivity() {
    /**
     * Token balance, exposed as a plain field so that addTokens can change it from the companion
     * object.
     */
    @JvmField var tokenCount: Int = 0
    /**
     * Play presses left before the review prompt. It is read from preferences, defaulting to 11,
     * only in onCreate, and counts down on every press.
     */
    private var adReviewCount: Int = 0
    lateinit var mediaPlayer: MediaPlayer
    /**
     * The loaded ad waiting to be shown. It is null both before a load succeeds and after the ad
     * has appeared.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Records a failed load so that onStart can try again.
     */
    private var adLoadFailed = false
    /**
     * Lets the spinner's anonymous listener pass the activity rather than itself.
     */
    private val self: MarylandCash4Life = this
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView
    lateinit var Ball06: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    /**
     * This screen's position in lotto_choices. It is used both to preselect the spinner and in
     * every call to LotteryHelper.
     */
    private val defaultSpinnerPosition = 91
    private val layoutResId = R.layout.marylandcash4life
    @SuppressLint("MissingInflatedId")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Reward ad button
        rewardButton = findViewById(R.id.rewardButton)
        // Started on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        // The ads SDK is initialised before the first rewarded-ad request.
        MobileAds.initialize(this)
        loadRewardedAd()
        // Spinner for choosing a lottery
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list,
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // This selection happens before onStart attaches the spinner listener.
        spinner.setSelection(defaultSpinnerPosition)

        var tokenCountPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With nothing stored yet, the balance starts at DEFAULT_VALUE, which is zero.
        tokenCount = tokenCountPref.getInt(TOKEN_COUNT_KEY, DEFAULT_VALUE)
        // Starting from 11, the counter reaches -1 on the twelfth press, which makes the next
        // onStart show the review prompt.
        adReviewCount = tokenCountPref.getInt(AD_REVIEW_KEY, 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }


    /**
     * Plays one round if a token is available, otherwise shows a toast. In both cases it then
     * lowers and stores the review countdown.
     */
    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // A balance of zero or less blocks the play and leaves the stored balance unchanged.
        if (tokenCount > 0) {
            mediaPlayer.start()
                // Ball panels with increasing delays
                val ball01Selection = SixBallCashSet(
                    Ball01, Ball02, Ball03, Ball04, Ball05, Ball06,
                    50
                )
                // Copies of the first set that reuse the six views with only the time changed,
                // giving 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600.
                val ball02Selection = ball01Selection.copy(time = 100)
                val ball03Selection = ball01Selection.copy(time = 150)
                val ball04Selection = ball01Selection.copy(time = 200)
                val ball05Selection = ball01Selection.copy(time = 300)
                val ball06Selection = ball01Selection.copy(time = 400)
                val ball07Selection = ball01Selection.copy(time = 500)
                val ball08Selection = ball01Selection.copy(time = 800)
                val ball09Selection = ball01Selection.copy(time = 1100)
                val ball10Selection = ball01Selection.copy(time = 1600)

                // The ten sets go to AnimationSequencer in two calls of five, with the shorter
                // times in the first call.
                AnimationSequencer.animate(
                    ball01Selection, ball02Selection, ball03Selection, ball04Selection, ball05Selection
                )
                AnimationSequencer.animate(
                    ball06Selection, ball07Selection, ball08Selection, ball09Selection, ball10Selection
                )
                // Decrement token count
                val tokenCountPrefSecond = getSharedPreferences("tokenCount", MODE_PRIVATE)
                val editor = tokenCountPrefSecond.edit()
                // For example, a balance of 5 becomes 4 in the field, on screen and in
                // preferences.
                tokenCount--
                // Update token count
                tokenText.text = String.format(getString(R.string.token_string), tokenCount)
                editor.putInt(TOKEN_COUNT_KEY, tokenCount)
                // apply() changes the in-memory preferences immediately and saves to disk in the
                // background, so onStart's read already returns the lowered balance.
                editor.apply()
        } else {
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }

        val tokenCountPrefThird = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = tokenCountPrefThird.edit()
        // This is outside the if, so a press with no tokens still brings the review prompt closer.
        adReviewCount--
        editor.putInt(AD_REVIEW_KEY, adReviewCount)
        editor.apply()
    }

    /**
     * A ready ad is shown with a TokenBonusAction built from this activity and 2. Without one, the
     * press just starts a new load.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusAction(this, 2))
        } ?: loadRewardedAd()
    }
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load keeps the button disabled and retries on the next start. Only a
                // successful load enables it again.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // The activity-qualified name is needed because the parameter has the same
                    // name as the field.
                    this@MarylandCash4Life.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    // The attached callback handles what happens after the ad is shown or fails to
                    // show.
                    this@MarylandCash4Life.rewardedAd?.setFullScreenContentCallback(Cash4LifeAdCallback(this@MarylandCash4Life))
                }
            },
        )
    }

    /**
     * Starts a purchase for productIndex: 0 from the 10-token button, 1 from the 25-token button.
     */
    fun purchaseTokens(productIndex: Int ) {
        // A mutable holder shared with MarylandCash4LifeOfferingCallback, which can put the
        // product id into it for the purchase call below. It starts non-null, so the !! has a
        // value to unwrap.
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(
            // Callback either gives us offerings or error
            MarylandCash4LifeOfferingCallback(productId, productIndex, this),
        )
        // The activity fills both activity arguments of Cash4LifePurchaseCallback.
        Qonversion.purchase(this, productId.element!!, Cash4LifePurchaseCallback(productIndex, this, this))
    }

    companion object {
        /**
         * These key strings and the file name "tokenCount" match MarylandBonusMatch5's, so tokens
         * bought or spent on either screen appear on the other.
         */
        private const val TOKEN_COUNT_KEY = "INT_KEY"
        private const val AD_REVIEW_KEY = "AD_REVIEW_KEY"
        const val DEFAULT_VALUE = 0
        /**
         * Adds tokens and keeps the field, the displayed text and the stored value equal. Adding
         * 25 to 3 gives 28 in each place.
         */
        @JvmStatic
        fun addTokens(originating: MarylandCash4Life, tokensPurchased: Int) {
            val tokenCountPrefSec = originating.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokenCountPrefSec.edit()
            originating.tokenCount += tokensPurchased
            originating.tokenText.text = String.format(originating.getString(R.string.token_string), originating.tokenCount)
            editor.putInt(TOKEN_COUNT_KEY, originating.tokenCount)
            editor.apply()
        }
    }

    /**
     * The 10-token button. Index 0 is the product that Cash4LifePurchaseCallback credits with 10.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) = purchaseTokens(0)

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) = purchaseTokens(1)

    override fun onStart() {
        super.onStart()
        // Reloads the stored balance, keeping the current field as the fallback when no key is
        // stored, so a balance changed on another screen is picked up.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt(TOKEN_COUNT_KEY, tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // Resetting the flag first means only a new failure will trigger another retry on a later
        // start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown is not re-read here, so presses counted on other screens take effect only
        // after onCreate runs again.
        if (adReviewCount < 0){
            // Prompt for review once the play counter has run out
            ReviewPrompt(this).show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // The listener is replaced on every start. Each selected position is handed to
        // LotteryHelper together with the default position and this activity.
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
        // Releases the player from onCreate before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }
    /**
     * Credits a finished purchase. Index 0 shows the 10-token toast and adds 10, index 1 shows the
     * 25-token toast and adds 25, and any other index changes nothing.
     */
    class Cash4LifePurchaseCallback(
        private val productIndex: Int,
        private val activity: MarylandCash4Life,
        private val marylandCash4Life: MarylandCash4Life,
    ) : QonversionPermissionsCallback
    {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {    // If user purched product index 0
                Toast.makeText(
                    activity,
                    "${marylandCash4Life.resources.getString(R.string.bought_10_tokens)}",
                    Toast.LENGTH_LONG,

                ).show()
                addTokens(marylandCash4Life,10)
            }
            if (productIndex == 1) {    // If user purched product index 1
                Toast.makeText(
                    activity,
                    "${marylandCash4Life.resources.getString(R.string.bought_25_tokens)}",
                    Toast.LENGTH_LONG,

                    ).show()
                addTokens(marylandCash4Life,25)
            }
        }

        // On failure only the library's description is shown, and no tokens are added.
        override fun onError(error: QonversionError) {
            Toast.makeText(
                activity,
                error.description,
                Toast.LENGTH_LONG
                ).show()
        }
    }
    /**
     * Opens a share chooser for a plain-text message about the app.
     */
    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View){
        // The subject is the app name, and the text is the share message plus a store listing link
        // for this package. trimIndent removes the leading blank line.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=${this@MarylandCash4Life.packageName}".trimIndent())
            type = "text/plain"
        }
        // A fixed list of package names that ShareChooserFactory receives together with the intent
        // and the chooser title.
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
     * Ties the reward button to each ad's life. Once the ad is showing its reference is dropped,
     * so another press loads a new one. A dismissal or a failed show disables the button until the
     * next load succeeds.
     */
    class Cash4LifeAdCallback(private val activity: MarylandCash4Life) : FullScreenContentCallback() {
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
