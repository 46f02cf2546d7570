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
import app.ball.LotteryBoard5Plus1
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MaineProductIdCallback
import app.tokens.TokenAwardCallbackThree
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
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Screen for one lottery game with five balls plus a bonus ball. Each play costs one token. The
 * balance and review counter are kept in the "tokenCount" preferences under the same keys
 * MaineLuckyForLife uses, so the two screens share one stored balance.
 */
class MaineMegabucksPlus : AppCompatActivity() {
    @JvmField var tokens = ZERO
    private var adReviewCount = ZERO
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * This game's index in R.array.lotto_choices. It is preselected in the spinner and passed to
     * the launcher together with the picked position.
     */
    private val spinnerSelection = 84
    private val self = this
    private val layoutId = R.layout.mainemegabucksplus
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06BonusView: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    companion object {
        const private val ZERO = 0
        /**
        * Adds tokens to the user's current token count.
        *
        * @param pluss The instance of MaineMegabucksPlus to which tokens will be added. This is used to access the context and updated preferences.
        * @param tokensAdded The number of tokens to be added to the user's current token count.
        *
        * This function updates the user's token count in shared preferences and also updates the UI with the new token count.
        * A call to this function with a positive integer value will increase the user's tokens by that amount.
        */
        fun addTokens(pluss: MaineMegabucksPlus, tokensAdded: Int) {
            // Precondition: tokenText is bound only at the end of onCreate, so a call before then
            // throws UninitializedPropertyAccessException. The new total adds to the in-memory
            // count: 5 tokens plus 25 shows and stores 30.
            val sp = pluss.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sp.edit() // Obtain SharedPreferences editor once
            pluss.tokens += tokensAdded
            pluss.tokenText.text = pluss.getString(R.string.token_string).format(pluss.tokens)
            editor.putInt("INT_KEY", pluss.tokens)
            editor.apply()
        }
    }

    // Calls parent class's onCreate(), sets content view and requests orientation.
    // It also initializes the reward button, media player, and ball views, loads a rewarded ad, sets the adapter and selection of the spinner, and reads the saved counts from preferences.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must be bound before loadRewardedAd, because the load callbacks enable and disable it.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)
        ball06BonusView = findViewById(R.id.Ball06)

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }
        // Applied in onCreate, before onStart installs the selection listener.
        spinner.setSelection(spinnerSelection)

        val settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // The token count is read from preferences here and again on every start. The review counter defaults to 11,
        // so it first drops below zero on the 12th press (11 → -1).
        tokens = settings.getInt("INT_KEY", 0)
        adReviewCount = settings.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // Plays lottery ball animations and updates token count when play button is pressed.
    // If tokens are available, starts animation, decrements token count, updates preferences, and refreshes display text. Otherwise, shows a toast.
    fun playButtonPressed(view: View) {
        // Spending happens only while the balance is positive, so plays never push it negative.
        if (tokens > ZERO) {
            mediaPlayer.start()

            // One set of balls per animation delay
            val board50 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 50L)
            // All ten boards write to the same six views, with start delays from 50 ms to 1600 ms.
            val board100 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 100L)
            val board150 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 150L)
            val board200 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 200L)
            val board300 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 300L)
            val board400 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 400L)
            val board500 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 500L)
            val board800 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 800L)
            val board1100 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 1100L)
            val board1600 = LotteryBoard5Plus1(ball01View, ball02View, ball03View, ball04View, ball05View, ball06BonusView, 1600L)

            // All ten are started back to back; the staggering comes only from their delays.
            board50.scheduleBalls()
            board100.scheduleBalls()
            board150.scheduleBalls()
            board200.scheduleBalls()
            board300.scheduleBalls()
            board400.scheduleBalls()
            board500.scheduleBalls()
            board800.scheduleBalls()
            board1100.scheduleBalls()
            board1600.scheduleBalls()

            val spPreference = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val spEditor = spPreference.edit() // Obtain SharedPreferences editor once
            // Decrementing before the write keeps the stored and displayed values equal: 4 becomes
            // 3 in both.
            spEditor.putInt("INT_KEY",  --tokens)
            tokenText.text = getString(R.string.token_string).format(tokens)
            spEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        //Decrease adReviewCount by 1 for every button pressed
        val spPreference = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Runs whether or not a token was spent. Nothing in this class increases the counter, so
        // it keeps falling with every press.
        val editor = spPreference.edit()
        editor.putInt("AD_REVIEW_KEY", --adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // With no ad ready, the press only requests one, and a further press is needed to show it.
        // The reward granted is 1.
        rewardedAd?.let { ad ->
            ad.show(this, TokenAwardCallbackThree (self, 1))
        } ?: run {
            loadRewardedAd()
        }
    }

    // Loads a rewarded ad asynchronously and sets up a callback for ad events.
    // On successful load, stores the ad and enables the reward button, also sets up full-screen content callback.
    // Retries loading on the next start if ad fails to load and disables the reward button.
    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button stays disabled until some later load succeeds.
                rewardButton.isEnabled = false
                // The retry is left to the next start of the screen, not made from inside the failure
                // callback.
                adLoadFailed = true
            }

            override fun onAdLoaded(loadedRewardedAd: RewardedAd) {
                rewardedAd = loadedRewardedAd
                rewardButton.isEnabled = true
                // A new RewardedAd arrives with each successful load, so the callback must be
                // attached each time.
                rewardedAd?.fullScreenContentCallback =
                    MaineMegabucksPlusCallback(self)
            }
        })
    }

    class PurchaseCallback(
        private val productIndex: Int,
        private val self: MaineMegabucksPlus,
        private val activity: MaineMegabucksPlus) : QonversionPermissionsCallback {

        /**
         * Index 0 adds 10 tokens and 1 adds 25. Other indices add nothing and show nothing. Both
         * constructor arguments are the same activity, as passed by purchaseTokens.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // handle successful purchase
            if (productIndex == 0) {
                Toast.makeText(
                    self,
                    activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                )
                    .show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    self,
                    activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                )
                    .show()
                addTokens(activity, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // handle failed purchase
            Toast.makeText(
                self,
                error.description,
                Toast.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Index 0 selects the 10-token product and 1 the 25-token one. MaineProductIdCallback gets
     * the holder and the index so it can fill in the product id.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Holder for the product id, filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(MaineProductIdCallback(productId, productIndex, this))
        Qonversion.purchase(this,
            productId.element!!,
            PurchaseCallback(productIndex, this, this)
        )
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    // Handles app start event
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Ask for a review once the play counter has run out
        var banned = adReviewCount < 0
        if(banned) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        // Find the Spinner view in the layout
        val spinner: Spinner = findViewById(R.id.spinner)
        // Set the item selection listener to the Spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // method is called when an item is selected
            override fun onItemSelected(adapterView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                // Reassigned on every start, and given the picked position plus this screen's own
                // index.
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
            }
            // method is called when no item is selected
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        //creating intent for sharing
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the leading blank line: "\nMsg\n\nlink" becomes "Msg\n\nlink".
        intent.putExtra(Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())

        // Package names passed to createChooser along with the share intent.
        val shareApps = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")

        val chooser = ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), shareApps)
        startActivity(chooser)
    }

    class MaineMegabucksPlusCallback(private val activity: MaineMegabucksPlus) : FullScreenContentCallback() {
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
