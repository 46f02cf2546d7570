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
import app.ball.FiveBallDelayedPanel
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.tokens.ResetHelper
import app.tokens.TokenRewardGroupTwoTask
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MissouriShowMeCash : AppCompatActivity() {

    // Declare variables
    lateinit var tokenText: TextView
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button
    @JvmField var tokens = defaultCount
    private val activity = this@MissouriShowMeCash
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private var adReviewCount: Int = 0


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // lock the screen to not rotate
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Find the reward button's ID and declaring it to be rewardButton
        rewardButton = findViewById(R.id.rewardButton)
        // Get a reference to the MediaPlayer object.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        // Get references to the  balls in the layout.
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        // Initialize the ads SDK.
        MobileAds.initialize(this)
        // Load the rewarded ad.
        loadRewardedAd()
        // Create a spinner variable then display the xml File
        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(this,R.array.lotto_choices, R.layout.spinner_list) .also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // The adapter is set before setSelection, and defaultSelection must be a valid index
            // into lotto_choices.
            spinner.adapter = adapter
        }
        // Set the spinner position
        spinner.setSelection(defaultSelection)

        // This is the same "tokenCount" file and the same keys that MissouriPick4 uses, so both
        // screens read and write one shared balance. Mode 0 is MODE_PRIVATE.
        val tokenCounter = getSharedPreferences("tokenCount", 0)
        tokens  = tokenCounter.getInt("INT_KEY",0)
        // With no stored value the countdown starts at 11, so the twelfth press of Play makes it
        // -1 and the review prompt shows on the next onStart.
        adReviewCount = tokenCounter.getInt("AD_REVIEW_KEY",11)
        // setting the token text
        tokenText = findViewById(R.id.token_text)
        // tokenText is assigned last in onCreate, and addTokens depends on it being set.
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // Play button is pressed
    fun playButtonPressed(view: View) {
        // check if any tokens are obtained
        if (tokens > 0) {
            // Play the success sound.
            mediaPlayer.start()
            // Animate the five balls inside the lottery machine/balls
            FiveBallDelayedPanel(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                50
            ).apply {
                // Launch them via the ResetHelper.releaseAll method
                ResetHelper.releaseAll(this,
                    copy(delayMillis = 100),
                    copy(delayMillis = 150),
                    copy(delayMillis = 200),
                    copy(delayMillis = 300)
                )
                // Each copy keeps the same five views with only delayMillis changed. The first
                // call covers 50 through 300 ms and this one 400 through 1600 ms.
                ResetHelper.releaseAll(
                    copy(delayMillis = 400),
                    copy(delayMillis = 500),
                    copy(delayMillis = 800),
                    copy(delayMillis = 1100),
                    copy(delayMillis = 1600)
                )
        }
        // Reduce the tokens by 1, display the token count and save it
        val tokenCounter = getSharedPreferences("tokenCount", 0)
        val editor = tokenCounter.edit()
        // This only runs when tokens > 0, so Play never makes the balance negative. apply() saves
        // asynchronously.
        tokens--
        tokenText.text = getString(R.string.token_string).format(tokens)
        editor.putInt("INT_KEY", tokens)
        editor.apply()

        } else {
            // no tokens are obtained display this toast message
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Create sharedPreference variable tokenCounter from the preference file tokenCount
        // Remove one count from adReviewCount
        val tokenCounter = getSharedPreferences("tokenCount", 0)
        val editor = tokenCounter.edit()
        // The countdown drops on every press, whether or not a token was spent.
        adReviewCount -= 1
        // Use putInt with key AD_REVIEW_KEY to save adReviewCount
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
}

    /**
     * If no ad is loaded yet, pressing only triggers a new load.
     */
    fun rewardButtonPressed(view: View) {
        // check if a rewarded ad is loaded
        if (rewardedAd != null) {
            // Show the rewarded ad with the reward callback
            rewardedAd?.show(this, TokenRewardGroupTwoTask(this, 2))
        } else {
            // otherwise, load the rewarded ad again
            loadRewardedAd()
        }
    }

    // This function load the reward ad into the app
    fun loadRewardedAd() {
        val adRequestBuilder = AdRequest.Builder()
        val adRequest = adRequestBuilder.build()
        // loading the reward add with the parameter of activity, para 2 adUnitId, para 3 adRequest, para 4 callback of object and onAdLoaded
        RewardedAd.load(this, adUnitId,
            adRequest, object: RewardedAdLoadCallback() {
            // A failed load disables the button and requests another ad on the next start of the
            // screen, so attempts continue on each start until one loads.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Handle the error. Set the rewardedAd variable to null, disable the rewardButton
                rewardedAd = null
                rewardButton.isEnabled = false
                // Try loading the ad again on the next start
                adLoadFailed = true

            }

            // The button is enabled only once rewardedAd holds an ad. The screen callback is
            // attached right after it arrives.
            override fun onAdLoaded(ad: RewardedAd) {
                // Set rewardedAd to the ad
                rewardedAd = ad
                // activate the rewardButtonButton
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(MissouriShowMeCashCallback(activity))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class MissouriShowMeCashCallback(private val activity: MissouriShowMeCash) : FullScreenContentCallback() {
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

    // This function uses an index parameter for the product obtained via clicks on the buy 10 or 25 tokens
    private fun purchaseTokens(productCount: Int) {
        // Identifier of the product to buy, filled in from the offerings
        var productId: String? = ""
        // Look up the product identifier in the offerings
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                // getOrNull yields null for a missing offering, product list or index, leaving
                // productId as "". Index 0 must be the 10-token product and index 1 the 25-token
                // one to match PurchaseCallback.
                offerings.main?.products?.getOrNull(productCount)?.let { productId = it.qonversionID }
            }

            override fun onError(error: QonversionError) {
                // An offerings error only shows a toast, and productId stays "".
                Toast.makeText(this@MissouriShowMeCash, error.description, Toast.LENGTH_LONG).show()
            }
        })

        // Purchase the product and handle the result in PurchaseCallback
        Qonversion.purchase(this, productId!!, PurchaseCallback(productCount,this, activity))
    }


    // Apps callback for purchases made
    private class PurchaseCallback(private val productCount: Int, private val activity: MissouriShowMeCash, private val owner: MissouriShowMeCash) : QonversionPermissionsCallback {

        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(purchases: MutableMap<String, QPermission>) {
            // Both activity and owner refer to the same screen. Indexes other than 0 or 1 add no
            // tokens.
            if (productCount == 0){
                Toast.makeText(activity,owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner,10)
            }
            if (productCount == 1){
                Toast.makeText(activity,owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner,25)
            }
        }
  }

    // Buy 10 token button
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    // Buy 25 token button
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * This runs on every start, so the prompt reappears each time while the stored countdown is
     * below zero.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", 0).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Check if adReviewCount is negative
        if (adReviewCount < 0) {
            // Execute review prompt
            ReviewPrompt(this).show()
        }
        // Use spinner with OnItemSelectedListener
        var spinner: Spinner = findViewById(R.id.spinner)
        // The listener is set after onCreate has already selected defaultSelection. The helper
        // receives the chosen position and this screen's index.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Launch activity
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }
            // Override the nothing selected
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // Putting extras for the subject and text into the sendIntent
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The Play Store link uses packageName, so it always targets the running app.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n"
                + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // Packages of the apps passed to the share chooser
        val validPackages = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
                "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
                "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
                "org.telegram.messenger", "com.google.android.gm")
        // Chooser intent built from the sendIntent and the packages above
        val chooserIntent = ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), validPackages)
        // launching the chooser
        startActivity(chooserIntent)
    }

    companion object {
        /**
         * This is the lotto_choices index selected on this screen and passed to LotteryHelper.
         */
        const val defaultSelection =112
        const val defaultCount = 0
        private val layoutId = R.layout.missourishowmecash

        // This function have parameter of activity and amount to add the token count to the activity when having AddTokens
        fun addTokens(activity: MissouriShowMeCash, amount: Int) {
            // Setting up the shared preferenced variables, similar to the ones above
            val tokenCounter = activity.getSharedPreferences("tokenCount", 0)
            val editor = tokenCounter.edit()
            // This updates the live instance's count and overwrites INT_KEY with it. tokenText is
            // lateinit, so onCreate must have finished first.
            activity.tokens += amount
            // Adding the token text the amount of tokens
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            // placing back into SharedPreference with key INT_KEY and value activity.tokens
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }
}
