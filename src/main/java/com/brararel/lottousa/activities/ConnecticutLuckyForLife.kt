/*
 * Runs one three-ball lottery screen, using a token balance shared through SharedPreferences with
 * ConnecticutLuckyForLife. A play spends one token, starts the success sound and passes ten copies
 * of a three-view ball set to AnimatorComposerPick3. Every play press also counts down a review
 * counter. A rewarded ad is loaded when the screen is created, and it is loaded again after it is
 * dismissed or fails to show. When a load fails, onStart retries it. Buying 10 or 25 tokens
 * through Qonversion credits the balance via addTokens.
 */
package com.brararel.lottousa.activities

import androidx.appcompat.app.AppCompatActivity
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
import app.tokens.ConnecticutOfferingCallback
import app.tokens.DisposeUtil
import app.tokens.TokenBonusTask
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

class ConnecticutLuckyForLife : AppCompatActivity() {
    /**
     * Lets the anonymous ad-load callback and spinner listener reach this activity, since `this`
     * inside them would be the anonymous object.
     */
    private val activity: ConnecticutLuckyForLife = this
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    @JvmField var tokens = ZERO
    /**
     * onStart shows the review prompt only after this drops below zero. From the stored default of
     * 11, that happens after the twelfth play press.
     */
    private var adReviewCount = ZERO
    private  var rewardedAd: RewardedAd? = null
    /**
     * Only a failed ad load sets this. onStart resets it before retrying, so there is one retry
     * for each return to the screen.
     */
    private var adLoadFailed = false
    private val layoutResId = R.layout.connecticutluckyforlife
    /**
     * Position of this game in lotto_choices. It is selected first and is compared against each
     * later selection by LotteryHelper.
     */
    private val defaultSelection = 20

    /**
     * Public lateinit because addTokens writes it. It must be assigned in onCreate before any call
     * to addTokens.
     */
    lateinit var tokenText: TextView
    /**
     * Public lateinit so the full-screen listener can disable it. It must be set before
     * loadRewardedAd runs.
     */
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06View: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        rewardButton = findViewById(R.id.rewardButton)
        // The player is released in onDestroy, so it must not be started after that.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)
        ball06View = findViewById(R.id.Ball06)

        //Initialize Admob
        MobileAds.initialize(this)
        // rewardButton is already assigned at this point. Both load callbacks toggle it, and
        // onAdLoaded enables it.
        loadRewardedAd()

        //Spinner
        val phoneSpinner = findViewById<Spinner>(R.id.spinner)
        val phoneAdapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,R.layout.spinner_list)
        phoneAdapter.setDropDownViewResource(R.layout.spinner_list)
        phoneSpinner.adapter = phoneAdapter
        // The selection listener is attached only in onStart, after this initial selection.
        phoneSpinner.setSelection(defaultSelection)

        //Shared Preferences
        val mySharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = mySharedPref.getInt("INT_KEY", ZERO)
        // A missing key starts the review countdown at 11.
        adReviewCount = mySharedPref.getInt("AD_REVIEW_KEY", 11)

        //textViewToken
        tokenText = findViewById(R.id.token_text)
        // token_string is a format pattern that takes the count, and it is reused wherever the
        // balance changes.
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        // At zero or below, only the toast appears. The review countdown below still drops by one.
        if (tokens > ZERO) {
            mediaPlayer.start()

            // The ten sets share the same six views and differ only in delay: 50, 100, 150, 200,
            // 300, 400, 500, 800, 1100 and 1600.
            val set1 = LuckyForLifeBalls(ball01View, ball02View,ball03View,ball04View,ball05View, ball06View, 50)
            val set2 = set1.copy(delay = 100)
            val set3 = set1.copy(delay = 150)
            val set4 = set1.copy(delay = 200)
            val set5 = set1.copy(delay = 300)
            val set6 = set1.copy(delay = 400)
            val set7 = set1.copy(delay = 500)
            val set8 = set1.copy(delay = 800)
            val set9 = set1.copy(delay = 1100)
            val set10 = set1.copy(delay = 1600)

            DisposeUtil.releaseAll(set1, set2, set3, set4, set5)
            DisposeUtil.releaseAll(set6, set7, set8, set9, set10)

            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The field changes first, so the label and the preference both get the new value. For
            // example, 5 becomes 4 in both. apply() saves asynchronously.
            tokens -= 1 //Decrement

            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
        else {

            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        //Shared Preferences
        val myNumberPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = myNumberPref.edit()
        // This runs on every press, including presses that spend no token.
        adReviewCount -= 1 // decrement
        editor.putInt("AD_REVIEW_KEY", adReviewCount) // save the new value
        editor.apply()
    }


    fun rewardButtonPressed(view: View) {
        // Reading the field once means the null check and show() use the same ad.
        val ad = rewardedAd
        if (ad != null) {
            ad.show(this, TokenBonusTask(activity, 0)
            )
        } else {
            // Without a loaded ad, the press only requests one. The button is enabled when the ad
            // arrives.
            loadRewardedAd()
        }
    }



    fun loadRewardedAd() {
        val rewardedAdLoadCallback: RewardedAdLoadCallback =
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Each newly loaded ad gets its own listener. The listener starts the next
                    // load once this ad is finished.
                    rewardedAd?.setFullScreenContentCallback(
                        ConnecticutLuckyForLifeListener(activity))
                }
                // A failed load clears the ad, disables the button and requests another ad at
                // the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // With no ad loaded, the button stays disabled until a later load succeeds.
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
            }

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, rewardedAdLoadCallback)
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ConnecticutLuckyForLifeListener(private val activity: ConnecticutLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Once the ad is showing, rewardedAd is null, so a second press loads a new ad instead
            // of reusing this one.
            activity.rewardedAd = null
        }
    }


    

    fun purchaseTokens(option: Int) {
        // A mutable holder that starts as an empty id and is handed to ConnecticutOfferingCallback
        // together with option.
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""

        Qonversion.offerings(ConnecticutOfferingCallback(productId,option, activity)
        )
        // The same option goes to PurchaseCallback: 0 grants 10 tokens and 1 grants 25 on success.
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(option, activity = activity, owner = activity)
        ) }

    override fun onStart() {
        super.onStart()
        // Re-reads the stored balance on every start so the label matches it, keeping the field as
        // the fallback.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }


        val phoneSpinner = findViewById<Spinner>(R.id.spinner)

        // A new listener replaces the old one on each start.
        phoneSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Empty
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selected position is handed to LotteryHelper together with this screen's
                // own position.
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }
        }
    }

    override fun onDestroy() {
        // Frees the sound player before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

   
    fun btnBuyClicked10(view: View) {
        // Option 0 is the 10-token purchase.
        purchaseTokens(0)
        
    }

    fun btnBuyClicked25(view: View) {
        // Option 1 is the 25-token purchase.
        purchaseTokens(1)
        
    }

    fun shareAppLink(view: View) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        // trimIndent drops the leading blank line, leaving the share message, a blank line, then
        // the store address with packageName appended.
        val shareBody = ("""
${getString(R.string.share_message)}

https://play.google.com/store/apps/details?id=""" + packageName).trimIndent()
        sharingIntent. putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)

        // Package names that ShareChooserFactory receives along with the send intent and chooser
        // title.
        val activities = listOf("com.whatsapp",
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
        val intent = ShareChooserFactory.createChooser(packageManager, sharingIntent, getString(R.string.share_app_button_string), activities)
        startActivity(intent)
    }

    companion object {
        private const val ZERO = 0

        @JvmStatic
        fun addTokens(owner: ConnecticutLuckyForLife, numberToAdd: Int) {
            // Adds any amount to the balance, updates the label and saves INT_KEY. For example, 3
            // plus 25 gives 28 everywhere. owner must have finished onCreate, because tokenText is
            // used.
            val sharedPref = owner.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            owner.tokens += numberToAdd

            owner.tokenText.text = owner.getString(R.string.token_string).format(owner.tokens)
            editor.putInt("INT_KEY", owner.tokens)
            editor.apply()
        }
    }

    /**
     * The activity passes itself as both activity and owner.
     */
    private class PurchaseCallback(val option: Int, val activity: ConnecticutLuckyForLife, private val owner: ConnecticutLuckyForLife) :
        QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Any option other than 0 or 1 shows nothing and adds no tokens.
            if (option == 0) {
                Toast.makeText(activity,  owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(owner,10)
            }
            if (option == 1) {
                Toast.makeText(activity,  owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(owner,25)
            }
        }

        override fun onError(error: QonversionError) {
            // On failure the balance stays unchanged and only the SDK's error description is
            // shown.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG)
                .show()
        }
    }
}
