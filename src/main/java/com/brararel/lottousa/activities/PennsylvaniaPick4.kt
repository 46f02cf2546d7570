/*
 * Runs a four-ball draw screen where each play costs one stored token. Tokens come from rewarded
 * ads or from a 10 or 25 token purchase. The balance (INT_KEY) and a review countdown
 * (AD_REVIEW_KEY) share the "tokenCount" preferences; onCreate and onStart read them, and every
 * change is written straight back. loadRewardedAd fills mRewardedAd and enables the reward button,
 * and PennsylvaniaPick4FullScreenCallback requests the next ad after each showing. onStart also
 * retries a failed load, may show ReviewPrompt, and hands spinner choices to LotteryHelper.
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
import app.ball.BallSet4
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.animation.AnimationRunner
import app.share.ShareChooserFactory
import app.tokens.PennsylvaniaPick4OfferingsCallback
import app.tokens.TokenRewardGroupThreeTask
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PennsylvaniaPick4 : AppCompatActivity() {
    // Declare variables: tokenText and rewardButton.
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    // Declare variables for animated balls' views.
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView

    // counters
    @JvmField var tokenCount: Int = 0
    /**
     * Counts down to the review prompt. It starts at the stored value (11 by default) and loses
     * one on every play press, and onStart shows ReviewPrompt while it is negative. With the
     * default, the twelfth press reaches -1.
     */
    var adReviewCount: Int = 0

    // reward ad configuration
    private val AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * The ad ready to show, or null while a load is pending, after a failure, or after a showing.
     */
    private var mRewardedAd: RewardedAd? = null
    /**
     * Raised by onAdFailedToLoad; onStart lowers it again and requests a new ad.
     */
    private var adLoadFailed = false
    lateinit var mediaPlayer: MediaPlayer

    // variables for Launch Lotto activity
    private val selfRef: PennsylvaniaPick4 = this
    /**
     * Spinner position preselected for this screen, and also the value passed to LotteryHelper
     * next to each chosen position.
     */
    private val spinnerSelection: Int = 172
    private val layoutId: Int = R.layout.pennsylvaniapick4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        rewardButton = findViewById(R.id.rewardButton)
        // The player created here is started on each paid draw and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Find balls' views.
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)

        // Ads configuration
        MobileAds.initialize(this)
        // The ad load needs rewardButton bound first, because both load callbacks set its enabled
        // state.
        loadRewardedAd()

        // Configure Spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        // Get data from Shared Preferences
        val sharedPreferences: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing INT_KEY means no tokens (DEFAULT_ZERO); a missing AD_REVIEW_KEY starts the
        // countdown at 11.
        tokenCount = sharedPreferences.getInt("INT_KEY", DEFAULT_ZERO)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)

    }

    // function to launch game
    fun playButtonPressed(view: View){
        // A draw needs at least one token. Otherwise only toast_string is shown and the balance is
        // untouched.
        if (tokenCount > 0){
            mediaPlayer.start()
            // The ten sets reuse the four ball views and change only time, from 50 to 1600, with
            // five sets passed to each AnimationRunner.animate call.
            val initialBallAnimation = BallSet4(Ball01,Ball02, Ball03, Ball04, 50)
            AnimationRunner.animate(initialBallAnimation,
                initialBallAnimation.copy(time = 100),
                initialBallAnimation.copy(time = 150),
                initialBallAnimation.copy(time = 200),
                initialBallAnimation.copy(time = 300)
            )
            AnimationRunner.animate(initialBallAnimation.copy(time = 400),
                initialBallAnimation.copy(time = 500),
                initialBallAnimation.copy(time = 800),
                initialBallAnimation.copy(time = 1100),
                initialBallAnimation.copy(time = 1600)
            )

            val lottoSharedPref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val lottoEditor = lottoSharedPref.edit()

            // The count drops by one and the label and stored INT_KEY then follow, so a balance of
            // 2 shows and stores 1.
            tokenCount -= 1
            tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)

            lottoEditor.putInt("INT_KEY",tokenCount).apply()
        }
        else{
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        // This countdown step sits outside the token check, so presses with an empty balance still
        // bring the review prompt closer.
        val lottoSharedPref: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val adReview = lottoSharedPref.edit()
        adReviewCount -= 1
        adReview.putInt("AD_REVIEW_KEY",adReviewCount).apply()
    }

    // show the rewarded ad, or load one if none is ready
    fun rewardButtonPressed(view: View) {
        // If no ad is loaded yet, the press requests a new load instead of showing anything.
        if (mRewardedAd != null) {
                // Shown with TokenRewardGroupThreeTask built from this activity and 3. After the
                // ad appears, the full-screen callback sets mRewardedAd back to null.
                mRewardedAd?.show(this, TokenRewardGroupThreeTask(this,3))
        }
        else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, AD_UNIT_ID, adRequest, object :
            RewardedAdLoadCallback() {
            // A failure keeps the button disabled, and each later start tries another load until
            // one succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mRewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                mRewardedAd = ad
                rewardButton.isEnabled = true
                // Each loaded ad gets the full-screen callback, so dismissing it or failing to
                // show it always starts the next load.
                mRewardedAd?.setFullScreenContentCallback(PennsylvaniaPick4FullScreenCallback(selfRef))
            }
        })
    }

    fun purchaseTokens(item: Int) {
            // The offerings callback gets this shared Ref and the item index, and
            // Qonversion.purchase then reads the Ref's element as the product id to buy.
            val productIdRef = Ref.ObjectRef<String>()
            productIdRef.element = ""
            Qonversion.offerings(PennsylvaniaPick4OfferingsCallback(productIdRef, item, this))
            Qonversion.purchase(this, productIdRef.element!!, PurchaseCallback(item, this, this))
    }

    /**
     * index picks the pack: 0 credits 10 tokens, 1 credits 25, and any other value credits
     * nothing. The shown caller passes the same activity as both context and pick.
     */
    class PurchaseCallback(private val index: Int, private val context: PennsylvaniaPick4, private val pick: PennsylvaniaPick4) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * A successful purchase toasts the matching string and then calls addTokens, which updates
         * the label and storage.
         */
        override fun onSuccess(permissions: MutableMap<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                pick.addTokens(10)
            }
            if (index == 1) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                pick.addTokens(25)
            }
        }
    }
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    /**
     * Reachable from the nested PurchaseCallback despite being private, because Kotlin nested
     * classes see the outer class's private members. Example: 0 tokens plus the 10 pack gives 10.
     */
    private fun addTokens(tokensToBeAdded: Int) {
        val counterSharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val counterEditor = counterSharedPref.edit()

        tokenCount += tokensToBeAdded
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokenCount)

        counterEditor.putInt("INT_KEY", tokenCount).apply()
    }

    override fun onStart() {
        super.onStart()
        // Re-reads INT_KEY, falling back to the current in-memory count, so the label matches
        // storage each time the screen returns. tokenText is already bound because onCreate runs
        // before onStart.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Configure InApp Review
        if (adReviewCount < 0) {
            val reviewManager = ReviewPrompt(this)
            reviewManager.show()
        }
        // Configure Spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Attached on each start, after onCreate filled the spinner and preselected
        // spinnerSelection; every selection forwards the position and spinnerSelection to
        // LotteryHelper.
        spinner.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, selfRef)
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        })

    }

    override fun onDestroy() {
        // Releases the player from onCreate before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    // share the app's Google Play link
    fun shareAppLink(view: View) {

        val intentShare = Intent(Intent.ACTION_SEND).apply {
            this.type = "text/plain"
            this.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent removes the blank first line, leaving share_message, an empty line, and
            // the store link built from packageName.
            this.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n"
                    + "https://play.google.com/store/apps/details?id=" + packageName
                    ).trimIndent())
        }

        // The list of package names passed to ShareChooserFactory with the intent and the chooser
        // title from share_app_button_string.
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
        ).toList()
        val shareIntent = ShareChooserFactory.createChooser(packageManager, intentShare, getString(R.string.share_app_button_string), packageNames)
        startActivity(shareIntent)
    }

    companion object {
        /**
         * Default token count used when INT_KEY has never been written.
         */
        const val DEFAULT_ZERO = 0

    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * mRewardedAd, because a loaded RewardedAd is shown once.
     */
    class PennsylvaniaPick4FullScreenCallback(private val activity: PennsylvaniaPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabled here; only onAdLoaded for the next ad enables the button again.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Once this is null, a press on the reward button loads a new ad rather than reusing
            // the one just shown.
            activity.mRewardedAd = null
        }
    }
}
