/*
 * Runs a lottery screen where each play press with a positive balance plays a sound, hands the six
 * ball views to ten LuckyForLifeBalls objects and spends one token, while rewarded AdMob ads and
 * Qonversion purchases bring tokens back in. The balance lives in the tokens field and is mirrored
 * to the "tokenCount" preferences under INT_KEY on every change, which lets onStart reload it
 * whenever the screen returns. A second stored counter, adReviewCount, drops on every play press
 * and makes onStart show ReviewPrompt once it is negative. onCreate must bind the views, the media
 * player and the reward button before playButtonPressed, the ad callbacks or addTokens touch them.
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
import app.ball.LuckyForLifeBalls
import androidx.appcompat.app.AppCompatActivity
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ColoradoLuckyForLifeProductCallback
import app.tokens.DisposeUtil
import app.tokens.TokenBonusListener3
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

class ColoradoLuckyForLife : AppCompatActivity()
{
    // Variables
    @JvmField var tokens = 0
    val host = this
    val layoutId = R.layout.coloradolfl
    /**
     * Position of this screen in the lotto_choices spinner; it is set on the spinner in onCreate
     * and passed to LotteryHelper in onStart along with the position the user picks.
     */
    val defaultSelection = 16
    /**
     * Counts down by one per play press and is persisted under AD_REVIEW_KEY; from the default of
     * 11, the twelfth press takes it to -1 and the next onStart shows the review prompt.
     */
    var adReviewCount = 0

    // Admob Objects
    var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart clears it and starts one new load, so each start of the
     * screen retries at most once.
     */
    private var adLoadFailed = false
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    //UI Objects
    lateinit var ballView1: TextView
    lateinit var ballView2: TextView
    lateinit var ballView3: TextView
    lateinit var ballView4: TextView
    lateinit var ballView5: TextView
    lateinit var ballView6: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    /**
     * Created once in onCreate, replayed on each successful play and released in onDestroy.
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
        val idBall04 = R.id.Ball04
        val idBall05 = R.id.Ball05
        val idBall06 = R.id.Ball06

        // views
        ballView1 = findViewById(idBall01)
        ballView2 = findViewById(idBall02)
        ballView3 = findViewById(idBall03)
        ballView4 = findViewById(idBall04)
        ballView5 = findViewById(idBall05)
        ballView6 = findViewById(idBall06)

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(this)

        // Load the rewarded ad
        loadRewardedAd()

        // Lottery Selection
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)

        spinner.adapter = adapter
        // Preselects this screen's own entry; the selection listener is attached only later, in
        // onStart.
        spinner.setSelection(defaultSelection)

        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A fresh install starts with 0 tokens and a review countdown of 11.
        tokens = sharedPreferences.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        val idTokenText = R.id.token_text
        tokenText = findViewById(idTokenText)
        // The same token_string formatting is repeated wherever tokens changes, so the label and
        // the field stay in step.
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // =============================================================================================

    // Functions
    fun playButtonPressed(view: View)
    {
        // Only a positive balance plays; at 0 the user gets toast_string and no token is spent.
        if (tokens > 0)
        {
            mediaPlayer.start()

            // Create group of objects
            val ballAnim01 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 50)
            val ballAnim02 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 100)
            val ballAnim03 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 150)
            val ballAnim04 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 200)
            val ballAnim05 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 300)
            val ballAnim06 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 400)
            val ballAnim07 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 500)
            val ballAnim08 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 800)
            val ballAnim09 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 1100)
            val ballAnim10 = LuckyForLifeBalls(ballView1, ballView2, ballView3, ballView4, ballView5, ballView6, 1600)

            // Play animation sets
            DisposeUtil.releaseAll(ballAnim01, ballAnim02, ballAnim03, ballAnim04, ballAnim05)
            DisposeUtil.releaseAll(ballAnim06, ballAnim07, ballAnim08, ballAnim09, ballAnim10)

            // Decrement Token
            val sharedPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Field, label and stored value change together: a balance of 5 becomes 4 on screen
            // and in INT_KEY, and apply writes the preferences asynchronously.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else
        {
            val toastMessage = getString(R.string.toast_string)
            Toast.makeText(this, toastMessage, LENGTH_LONG).show()
        }

        // Runs after either branch, so presses made without tokens still count towards the review
        // prompt.
        val sharedPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View)
    {
        // With a loaded ad, it is shown with a TokenBonusListener3 built for this screen; show
        // returns Unit, so the elvis branch runs only when rewardedAd is null and starts a new
        // load instead.
        rewardedAd?.show(this, TokenBonusListener3(this, 0))
            ?: run {
                loadRewardedAd()
            }
    }

    // Admob
    fun loadRewardedAd()
    {
        val adRequest = AdRequest.Builder().build()

        // The load completes asynchronously: success stores the ad and enables the button, failure
        // clears both and flags a retry for onStart.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback()
        {
            override fun onAdFailedToLoad(adError: LoadAdError)
            {
                rewardedAd = null
                rewardButton.isEnabled = false
                // A failed load is retried with a fresh request on the next start.
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd)
            {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The full-screen callback chains the next load after this ad is dismissed or
                // fails to show.
                rewardedAd?.fullScreenContentCallback = FullScreenCallback(this@ColoradoLuckyForLife)
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class FullScreenCallback(private val activity: ColoradoLuckyForLife) : FullScreenContentCallback()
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
            // With the field cleared while the ad is on screen, a further reward press goes to the
            // load path instead of showing the same ad again.
            activity.rewardedAd = null
        }
    }

    // Qonversion
    fun purchaseProduct(index: Int)
    {
        // Filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        // The same index goes both to the offerings callback and to PurchaseCallback, which turns
        // it into a token amount.
        Qonversion.offerings(ColoradoLuckyForLifeProductCallback(productId, index, this))

        val callback = PurchaseCallback(index, this, this)

        Qonversion.purchase(this, productId.element!!, callback)
    }

    /**
     * A successful purchase maps index 0 to 10 tokens and index 1 to 25, each with its own toast;
     * any other index grants nothing. In this class context and activity are always the same
     * screen.
     */
    class PurchaseCallback(private val index: Int, private val context: ColoradoLuckyForLife, private val activity: ColoradoLuckyForLife) : QonversionPermissionsCallback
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

        // A failed purchase only shows the library's error description; the balance is left
        // unchanged.
        override fun onError(error: QonversionError)
        {
            Toast.makeText(context, error.description, LENGTH_LONG).show()
        }
    }

    // onClick Listeners
    fun btnBuyClicked10(view: View)
    {
        // Index 0 is the purchase that PurchaseCallback rewards with 10 tokens.
        purchaseProduct(0)
    }

    fun btnBuyClicked25(view: View)
    {
        // Index 1 is the purchase that PurchaseCallback rewards with 25 tokens.
        purchaseProduct(1)
    }

    // On Start
    override fun onStart()
    {
        super.onStart()
        // Reloads the stored balance, falling back to the in-memory value when the key is missing,
        // so a balance written elsewhere while the screen was stopped appears on return.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Shows on every start while the countdown stays negative, since nothing in this class
        // raises it again.
        if (adReviewCount < 0)
        {
            val reviewAd = ReviewPrompt(this)
            reviewAd.show()
        }

        // Spinner Initialization
        val spinner: Spinner = findViewById(R.id.spinner)

        // Re-attached on each start; every selection passes the chosen position, this screen's own
        // index and the activity to LotteryHelper.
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
        // The player is released before the activity is torn down and is not used after this
        // point.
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
        // The body is the share message, a blank line and a store link for this package;
        // trimIndent drops the leading blank line from the first "\n", so "\nHi\n\n<link>" is sent
        // as "Hi\n\n<link>".
        share.putExtra(Intent.EXTRA_TEXT, "$shareMessage$strApp${packageName}".trimIndent())

        // Package names handed to ShareChooserFactory together with the intent and the chooser
        // title.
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

        // Adds cost to the balance, refreshes the label and stores the sum, so 4 tokens plus a
        // 25-token purchase give 29 in both tokenText and INT_KEY. It writes to tokenText, so the
        // screen must have run onCreate first.
        @JvmStatic
        fun addTokens(activity: ColoradoLuckyForLife, cost: Int)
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
