/*
 * Runs a three-ball lottery screen: a play press with a positive balance plays a sound, builds ten
 * BallSet3Sep values over the same three views, passes them in two groups of five to
 * AnimatorComposerPick3 and spends one token. The balance sits in the tokens field and is mirrored
 * to the "tokenCount" preferences under INT_KEY on each change, and onStart reads it back.
 * Rewarded AdMob ads, shown with TokenBonusClickListener2, and Qonversion purchases routed through
 * addTokens bring tokens in. adReviewCount falls by one per play press and makes onStart show
 * ReviewPrompt once it is below zero.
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
import android.widget.Toast.LENGTH_LONG
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import androidx.appcompat.app.AppCompatActivity
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ColoradoProductIdCallback
import app.tokens.TokenBonusClickListener2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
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

class ColoradoPick3 : AppCompatActivity()
{
    // Variables
    @JvmField var tokens = 0
    /**
     * Stored under AD_REVIEW_KEY and lowered on every play press; from its default of 11, the
     * twelfth press reaches -1 and the following onStart opens the review prompt.
     */
    var adReviewCount = 0
    val host = this
    val layoutId = R.layout.coloradopick3
    /**
     * This screen's position in lotto_choices, selected in onCreate and handed to LotteryHelper
     * with each later selection.
     */
    val defaultSelection = 17

    // Admob Objects
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    var rewardedAd: RewardedAd? = null
    /**
     * Raised only by a failed load and cleared by onStart as it starts one retry.
     */
    private var adLoadFailed = false

    // Variables
    lateinit var ballView1: TextView
    lateinit var ballView2: TextView
    lateinit var ballView3: TextView

    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    /**
     * Created in onCreate, started on each paid play and released in onDestroy.
     */
    lateinit var mediaPlayer: MediaPlayer

    // =============================================================================================

    // Activity Life Cycles
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // Startup
        setContentView(layoutId)

        // Lock Orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val rewardedAdButtonId = R.id.rewardButton
        rewardButton = findViewById(rewardedAdButtonId)

        // Media Player
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        val idBall01 = R.id.Ball01
        val idBall02 = R.id.Ball02
        val idBall03 = R.id.Ball03

        // views
        ballView1 = findViewById(idBall01)
        ballView2 = findViewById(idBall02)
        ballView3 = findViewById(idBall03)

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this)

        // Load the rewarded ad
        loadRewardedAd()

        // Lottery Selection
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)

        spinner.adapter = adapter
        // The entry is selected before any listener exists; onStart attaches it afterwards.
        spinner.setSelection(defaultSelection)

        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Without stored values the balance starts at 0 and the review countdown at 11.
        tokens = sharedPreferences.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        val idTokenText = R.id.token_text
        tokenText = findViewById(idTokenText)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // =============================================================================================

    // Functions
    fun playButtonPressed(view: View)
    {
        // A zero balance shows toast_string and skips both the animation and the spend.
        if (tokens > 0)
        {
            mediaPlayer.start()

            // Create group of objects
            val ballAnim01 = BallSet3Sep(ballView1, ballView2, ballView3, 50)
            // Each copy keeps the views of ballAnim01 and replaces only time, giving ten values
            // from 50 to 1600.
            val ballAnim02 = ballAnim01.copy(time = 100)
            val ballAnim03 = ballAnim01.copy(time = 150)
            val ballAnim04 = ballAnim01.copy(time = 200)
            val ballAnim05 = ballAnim01.copy(time = 300)
            val ballAnim06 = ballAnim01.copy(time = 400)
            val ballAnim07 = ballAnim01.copy(time = 500)
            val ballAnim08 = ballAnim01.copy(time = 800)
            val ballAnim09 = ballAnim01.copy(time = 1100)
            val ballAnim10 = ballAnim01.copy(time = 1600)

            // Play animation sets
            AnimatorComposerPick3.animate(ballAnim01, ballAnim02, ballAnim03, ballAnim04, ballAnim05)
            AnimatorComposerPick3.animate(ballAnim06, ballAnim07, ballAnim08, ballAnim09, ballAnim10)

            // Decrement Token
            val sharedPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // A balance of 2 becomes 1 in the field, the label and INT_KEY; apply stores it
            // asynchronously.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else
        {
            val toastMessage = getString(R.string.toast_string)
            Toast.makeText(this, toastMessage, LENGTH_LONG).show()
        }

        // Reached on both branches, so a press with no tokens still lowers the review countdown.
        val sharedPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View)
    {
        // A loaded ad is shown with a TokenBonusClickListener2 for this screen; since show returns
        // Unit, the run block executes only when no ad is held and requests one.
        rewardedAd?.show(this, TokenBonusClickListener2(this, 0))
            ?: run {
                loadRewardedAd()
            }
    }

    // Admob
    fun loadRewardedAd()
    {
        val adRequest = AdRequest.Builder().build()

        // Results arrive asynchronously: a loaded ad enables the button, a failure disables it and
        // marks a retry for onStart.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback()
        {
            override fun onAdFailedToLoad(adError: LoadAdError)
            {
                rewardedAd = null
                rewardButton.isEnabled = false
                // Retries on the next start after every failure.
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd)
            {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The callback requests the following ad once this one is dismissed or cannot be
                // shown.
                rewardedAd?.fullScreenContentCallback = ActionCallback(this@ColoradoPick3)
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ActionCallback(private val activity: ColoradoPick3) : FullScreenContentCallback()
    {
        override fun onAdDismissedFullScreenContent()
        {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError)
        {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent()
        {
            // Dropping the reference while the ad is showing makes a further reward press load a
            // new ad rather than reuse this one.
            activity.rewardedAd = null
        }
    }

    // Qonversion
    fun purchaseProduct(index: Int)
    {
        // Filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        // index reaches both the offerings callback and PurchaseCallback, where it selects 10 or
        // 25 tokens.
        Qonversion.offerings(ColoradoProductIdCallback(productId, index, this))

        val callback = PurchaseCallback(index, this, this)

        Qonversion.purchase(this, productId.element!!, callback)
    }

    /**
     * On success index 0 grants 10 tokens and index 1 grants 25, each with a matching toast; other
     * indexes grant nothing. Both constructor arguments always receive the same screen in this
     * class.
     */
    class PurchaseCallback(private val index: Int, private val context: ColoradoPick3, private val activity: ColoradoPick3) : QonversionPermissionsCallback
    {
        override fun onSuccess(permissions: Map<String, QPermission>)
        {
            if (index == 0)
            {
                val toastMessage = activity.resources.getString(R.string.bought_10_tokens)
                Toast.makeText(context, toastMessage, LENGTH_LONG).show()
                addTokens(activity, 10)
            }

            if (index == 1)
            {
                val toastMessage = activity.resources.getString(R.string.bought_25_tokens)
                Toast.makeText(context, toastMessage, LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        // Errors only surface the library's description; tokens are not touched.
        override fun onError(error: QonversionError)
        {
            Toast.makeText(context, error.description, LENGTH_LONG).show()
        }
    }

    // onClick Listeners
    fun btnBuyClicked10(view: View)
    {
        // Product index 0, worth 10 tokens in PurchaseCallback.
        purchaseProduct(0)
    }

    fun btnBuyClicked25(view: View)
    {
        // Product index 1, worth 25 tokens in PurchaseCallback.
        purchaseProduct(1)
    }

    // On Start
    override fun onStart()
    {
        super.onStart()
        // The in-memory value is only the fallback for a missing key, so a balance stored
        // elsewhere while the screen was stopped is picked up here.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Nothing in this class resets the countdown, so the prompt returns on each start once it
        // is negative.
        if (adReviewCount < 0)
        {
            val reviewAd = ReviewPrompt(this)
            reviewAd.show()
        }

        // Spinner Initialization
        val spinner: Spinner = findViewById(R.id.spinner)

        // Replaced on every start; a selection sends the position, defaultSelection and this
        // activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long)
            {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, host)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player before the activity is destroyed; it is not used afterwards.
        mediaPlayer.release()
        super.onDestroy()
    }

    // share app code
    fun shareAppLink(view: View)
    {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val shareMessage = "\n" + getString(R.string.share_message) + "\n\n"
        val strApp = "https://play.google.com/store/apps/details?id="
        // The text is the share message, a blank line and a store link for packageName; trimIndent
        // removes the blank first line made by the leading "\n".
        share.putExtra(Intent.EXTRA_TEXT, "$shareMessage$strApp${packageName}".trimIndent())

        // Package names given to ShareChooserFactory along with the intent and the chooser title.
        val whiteListedApps = listOf(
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
        val chooser = ShareChooserFactory.createChooser(packageManager, share, getString(R.string.share_app_button_string), whiteListedApps)
        startActivity(chooser)
    }

    companion object
    {
        // Static variables
        const val DEFAULT_INDEX = 0

        // Adds cost to the balance, updates the label and persists it, so 1 token plus a 10-token
        // purchase stores 11; it needs tokenText, which is bound only in onCreate.
        @JvmStatic
        fun addTokens(activity: ColoradoPick3, cost: Int)
        {
            val sharedPreferences = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            activity.tokens += cost
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }
}
