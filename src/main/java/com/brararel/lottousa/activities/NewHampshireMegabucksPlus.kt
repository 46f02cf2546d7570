/*
 * Runs a lottery game screen with six ball views, paid for with tokens kept in the "tokenCount"
 * shared preferences under INT_KEY. Each accepted play press spends one token, plays a sound and
 * schedules ten copies of a ball board at rising times. Every press, accepted or not, also lowers
 * a counter in the same store, and once it is below zero onStart shows a review prompt. Tokens are
 * earned back through a rewarded ad, whose load, show and reload cycle runs through the load
 * callback and the inner full-screen listener, or bought as one of two packs found through
 * Qonversion offerings.
 */
package com.brararel.lottousa.activities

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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.review.ReviewPrompt
import app.lottery.util.LotteryHelper
import app.ball.LotteryBoard5Plus1
import app.share.ShareChooserFactory

class NewHampshireMegabucksPlus : AppCompatActivity() {
    @JvmField var tokens = 0
    /**
     * Plays left before the review prompt. It is loaded once in onCreate with a default of 11,
     * then lowered and saved on every play press.
     */
    private var adReviewCount = 0
    /**
     * The ad waiting to be shown, or null when none is ready. Only onAdLoaded sets it, and it is
     * cleared when the ad fails to load, is shown, is dismissed or fails to show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that onStart knows to request another ad.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Kept for the spinner listener, because inside that anonymous object this refers to the
     * listener rather than the activity.
     */
    private val self = this

    /**
     * This screen's position in the lotto_choices array. It is selected in onCreate and passed to
     * LotteryHelper with every spinner choice.
     */
    private val spinnerIndex = 125
    private val layoutId = R.layout.newhampshiremegabucksplus

    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView

    /**
     * Views, including rewardButton, are bound before loadRewardedAd runs, because its callbacks
     * toggle rewardButton. tokenText is bound before its label is set.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById<View>(R.id.rewardButton) as Button
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        //AdMob Activation
        MobileAds.initialize(this)
        loadRewardedAd()
        //Spinner Activation
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerIndex)
        // Restoring saved player tokens & Review counter
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sharedPreferences.getInt("INT_KEY", initialTokens)
        // With no saved value, the counter starts at 11, and the twelfth press brings it to -1,
        // the first value that onStart treats as due for a review.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // Main Play Button
    fun playButtonPressed(view: View) {
        // Checking if game can start if player has tokens
        if (tokens > 0) {
            // Only this branch spends a token. With zero or fewer tokens nothing is scheduled and
            // a toast is shown instead.
            mediaPlayer.start()
            // Launches each balls with interval
            val ball1Set = LotteryBoard5Plus1(
                    ball01,
                    ball02,
                    ball03,
                    ball04,
                    ball05,
                    ball06,
                    50,
            )
            // All ten boards share the same six views and differ only in time: 50, 100, 150, 200,
            // 300, 400, 500, 800, 1100 and 1600. The step between sets therefore grows from 50 to
            // 500.
            val ball2Set = ball1Set.copy(time = 100)
            val ball3Set = ball1Set.copy(time = 150)
            val ball4Set = ball1Set.copy(time = 200)
            val ball5Set = ball1Set.copy(time = 300)
            val ball6Set = ball1Set.copy(time = 400)
            val ball7Set = ball1Set.copy(time = 500)
            val ball8Set = ball1Set.copy(time = 800)
            val ball9Set = ball1Set.copy(time = 1100)
            val ball10Set = ball1Set.copy(time = 1600)

            ball1Set.scheduleBalls()
            ball2Set.scheduleBalls()
            ball3Set.scheduleBalls()
            ball4Set.scheduleBalls()
            ball5Set.scheduleBalls()
            ball6Set.scheduleBalls()
            ball7Set.scheduleBalls()
            ball8Set.scheduleBalls()
            ball9Set.scheduleBalls()
            ball10Set.scheduleBalls()

            // Subtracting play and reducing tokens
            tokens--
            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // The label and INT_KEY are updated from the same value, so the screen and the stored
            // count agree. apply writes to disk asynchronously.
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Counting amount of times game played till next game review
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // This sits outside the token check, so refused presses count toward the review as well.
        // The saved value is only read back by a later onCreate.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    //Ad reward Button
    fun rewardButtonPressed(view: View) {
        // With an ad ready, showing it credits rewardItem.amount through addTokens once the reward
        // is earned. With no ad ready, the press only starts a new load and nothing is shown.
        rewardedAd?.show(this) { rewardItem ->
            addTokens(rewardItem.amount)
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Requests one rewarded ad. The result arrives later in one of the two callbacks, which set
     * rewardedAd and enable or disable the button.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        val loadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // The button stays disabled until a later load succeeds. The retry is issued on
                // the next start of the screen.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                // A loaded ad enables the button and gets the listener that clears the ad and
                // reloads after use.
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = NewHampshireMegabucksPlusListener()
            }
        }

        RewardedAd.load(this, adUnitId, adRequest, loadCallback)
    }

    //Adding To Total Tokens
    fun addTokens(tokensToAdd: Int) {
        // Add tokens to the total
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Adds to the in-memory balance and saves it, so a reward of 5 on a balance of 2 shows and
        // stores 7. Both the ad reward and the purchase listener credit tokens through here.
        tokens += tokensToAdd
        tokenText.text = getString(R.string.token_string).format(tokens)
        editor.putInt("INT_KEY", tokens)
        editor.apply()
    }

    /**
     * Keeps at most one ad in play. It drops the reference once the ad is showing, so a second
     * press starts a load instead of reusing it, and it asks for the next ad after dismissal or a
     * failed show.
     */
    inner class NewHampshireMegabucksPlusListener : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            rewardedAd = null
            loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            rewardedAd = null
            loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Only clears the reference. The next load is left to the dismissal callback.
            rewardedAd = null
        }
    }

    //Purchase Listener
    inner class MegabucksPlusPurchaseListener(private val productIndex: Int): QonversionPermissionsCallback {
        /**
         * Shows the error text returned by Qonversion, and no tokens are added.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(this@NewHampshireMegabucksPlus, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Index 0 credits 10 tokens and index 1 credits 25. Any other index succeeds silently
            // with no tokens. The permissions map is not inspected.
            if(productIndex == 0) {
                Toast.makeText(this@NewHampshireMegabucksPlus, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(10)
            }
            if(productIndex == 1) {
                Toast.makeText(this@NewHampshireMegabucksPlus, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(25)
            }
        }
    }

    //Purchase Button
    fun purchaseTokens(productIndex: Int) {
        var productId = ""
        // Looks up the product id for the chosen token pack
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                // The safe calls and getOrNull turn a missing main offering, a missing product
                // list or an index past the end into null, which leaves productId unchanged.
                val product = offerings.main?.products?.getOrNull(productIndex)
                if (product != null) {
                    productId = product.qonversionID
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@NewHampshireMegabucksPlus, error.description, Toast.LENGTH_LONG).show()
            }
        })
        // The listener carries productIndex so that its success handler knows which pack size to
        // credit.
        Qonversion.purchase(this, productId, MegabucksPlusPurchaseListener(productIndex))

}

    //Purchase 10 tokens
    fun btnBuyClicked10(view: View) {
        // Index 0 is both the product position in the main offering and the 10-token case in the
        // purchase listener.
        purchaseTokens(0)
    }
    //Purchase 25 tokens
    fun btnBuyClicked25(view: View) {
        // Index 1 selects the second product and the 25-token case.
        purchaseTokens(1)
    }

    // Spinner
    public override fun onStart() {
        super.onStart()
        // Falls back to the in-memory balance when INT_KEY is absent, so returning to this screen
        // shows any count saved elsewhere in the meantime.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            // The flag is cleared before the retry, so another failure sets it again for the
            // following start.
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing in this class raises adReviewCount again, so once it is below zero every start
        // builds and shows a ReviewPrompt.
        if (adReviewCount < 0) {
            val manager = ReviewPrompt(this)
            manager.show()
        }
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // A new listener is attached on every start. Every selected position, including this
        // screen's own, is passed to LotteryHelper together with spinnerIndex and the activity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerIndex, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    // Activates share options
    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the leading blank line, leaving the share message, an empty line and
        // the store link built from this app's package name.
        shareIntent.putExtra(
                Intent.EXTRA_TEXT,
                "${"\n" + getString(R.string.share_message) + "\n\n"}https://play.google.com/store/apps/details?id=${packageName}".trimIndent()
        )

        //Chooser with specific apps only
        val chooserIntent = ShareChooserFactory.createChooser(packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                listOf(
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
        )
        startActivity(chooserIntent)
    }

    companion object {
        /**
         * Balance used when no token count has been saved yet.
         */
        private const val initialTokens = 0
    }
}
