/*
 * Runs a three-ball lottery game screen that spends tokens stored under INT_KEY in the
 * "tokenCount" preferences, the same store and key the Megabucks screen uses. A play press with
 * tokens left starts a sound, schedules ten copies of a three-view ball set at growing times and
 * deducts one token. Every press also lowers a review counter that onStart checks. Rewarded ads
 * and two Qonversion token packs add tokens through addTokens. onStart reloads the balance,
 * retries a failed ad load and hands spinner choices to LotteryHelper.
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
import app.ball.BallSet3Sep
import app.share.ShareChooserFactory

class NewHampshirePick3 : AppCompatActivity() {
    @JvmField var tokens = 0
    /**
     * Countdown to the review prompt. It is read once in onCreate, defaulting to 11, and lowered
     * and stored on each play press.
     */
    private var adReviewCount = 0
    /**
     * Null whenever no ad is ready. It is assigned in onAdLoaded and reset by a failed load or by
     * any of the three full-screen callbacks.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Tells onStart that the last load failed and a new request is needed.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Used inside the spinner listener, where this would mean the anonymous listener object.
     */
    private val self = this

    /**
     * Position of this game in lotto_choices. The spinner shows it on creation, and it goes to
     * LotteryHelper alongside each choice.
     */
    private val spinnerIndex = 129
    private val layoutId = R.layout.newhampshirepick3

    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView

    /**
     * rewardButton must be found before loadRewardedAd is called, since both load callbacks change
     * its enabled state.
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
        // Without a stored value this starts at 11. Twelve presses take it to -1, the first value
        // at which onStart shows the review prompt.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // Main Play Button
    fun playButtonPressed(view: View) {
        // Checking if game can start if player has tokens
        if (tokens > 0) {
            // A token is taken only here. A balance of zero or less skips the balls and shows a
            // toast.
            mediaPlayer.start()
            // Launches each balls with interval
            val ball1Set = BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    50,
            )
            // Ten sets reuse the same three views and differ only in time, set to 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600. The spacing widens from 50 up to 500.
            val ball2Set = ball1Set.copy(time = 100)
            val ball3Set = ball1Set.copy(time = 150)
            val ball4Set = ball1Set.copy(time = 200)
            val ball5Set = ball1Set.copy(time = 300)
            val ball6Set = ball1Set.copy(time = 400)
            val ball7Set = ball1Set.copy(time = 500)
            val ball8Set = ball1Set.copy(time = 800)
            val ball9Set = ball1Set.copy(time = 1100)
            val ball10Set = ball1Set.copy(time = 1600)

            ball1Set.scheduleUpdates()
            ball2Set.scheduleUpdates()
            ball3Set.scheduleUpdates()
            ball4Set.scheduleUpdates()
            ball5Set.scheduleUpdates()
            ball6Set.scheduleUpdates()
            ball7Set.scheduleUpdates()
            ball8Set.scheduleUpdates()
            ball9Set.scheduleUpdates()
            ball10Set.scheduleUpdates()

            // Subtracting play and reducing tokens
            tokens--
            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // The label and INT_KEY get the same decremented value. apply saves it in the
            // background.
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Counting amount of times game played till next game review
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Runs whether or not a token was spent, so refused presses also bring the review closer.
        // The stored value is read back only on the next onCreate.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    //Ad reward Button
    fun rewardButtonPressed(view: View) {
        // A ready ad is shown, and its reward amount is added through addTokens. Without one, the
        // press only triggers a new load.
        rewardedAd?.show(this) { rewardItem ->
            addTokens(rewardItem.amount)
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Sends one ad request. rewardedAd and the button's enabled state change only when a callback
     * reports the result.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        val loadCallback = object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // A failed load disables the button and asks again on the next start of the
                // screen.
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                // A loaded ad turns the button on and receives the listener that clears the ad and
                // reloads after use.
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.fullScreenContentCallback = NewHampshirePick3Listener()
            }
        }

        RewardedAd.load(this, adUnitId, adRequest, loadCallback)
    }

    //Adding To Total Tokens
    fun addTokens(tokensToAdd: Int) {
        // Add tokens to the total
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Adds to the balance and stores it, so buying 10 with 3 left gives 13 on screen and in
        // INT_KEY.
        tokens += tokensToAdd
        tokenText.text = getString(R.string.token_string).format(tokens)
        editor.putInt("INT_KEY", tokens)
        editor.apply()
    }

    /**
     * Ensures a shown ad is never kept: the reference is dropped as soon as it appears, and a
     * fresh load follows dismissal or a failed show.
     */
    inner class NewHampshirePick3Listener : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            rewardedAd = null
            loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            rewardedAd = null
            loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing here stops a second press from reusing the same ad. The reload waits for
            // dismissal.
            rewardedAd = null
        }
    }

    //Purchase Listener
    inner class Pick3PurchaseListener(private val productIndex: Int): QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            // A failed purchase shows Qonversion's error text and adds nothing.
            Toast.makeText(this@NewHampshirePick3, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Index 0 adds 10 tokens and index 1 adds 25. Other indexes add nothing and show no
            // toast. The permissions map is ignored.
            if(productIndex == 0) {
                Toast.makeText(this@NewHampshirePick3, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(10)
            }
            if(productIndex == 1) {
                Toast.makeText(this@NewHampshirePick3, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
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
                // A null main offering or product list, or an index beyond the list, gives null
                // here, so productId keeps its previous value.
                val product = offerings.main?.products?.getOrNull(productIndex)
                if (product != null) {
                    productId = product.qonversionID
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@NewHampshirePick3, error.description, Toast.LENGTH_LONG).show()
            }
        })
        // productIndex is passed on so that the success handler credits the matching pack.
        Qonversion.purchase(this, productId, Pick3PurchaseListener(productIndex))

}

    //Purchase 10 tokens
    fun btnBuyClicked10(view: View) {
        // Index 0 selects the first product of the main offering and the 10-token branch of the
        // listener.
        purchaseTokens(0)
    }
    //Purchase 25 tokens
    fun btnBuyClicked25(view: View) {
        // Index 1 selects the second product and the 25-token branch.
        purchaseTokens(1)
    }

    // Spinner
    public override fun onStart() {
        super.onStart()
        // The current in-memory balance is the fallback when INT_KEY is missing, so a count saved
        // by another screen replaces it on return.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            // Resetting the flag first means a further failure sets it again for the next start.
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount only ever goes down in this class, so once negative, the prompt is built
        // and shown on every start.
        if (adReviewCount < 0) {
            val manager = ReviewPrompt(this)
            manager.show()
        }
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Attached afresh on each start. Any selection, this game's own position included, goes to
        // LotteryHelper with spinnerIndex and the activity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerIndex, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player made in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }

    // Activates share options
    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading blank line, so the text is the share message, an empty line
        // and the store link for this package.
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
         * Starting balance when nothing has been saved under INT_KEY.
         */
        private const val initialTokens = 0
    }
}
