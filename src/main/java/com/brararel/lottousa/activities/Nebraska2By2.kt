/*
 * Runs one lottery screen: a play button spends one token to start timed draws on two ball views,
 * and tokens are added back through rewarded ads or in-app purchases. The balance lives in the
 * tokenBalance field, is shown in tokenText, and is stored under INT_KEY in the tokenCount
 * preferences; every change updates all three together. A review countdown is stored under
 * AD_REVIEW_KEY and checked in onStart. Rewarded ads cycle through loadRewardedAd and the
 * full-screen callback, which turn the reward button on and off. A spinner switches to other
 * lottery screens, and a share button opens a chooser.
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
import androidx.core.text.parseAsHtml
import app.ball.TwoBallSet
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LottoTokenBonusListener
import app.tokens.Nebraska2By2ProductCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class Nebraska2By2 : AppCompatActivity() {

    /**
     * Public plain field so code outside the class can read and change it; whoever changes it must
     * also refresh tokenText and store INT_KEY, as addTokens and playButtonPressed do.
     */
    @JvmField var tokenBalance = 0  // Token balance
    /**
     * In-memory copy of AD_REVIEW_KEY, read only in onCreate; starting from the default 11, the
     * twelfth play press takes it to -1 and the next onStart shows the review prompt.
     */
    private var adReviewCounter = 0

    private val layoutId = R.layout.nebraska2by2
    /**
     * Position of this screen in the lotto_choices spinner; onCreate selects it and the item
     * listener passes it on with the picked position.
     */
    private val spinnerSelection = 122
    /**
     * Lets the anonymous spinner listener in onStart pass this activity without a qualified this.
     */
    private val self: Nebraska2By2 = this
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed ad load so the next onStart retries once; onStart clears it before retrying.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Assigned in onCreate; addTokens and onStart write to it, so neither may run before onCreate
     * has finished.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton : Button
    private lateinit var ball01 : TextView
    private lateinit var ball02 : TextView

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    companion object {
        const val DEFAULT_INDEX = 0

        // Add tokens to the balance
        fun addTokens(activity: Nebraska2By2, amount: Int) {
            val sharedPreferences = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()

            // Field, label and stored value change together; for example a balance of 4 plus 25
            // becomes 29 both on screen and under INT_KEY. apply writes to disk in the background.
            activity.tokenBalance += amount
            activity.tokenText.text =
                String.format(activity.getString(R.string.token_string), activity.tokenBalance)
            editor.putInt("INT_KEY", activity.tokenBalance)
            editor.apply()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // One player is reused for every play press and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById((R.id.Ball01))
        ball02 = findViewById((R.id.Ball02))

        // Initialize the ads SDK
        MobileAds.initialize(this)
        // The reward button keeps its layout state until this load's callback enables or disables
        // it.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)

        // Create an ArrayAdapter using the string array and the spinner_list layout
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(R.layout.spinner_list)
        // Apply the adapter to the spinner
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Both lottery activities use the tokenCount file with the same keys, so the balance is
        // shared between these screens.
        tokenBalance = sharedPreferences.getInt("INT_KEY", 0)
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        // Show the token balance
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenBalance)
    }

    // Play button pressed handler
    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // With no tokens, a toast is shown and nothing is spent; the review countdown below runs
        // either way.
        if (tokenBalance > 0) {
            mediaPlayer.start()

            // Create ball sets with increasing delays for timed animations
            val timedBalls1 = TwoBallSet(ball01, ball02, 50)
            // copy keeps the same two ball views and changes only the delay, so all ten sets act
            // on ball01 and ball02, at delays from 50 to 1600 ms.
            val timedBalls2 = timedBalls1.copy(delayMillis = 100)
            val timedBalls3 = timedBalls1.copy(delayMillis = 150)
            val timedBalls4 = timedBalls1.copy(delayMillis = 200)
            val timedBalls5 = timedBalls1.copy(delayMillis = 300)
            val timedBalls6 = timedBalls1.copy(delayMillis = 400)
            val timedBalls7 = timedBalls1.copy(delayMillis = 500)
            val timedBalls8 = timedBalls1.copy(delayMillis = 800)
            val timedBalls9 = timedBalls1.copy(delayMillis = 1100)
            val timedBalls10 = timedBalls1.copy(delayMillis = 1600)

            timedBalls1.scheduleDraws()
            timedBalls2.scheduleDraws()
            timedBalls3.scheduleDraws()
            timedBalls4.scheduleDraws()
            timedBalls5.scheduleDraws()
            timedBalls6.scheduleDraws()
            timedBalls7.scheduleDraws()
            timedBalls8.scheduleDraws()
            timedBalls9.scheduleDraws()
            timedBalls10.scheduleDraws()

            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // One token per play, e.g. 3 becomes 2; the new value is shown and stored at once so
            // other screens reading INT_KEY see it.
            --tokenBalance
            tokenText.text = String.format(getString(R.string.token_string), tokenBalance)
            editor.putInt("INT_KEY", tokenBalance)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Count down towards the review prompt
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // Lowered on every press, with or without a token, and stored; the prompt itself is only
        // checked in onStart.
        --adReviewCounter
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    // Reward button pressed handler
    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // With a loaded ad it is shown with this activity and the count 2; without one, a new load
        // is started instead.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LottoTokenBonusListener(this, 2))
        }
        else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // On failure the button is disabled and a new load waits for the next start. Only a
                // successful load enables the button again.
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                // A loaded ad enables the button and gets the full-screen callback, which clears
                // the ad when shown and loads a fresh one afterwards.
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(Nebraska2By2FullScreenCallback(this@Nebraska2By2))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class Nebraska2By2FullScreenCallback(private val activity: Nebraska2By2) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // Starts loading the next ad at once; the button comes back on only when onAdLoaded
            // runs.
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the spent ad means a later press finds null and starts a load instead of
            // showing the same ad again.
            activity.rewardedAd = null
        }
    }

    fun buyTokens(index: Int) {
        // The holder is handed to the product callback with index and this, and purchase then
        // reads id.element for the product id.
        val id = Ref.ObjectRef<String?>()
        id.element = ""
        // Get products
        Qonversion.offerings(Nebraska2By2ProductCallback(id, index, this))
        // Purchase solution
        Qonversion.purchase(this, id.element!!, Nebraska2By2.PurchaseCallback(index, this, this))
    }

    // Button click handler for buying 10 tokens
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        // Index 0 is credited with 10 tokens in PurchaseCallback.
        buyTokens(DEFAULT_INDEX)
    }

    // Button click handler for buying 25 tokens
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        // Index 1 is credited with 25 tokens in PurchaseCallback.
        buyTokens(1)
    }

    /**
     * buyTokens passes the same activity as both activity and target: the first is the toast
     * context and the second receives the tokens.
     */
    class PurchaseCallback(private val index: Int, private val activity: Nebraska2By2,
                           private val target: Nebraska2By2) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Handle successful purchase
            if (index == 0) {
                Toast.makeText(activity, target.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(target, 10)
            }
            if (index == 1) {
                Toast.makeText(activity, target.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(target, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // Handle purchase error
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }


    override fun onStart() {
        super.onStart()
        // Rereads the stored balance, with the current field as the fallback, so tokens stored by
        // another screen appear on return.
        tokenBalance = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenBalance)
        tokenText.text = String.format(getString(R.string.token_string), tokenBalance)
        // Retries at most once per start after a failed load.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Ask for a review once the countdown has run out
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }
        // Find spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Set the onItemSelectedListener
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long
            ) {
                // Launch the selected activity using the LotteryHelper
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player before the activity itself is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }


    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View){
        val appPackageName = packageName // getPackageName() from Context or Activity object
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The text is a newline, the share message, a blank line and the store link ending in
            // this app's package name, all run through parseAsHtml.
            putExtra(Intent.EXTRA_TEXT, (("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=") +
                    appPackageName).parseAsHtml())
        }

        // Preferred order of share targets by package name
        val appOrder = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger",
            "com.google.android.gm")

        // Start the share chooser
        startActivity(ShareChooserFactory.createChooser(packageManager, shareIntent,
            getString(R.string.share_app_button_string), appOrder))

    }


}
