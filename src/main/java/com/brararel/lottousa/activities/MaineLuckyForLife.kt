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
import app.ball.LuckyForLifeBalls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MaineProductIdCallback3
import app.tokens.TokenBonusActionC
import app.tokens.DisposeUtil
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
 * Screen for one lottery game. Each play costs one token, tokens can be bought through Qonversion
 * or earned from rewarded ads, and the count lives in the "tokenCount" preferences file.
 * MaineMegabucksPlus uses the same file and keys, so both screens draw on one stored balance.
 */
class MaineLuckyForLife : AppCompatActivity() {
    @JvmField var tokens = ZERO
    private var adReviewCount = ZERO
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * This game's index in R.array.lotto_choices. It is preselected in the spinner and passed to
     * the launcher alongside whatever position the user picks.
     */
    private val spinnerSelection = 86
    private val self = this
    private val layoutId: Int = R.layout.maineluckyforlife
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06View: TextView

    companion object {
        private const val ZERO = 0
        /**
         * Adds the specified number of tokens to the user's token count and updates preferences.
         * This function modifies the number of tokens, persists the new value in SharedPreferences,
         * and refreshes the token display text.
         * @param self The instance of MaineLuckyForLife where tokens are added.
         * @param tokensAdded The number of tokens to add.
         */
        fun addTokens(self: MaineLuckyForLife, tokensAdded: Int) {
            // Precondition: tokenText is only bound at the end of onCreate, so calling this
            // earlier throws UninitializedPropertyAccessException. The new total builds on the
            // in-memory count, not the stored one: 3 tokens plus 10 shows and stores 13.
            val sp = self.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sp.edit() // Obtain SharedPreferences editor once
            self.tokens += tokensAdded
            self.tokenText.text = self.getString(R.string.token_string).format(self.tokens)
            editor.putInt("INT_KEY", self.tokens)
            editor.apply()
        }
    }

    // Overrides onCreate() to set up the Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Bind this before loadRewardedAd, because both load callbacks toggle its enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)
        ball06View = findViewById(R.id.Ball06)

        // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )
            .also { adapter ->
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(R.layout.spinner_list)
                // Apply the adapter to the spinner
                spinner.adapter = adapter
            }
        // Set here, before onStart attaches the selection listener.
        spinner.setSelection(spinnerSelection)

        val settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A first run starts with 0 tokens. The review counter starts at 11, so the prompt
        // condition (below zero) is first met after 12 presses: 11 → -1.
        tokens = settings.getInt("INT_KEY", 0)
        adReviewCount = settings.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // Plays lottery ball animations and updates token count when play button is pressed.
    // If tokens are available, starts animation, decrements token count, updates preferences, and refreshes display text. Otherwise, shows a toast.
    fun playButtonPressed(view: View) {
        // Playing can never take the count below zero; only a positive balance is spent.
        if (tokens > 0) {
            mediaPlayer.start()

            // One set of balls per animation delay
            val balls50 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 50L)
            // Every instance drives the same six views; only the delay differs, from 50 ms to 1600
            // ms.
            val balls100 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 100L)
            val balls150 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 150L)
            val balls200 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 200L)
            val balls300 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 300L)
            val balls400 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 400L)
            val balls500 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 500L)
            val balls800 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 800L)
            val balls1100 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 1100L)
            val balls1600 = LuckyForLifeBalls(ball01View, ball02View, ball03View, ball04View, ball05View, ball06View, 1600L)
            DisposeUtil.releaseAll(balls50, balls100, balls150, balls200, balls300)
            DisposeUtil.releaseAll(balls400, balls500, balls800, balls1100, balls1600)

            val spPreference = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val spEditor = spPreference.edit() // Obtain SharedPreferences editor once
            // The prefix decrement means the stored value is already the reduced count: 3 tokens
            // stores and shows 2.
            spEditor.putInt("INT_KEY", --tokens)
            tokenText.text = getString(R.string.token_string).format(tokens)
            spEditor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        //Decrease adReviewCount by 1 for every button press
        val spPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // This runs on every press, including presses with no tokens. Nothing in this class raises
        // the counter again, so once it is negative it stays negative.
        val editor = spPreferences.edit()
        editor.putInt("AD_REVIEW_KEY", --adReviewCount)
        editor.apply()
    }

    // Handles reward button press by showing rewarded ad if available, otherwise loads a new ad.
    fun rewardButtonPressed(view: View) {
        // With no ad loaded, a press only starts a new load, and the user has to press again once
        // it arrives. The reward passed along is 1.
        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusActionC(self, 1))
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
                // The button stays disabled until a later load succeeds.
                rewardButton.isEnabled = false
                // Reloads on the next start of the screen.
                adLoadFailed = true
            }

            override fun onAdLoaded(loadedRewardedAd: RewardedAd) {
                rewardedAd = loadedRewardedAd
                rewardButton.isEnabled = true
                // Each successful load yields a new RewardedAd, so the callback is attached every
                // time.
                rewardedAd?.fullScreenContentCallback =
                    MaineLuckyForLifeCallback(self)
            }
        })
    }

    // Handles the result of a token purchase
    class PurchaseCallback(
        private val productIndex: Int,
        private val self: MaineLuckyForLife,
        private val activity: MaineLuckyForLife) : QonversionPermissionsCallback {

        /**
         * productIndex 0 grants 10 tokens and 1 grants 25; any other index grants nothing and
         * shows no toast. purchaseTokens passes the same activity as both self and activity.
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
     * Index 0 is the 10-token product and 1 the 25-token one. MaineProductIdCallback3 receives the
     * holder and the index to fill in the product id.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Holder for the product id, filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(MaineProductIdCallback3(productId, productIndex, this))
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
                // The listener is reattached on every start, and it receives both the picked
                // position and this screen's own index.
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
        // trimIndent drops the leading blank line, so "\nMsg\n\nlink" becomes "Msg\n\nlink"; the
        // blank line between message and link is kept.
        intent.putExtra(Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())

        // Package names handed to createChooser together with the share intent.
        val shareApps = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")

        val chooser = ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), shareApps)
        startActivity(chooser)
    }

    class MaineLuckyForLifeCallback(private val activity: MaineLuckyForLife) : FullScreenContentCallback() {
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
