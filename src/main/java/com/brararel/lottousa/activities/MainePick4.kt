/*
 * Drives a four-ball draw screen: each play press with a stored token plays a sound, animates ten
 * timed sets of the four views and spends the token. Tokens and a review countdown share the
 * private "tokenCount" preferences file, keys INT_KEY and AD_REVIEW_KEY, which onCreate reads and
 * onStart rereads for tokens. Rewarded ads cycle through loadRewardedAd, onAdLoaded enabling
 * rewardButton, show on a press, and MainePick4Callback reloading afterwards. Qonversion purchases
 * finish in PurchaseResultCallback, which adds 10 or 25 tokens through the companion addTokens.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import app.animation.AnimationRunner
import app.ball.BallSet4
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MaineProductIdCallback2
import app.tokens.TokenBonusListener
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

@Suppress("DEPRECATION")
class MainePick4 : AppCompatActivity() {
    //Properties
    @JvmField var tokenCount = DEFAULT_VALUE

    /**
     * Refers to this activity; the spinner listener passes it to LotteryHelper.
     */
    @SuppressLint("StaticFieldLeak")
    private val self = this
    /**
     * Lowered on every play press, even without tokens; a value below zero makes onStart show the
     * review prompt.
     */
    var adReviewCounter = DEFAULT_VALUE
    /**
     * Non-null only between a successful load and the moment the ad shows.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that onStart retries it once.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Position chosen on creation, also sent to LotteryHelper on each selection.
     */
    private val spinnerDefaultSelection = 87
    private val layoutId = R.layout.mainepick4

    //Binding views
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button


    //Creating the Activity
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        //Binding the views
        rewardButton = findViewById(R.id.rewardButton)
        // Paired with release in onDestroy.
        mediaPlayer = MediaPlayer.create(this@MainePick4, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)

        //Initializing the AdMob reward ad
        MobileAds.initialize(this)
        // The load callbacks change rewardButton, which is why it is bound first.
        loadRewardedAd()

        //Building the spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // No listener is attached yet; onStart adds it.
        spinner.setSelection(spinnerDefaultSelection)

        //Getting tokenCount from SharedPreferences
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Defaults are 0 tokens and a review countdown of 11, so twelve presses on a fresh install
        // bring the countdown to -1.
        tokenCount = sharedPref.getInt("INT_KEY", 0)
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    /**
     * A press with tokens spends one, and a press without tokens shows a toast; either way the
     * review countdown drops by one and is saved.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            //Animating the balls with increasing delays, in two groups of five
            val ballSet = BallSet4(ball01, ball02, ball03, ball04, 50)
            // Each copy keeps the four views and changes only time, giving ten sets timed from 50
            // to 1600.
            AnimationRunner.animate(ballSet, ballSet.copy(time = 100), ballSet.copy(time = 150),
                ballSet.copy(time = 200), ballSet.copy(time = 300))
            AnimationRunner.animate(ballSet.copy(time = 400), ballSet.copy(time = 500), ballSet.copy(time = 800),
                ballSet.copy(time = 1100), ballSet.copy(time = 1600))
            @Suppress("NAME_SHADOWING") val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Decrementing before formatting keeps the label and INT_KEY equal; for example, 1
            // token becomes 0 in both, and the guard above stops further spending.
            tokenText.text = getString(R.string.token_string).format(--tokenCount)
            sharedPref.putInt("INT_KEY", tokenCount)
            sharedPref.apply()
        } else {
            Toast.makeText(this@MainePick4, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // From the default of 11, the twelfth press stores -1 here.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCounter--
        sharedPref.putInt("AD_REVIEW_KEY", adReviewCounter)
        sharedPref.apply()
    }

    /**
     * Without a loaded ad, the press only requests one; once an ad has shown, rewardedAd is null
     * until the next load succeeds.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusListener(this, 2))
        } else loadRewardedAd()
    }

    /**
     * Outcomes come back asynchronously: success stores the ad and enables the button, and failure
     * clears it and sets adLoadFailed.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the button stays disabled and the next start of the screen loads again.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAds: RewardedAd) {
                rewardedAd = rewardedAds
                rewardButton.isEnabled = true
                // Makes dismissal or a failed show trigger the next load.
                rewardedAd?.setFullScreenContentCallback(MainePick4Callback(this@MainePick4))
            }
        })
    }

    /**
     * Buys pack 0 or 1: the empty Ref goes to MaineProductIdCallback2 with the index and this
     * activity, purchase reads productId.element, and PurchaseResultCallback receives the same
     * index.
     */
    @SuppressLint("StringFormatInvalid")
    fun purchaseTokens(productIndex: Int) {
        // Holds the product id filled in by the offerings lookup
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(MaineProductIdCallback2(productId, productIndex, this))
        @Suppress("UNCHECKED_CAST") Qonversion.purchase(this@MainePick4, productId.element!!,
            PurchaseResultCallback(productIndex, this, this))
    }

    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Keeps the current count if the key is missing; this picks up token changes made by other
        // screens sharing the file.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // The flag is cleared before the retry, so a new failure sets it again for the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown is not reread here, so only presses on this instance and the value loaded
        // in onCreate count.
        if (adReviewCounter < 0) {
            ReviewPrompt(this@MainePick4).show()
        }
        // Set again on each start; a selection passes its position, this screen's default position
        // and this activity to LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, spinnerDefaultSelection, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(@Suppress("UNUSED_PARAMETER") view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // A store link is built from packageName under the share message, and the app name goes in
        // the subject.
        val shareMessage = "\n" + getString(R.string.share_message) + "\n\n" +
            "https://play.google.com/store/apps/details?id=" + packageName
        // trimIndent removes the blank first line left by the leading newline.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        //Chat and social application packages handed to the share chooser
        val excludedComponentNames = listOf(*arrayOf(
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
        ))

        // The chooser title comes from share_app_button_string, and the package list above is
        // passed as the last argument.
        startActivity(ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string),
            excludedComponentNames))
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Adds to tokenCount, refreshes tokenText and saves INT_KEY in one step; for example, 2
         * tokens plus a 25 pack gives 27. It needs an activity whose onCreate has bound tokenText.
         */
        fun addTokens(activity: MainePick4, tokensToAdd: Int) {
            val addTokens = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            activity.tokenCount += tokensToAdd
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokenCount)
            addTokens.putInt("INT_KEY",
                activity.tokenCount)
            addTokens.apply()
        }
    }

    /**
     * Index 0 credits 10 tokens and index 1 credits 25; other indexes credit nothing and show no
     * toast. The permissions map goes unused.
     */
    @SuppressLint("StringFormatInvalid")
    class PurchaseResultCallback(private val productIndex: Int, private val context: Context, private val activity: MainePick4) :
        QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)

            }
            if (productIndex == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        /**
         * On error only the description is shown, and the token count stays as it was.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The button stays disabled from dismissal or a failed show until onAdLoaded enables it again.
     */
    class MainePick4Callback(private val activity: MainePick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Dropping the reference once the ad is visible means the next reward press requests a
         * fresh ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
