/*
 * Runs a six-ball lottery screen: a play button spends one token and schedules timed draws on six
 * ball views, while rewarded ads and in-app purchases add tokens. The balance is kept in
 * tokenBalance, shown in tokenText and stored under INT_KEY in the tokenCount preferences, and
 * each change updates all three. A review countdown under AD_REVIEW_KEY is lowered on every play
 * press and checked in onStart. loadRewardedAd and the full-screen callback keep the reward button
 * enabled only while an ad is loaded. A spinner leads to other lottery screens, and a share button
 * opens a chooser with a store link.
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
import app.ball.LuckyForLifeBalls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NebraskaProductCallback
import app.tokens.TokenBonusTask3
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

class NebraskaLuckyForLife : AppCompatActivity() {
    /**
     * Public plain field so outside code can change it; any change must also update tokenText and
     * INT_KEY to keep the three in step.
     */
    @JvmField var tokenBalance = 0  // Token balance
    /**
     * Copy of AD_REVIEW_KEY loaded in onCreate; from the default 11, twelve play presses bring it
     * to -1, and the following onStart shows the review prompt.
     */
    private var adReviewCounter = 0

    private val layoutId = R.layout.nebraskaluckyforlife
    /**
     * This screen's index in lotto_choices; onCreate selects it, and the spinner listener sends it
     * along with whichever position is picked.
     */
    private val spinnerSelection = 123
    /**
     * Gives the anonymous spinner listener in onStart a plain reference to this activity.
     */
    private val self: NebraskaLuckyForLife = this
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that the next onStart clears it and tries once more.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Set in onCreate; addTokens and onStart both write to it and so depend on onCreate having
     * run.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton : Button
    private lateinit var ball01 : TextView
    private lateinit var ball02 : TextView
    private lateinit var ball03 : TextView
    private lateinit var ball04 : TextView
    private lateinit var ball05 : TextView
    private lateinit var ball06 : TextView

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"

    companion object {
        const val DEFAULT_INDEX = 0

        // Add tokens to the balance
        fun addTokens(activity: NebraskaLuckyForLife, amount: Int) {
            val sharedPreferences = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()

            // The field, the label and INT_KEY are updated together; a balance of 0 plus 10
            // becomes 10 everywhere. apply commits asynchronously.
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
        // A single player serves every play press; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById((R.id.Ball01))
        ball02 = findViewById((R.id.Ball02))
        ball03 = findViewById((R.id.Ball03))
        ball04 = findViewById((R.id.Ball04))
        ball05 = findViewById((R.id.Ball05))
        ball06 = findViewById((R.id.Ball06))

        // Initialize the ads SDK
        MobileAds.initialize(this)
        // The reward button keeps its layout state until this first load reports back.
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
        // The tokenCount file and its keys are the same ones the two-ball screen uses, so both
        // screens share one balance.
        tokenBalance = sharedPreferences.getInt("INT_KEY", 0)
        // 11 is used when no countdown has been stored yet.
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        // Show the token balance
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenBalance)
    }

    // Play button pressed handler
    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // Without tokens a toast is shown and nothing is spent; the review countdown further down
        // still runs.
        if (tokenBalance > 0) {
            mediaPlayer.start()
            // Create ball sets with increasing delays for timed animations
            val timedBalls1 = LuckyForLifeBalls(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            val timedBalls2 = timedBalls1.copy(delay = 100)
            val timedBalls3 = timedBalls1.copy(delay = 150)
            val timedBalls4 = timedBalls1.copy(delay = 200)
            val timedBalls5 = timedBalls1.copy(delay = 300)
            val timedBalls6 = timedBalls1.copy(delay = 400)
            val timedBalls7 = timedBalls1.copy(delay = 500)
            val timedBalls8 = timedBalls1.copy(delay = 800)
            val timedBalls9 = timedBalls1.copy(delay = 1100)
            val timedBalls10 = timedBalls1.copy(delay = 1600)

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
            // Spends exactly one token, e.g. 5 becomes 4, and shows and stores the result right
            // away for other screens that read INT_KEY.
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
        // Decremented on every press, whether or not a token was spent, and stored at once; the
        // prompt check happens only in onStart.
        --adReviewCounter
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    // Reward button pressed handler
    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // A loaded ad is shown with this activity and 2; with no ad, the press starts a fresh load
        // instead.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusTask3(this, 2))
        }
        else {
            loadRewardedAd()
        }
    }
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // On failure the button is disabled and another load is requested on the next start. The
                // button is enabled again only on a successful load.
                rewardedAd = null
                // With no ad loaded there is nothing for the button to show, so it stays off until
                // onAdLoaded.
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                // Keeps the ad for rewardButtonPressed, enables the button and attaches the
                // callback that clears and reloads the ad around each showing.
                rewardedAd = ad
                rewardButton.isEnabled = true
                rewardedAd?.setFullScreenContentCallback(NebraskaLuckyForLifeFullScreenCallback(this@NebraskaLuckyForLife))
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NebraskaLuckyForLifeFullScreenCallback(private val activity: NebraskaLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            // Loads a replacement straight away; the button stays off until the new load succeeds.
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            // A failed showing is handled like a dismissal: button off and a new load started.
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the used ad makes a later press start a load rather than show the same ad
            // twice.
            activity.rewardedAd = null
        }
    }

    fun buyTokens(index: Int) {
        // The holder goes to the product callback together with index and this; purchase then
        // takes its product id from id.element.
        val id = Ref.ObjectRef<String?>()
        id.element = ""
        // Get products
        Qonversion.offerings(NebraskaProductCallback(id, index, this))
        // Purchase solution
        Qonversion.purchase(this, id.element!!, PurchaseCallback(index, this, this))
    }

    // Button click handler for buying 10 tokens
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        // Index 0 is credited with 10 tokens by PurchaseCallback.
        buyTokens(DEFAULT_INDEX)
    }

    // Button click handler for buying 25 tokens
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        // Index 1 is credited with 25 tokens by PurchaseCallback.
        buyTokens(1)
    }

    /**
     * buyTokens passes this activity as both activity and target: one is the toast context, the
     * other receives the tokens through addTokens.
     */
    class PurchaseCallback(private val index: Int, private val activity: NebraskaLuckyForLife,
                           private val target: NebraskaLuckyForLife) : QonversionPermissionsCallback {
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

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View){
        val appPackageName = packageName // getPackageName() from Context or Activity object
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The text combines a newline, the share message, a blank line and the store link
            // ending in this package name, and runs it through parseAsHtml.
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

    override fun onStart() {
        super.onStart()
        // Reloads the stored balance, using the current field as fallback, so purchases or plays
        // on another screen sharing tokenCount are reflected here.
        tokenBalance = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenBalance)
        tokenText.text = String.format(getString(R.string.token_string), tokenBalance)
        // At most one retry per start follows a failed ad load.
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
        // Releases the player's resources before the activity's own teardown.
        mediaPlayer.release()
        super.onDestroy()
    }
}
