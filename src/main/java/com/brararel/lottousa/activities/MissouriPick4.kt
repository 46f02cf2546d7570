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
import app.animation.AnimationRunner
import app.ball.BallSet4
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import app.tokens.TokenAwardCallbackTwo
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MissouriPick4 : AppCompatActivity() {

    // Declare variables
    lateinit var tokenText: TextView
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button
    @JvmField var tokens = defaultCount
    private val activity = this@MissouriPick4
    private var adReviewCount: Int = 0
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // lock the screen to not rotate
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        // Find the reward button's ID and declaring it to be rewardButton
        rewardButton = findViewById(R.id.rewardButton)
        // Get a reference to the MediaPlayer object.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        // Get references to the  balls in the layout.
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        // Initialize the ads SDK.
        MobileAds.initialize(this)
        // Load the rewarded ad.
        loadRewardedAd()
        // Create a spinner variable then display the xml File
        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // The adapter must be in place before setSelection. defaultSelection must be a valid
            // index into lotto_choices.
            spinner.adapter = adapter
        }
        // Set the spinner position
        spinner.setSelection(defaultSelection)

        // Both Missouri screens use this same "tokenCount" file and the same keys, so they share
        // one token balance and one review countdown. Mode 0 is MODE_PRIVATE. A missing INT_KEY
        // starts the balance at 0.
        val tokenCounter = getSharedPreferences("tokenCount", 0)
        tokens  = tokenCounter.getInt("INT_KEY", 0)
        // The default of 11 means the twelfth press of Play takes the count from 0 to -1. After
        // that, onStart shows the review prompt.
        adReviewCount = tokenCounter.getInt("AD_REVIEW_KEY", 11)
        // setting the token text
        tokenText = findViewById(R.id.token_text)
        // tokenText is assigned only here, at the end of onCreate, and addTokens writes to it.
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // Play button is pressed
    fun playButtonPressed(view: View) {
        // check if any tokens are obtained
        if (tokens > 0) {
            // Play the success sound.
            mediaPlayer.start()
            // Animate the four balls inside the lottery machine/balls
            BallSet4(
                ball01,
                ball02,
                ball03,
                ball04,
                50
            ).apply {
                // Launch them via the AnimationRunner.animate method
                AnimationRunner.animate(this,
                    copy(time = 100),
                    copy(time = 150),
                    copy(time = 200),
                    copy(time = 300),
                )
                // copy() keeps the same four views and changes only the delay. The first call runs
                // the base set (50) plus 100 to 300, and this call runs 400 to 1600, which is ten
                // runs in all.
                AnimationRunner.animate(
                    copy(time = 400),
                    copy(time = 500),
                    copy(time = 800),
                    copy(time = 1100),
                    copy(time = 1600),
                )
            }
            // Reduce the tokens by 1, display the token count and save it
            val tokenCounter = getSharedPreferences("tokenCount", 0)
            val editor = tokenCounter.edit()
            // This is only reached when tokens > 0, so Play never takes the balance below zero.
            // apply() writes the new value to disk asynchronously.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()

        } else {
            // no tokens are obtained display this toast message
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Create sharedPreference variable tokenCounter from the preference file tokenCount
        val tokenCounter = getSharedPreferences("tokenCount", 0)
        // Remove one count from adReviewCount
        val editor = tokenCounter.edit()
        // This counts down on every press, with or without tokens, so the countdown moves even
        // when Play only shows the toast.
        adReviewCount = adReviewCount - 1
        // Use putInt with key AD_REVIEW_KEY to save adReviewCount
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * With no loaded ad, a press only starts another load. The button is enabled again once an ad
     * arrives.
     */
    fun rewardButtonPressed(view: View) {
        // check if a rewarded ad is loaded
        if (rewardedAd != null) {
            // Show the rewarded ad with the reward callback
            rewardedAd?.show(this, TokenAwardCallbackTwo(this, 2))
        } else {
            // otherwise, load the rewarded ad again
            loadRewardedAd()
        }
    }

    // This function load the reward ad into the app
    fun loadRewardedAd() {
        // setting up the adRequest variable
        val adRequestBuilder = AdRequest.Builder()
        val adRequest = adRequestBuilder.build()
        // loading the reward add with the parameter of activity, para 2 adUnitId, para 3 adRequest, para 4 callback of object and onAdLoaded
        RewardedAd.load(this, adUnitId, adRequest, object: RewardedAdLoadCallback() {
            // On failure the button is disabled and a new load waits for the next start of the
            // screen, so loading repeats on each start until one succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Handle the error. Set the rewardedAd variable to null, disable the rewardButton
                rewardedAd = null
                rewardButton.isEnabled = false
                // Try loading the ad again on the next start
                adLoadFailed = true
            }

            // The reward button is enabled only while rewardedAd holds a loaded ad. The screen
            // callback is attached as soon as the ad arrives.
            override fun onAdLoaded(ad: RewardedAd) {
                // Set rewardedAd to the ad
                rewardedAd = ad
                // activate the rewardButtonButton
                rewardButton.isEnabled = true
                // Creating the adsCallback
                rewardedAd?.setFullScreenContentCallback(MissouriPick4Callback(activity))
                }
            })
    }

    // This function uses an index parameter for the product obtained via clicks on the buy 10 or 25 tokens
    private fun purchaseTokens(productCount: Int) {
        // Identifier of the product to buy, filled in from the offerings
        var productId: String? = ""
        // Look up the product identifier in the offerings
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                // getOrNull gives null for a missing offering, product list or index, and
                // productId then stays the empty string. PurchaseCallback grants 10 tokens for
                // index 0 and 25 for index 1, so the products must be in that order.
                offerings.main?.products?.getOrNull(productCount)?.let { productId = it.qonversionID }
            }

            override fun onError(error: QonversionError) {
                // An offerings error only produces a toast, and productId keeps its empty value.
                Toast.makeText(this@MissouriPick4, error.description, Toast.LENGTH_LONG).show()
            }
        })

        // Purchase the product and handle the result in PurchaseCallback
        Qonversion.purchase(this, productId!!, PurchaseCallback(productCount,this, activity))
    }

    // Apps callback for purchases made
    private class PurchaseCallback(private val productCount: Int, private val activity: MissouriPick4, private val owner: MissouriPick4) : QonversionPermissionsCallback {
        // Show the Qonversion error message
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
        // Add the bought missouri pick four tokens to the app
        override fun onSuccess(purchases: MutableMap<String, QPermission>) {
            // activity and owner are the same screen instance, passed in as this and activity. Any
            // productCount other than 0 or 1 grants nothing.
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
     * This check runs on every start, so the prompt appears each time while the stored count stays
     * negative.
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
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is attached here, after the selection made in onCreate. The helper gets
        // both the chosen position and this screen's own index.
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

    // sharing
    fun shareAppLink(view: View) {
        // Setting up the intent
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // Putting extras for the subject and text into the sendIntent
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The store link is built from packageName, so it points at the running app's own listing.
        sendIntent.putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n"
                + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // Packages of the apps passed to the share chooser
        val validPackages = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
                "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
                "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
                "org.telegram.messenger", "com.google.android.gm")
        // Chooser intent built from the sendIntent and the packages above
        val chooserIntent = ShareChooserFactory.createChooser(packageManager, sendIntent,
                getString(R.string.share_app_button_string), validPackages)
        // launching the chooser
        startActivity(chooserIntent)
    }

    companion object {
        /**
         * This is the lotto_choices index selected on this screen. It is also passed to
         * LotteryHelper.
         */
        const val defaultSelection = 115
        const val defaultCount = 0
        private val layoutId = R.layout.missouripick4
        // This function have parameter of activity and amount to add the token count to the activity when having AddTokens
        fun addTokens(activity: MissouriPick4, amount: Int) {
            // Setting up the shared preferenced variables, similar to the ones above
            val tokenCounter = activity.getSharedPreferences("tokenCount", 0)
            val editor = tokenCounter.edit()
            // This adds to the live instance's count and overwrites INT_KEY with that value.
            // tokenText is lateinit, so this must not run before onCreate has assigned it.
            activity.tokens = activity.tokens + amount
            // Adding the token text the amount of tokens
           activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            // placing back into SharedPreference with key INT_KEY and value activity.tokens
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    class MissouriPick4Callback(private val activity: MissouriPick4) : FullScreenContentCallback() {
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
