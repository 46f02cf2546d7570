/*
 * Runs the Pick 3 screen. A play press spends one token, plays a sound and hands ten copies of a
 * three-ball set to AnimatorComposerPick3. Tokens are earned through rewarded ads or bought in two
 * sizes. The balance is kept in the tokens field and in the "tokenCount" preferences under
 * "INT_KEY", the same name and key MissouriLuckyForLife uses, so both screens draw on one balance.
 * onCreate assigns the views, the player and both stored counters, and every other method depends
 * on that.
 */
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
import androidx.appcompat.app.AppCompatActivity
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import app.tokens.MissouriPick3ProductCallback
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class MissouriPick3 : AppCompatActivity() {
    private lateinit var rewardButton: Button
    val layoutId = R.layout.missouripick3
    /**
     * Spinner position selected at creation and passed to LotteryHelper with each later selection.
     */
    val defaultSelection = 116
    lateinit var mediaPlayer: MediaPlayer
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    private lateinit var tokenText: TextView
    /**
     * In-memory copy of the shared balance; JvmField makes it a plain field.
     */
    @JvmField var tokens: Int = initialValue
    /**
     * Play-press countdown toward the review prompt, loaded in onCreate.
     */
    var adReviewCount: Int = initialValue
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed ad load so that onStart retries it once.
     */
    private var adLoadFailed = false
    /**
     * Needed inside the spinner listener, where this means the listener.
     */
    val activity: MissouriPick3 = this

    companion object {
        private const val initialValue = 0

        /**
         * Shared by the ad reward and the purchase callback: it raises the field, redraws the
         * label and stores the sum. Example: 0 tokens plus a 25-token purchase gives 25.
         */
        fun addTokens(missouriPick3: MissouriPick3, amount: Int) {
            val sharedPref = missouriPick3.getSharedPreferences(
                "tokenCount", Context.MODE_PRIVATE
            )
            with (sharedPref.edit()) {
                missouriPick3.tokens += amount
                missouriPick3.getTokenText().text = missouriPick3.getString(R.string.token_string).format(
                    missouriPick3.tokens)
                putInt("INT_KEY", missouriPick3.tokens)
                apply()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the view lookups below.
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Set up reward button
        rewardButton = findViewById(R.id.rewardButton)

        // Initialize the MediaPlayer with the sound resource
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        // Initialize the TextViews
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        // Initialize AdMob
        MobileAds.initialize(this)
        // rewardButton is already assigned here, which the load callbacks rely on when they toggle
        // it.
        loadRewardedAd()
        // Set up spinner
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
        // Set before the listener is attached in onStart.
        spinner.setSelection(defaultSelection)

        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", initialValue)
        // Starts at 11 when nothing is stored: twelve play presses take it to -1, and the prompt
        // appears on the following start.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        // Assigned before getTokenText is used on the next line, because an unset lateinit throws.
        tokenText = findViewById(R.id.token_text)
        getTokenText().text = getString(R.string.token_string).format(tokens)
    }
    /**
     * Needs at least one token to animate and spend. Without a token, it only shows a toast.
     * Either way the review countdown is lowered and stored.
     */
    fun playButtonPressed(view: View) {
        if(tokens > 0){
            mediaPlayer.start()
            // Launch the animation
            val animSet = BallSet3Sep (Ball01, Ball02, Ball03, 50)

            // The base set uses 50, and the copies change only time: 100, 150, 200 and 300 here,
            // then 400, 500, 800, 1100 and 1600 in the second call.
            AnimatorComposerPick3.animate(
                animSet,
                animSet.copy(time = 100),
                animSet.copy(time = 150),
                animSet.copy(time = 200),
                animSet.copy(time = 300)
            )
            AnimatorComposerPick3.animate(
                animSet.copy(time = 400),
                animSet.copy(time = 500),
                animSet.copy(time = 800),
                animSet.copy(time = 1100),
                animSet.copy(time = 1600)
            )

            // Spend one token
            val sharedPref = getSharedPreferences(
                "tokenCount", MODE_PRIVATE
            )
            with (sharedPref.edit()) {
                // Only reached with tokens above zero, so a balance of 1 ends at 0 and never goes
                // negative here.
                tokens -= 1
                getTokenText().text = getString(R.string.token_string).format(tokens)
                putInt("INT_KEY", tokens)
                apply()
            }
        } else {
            // Display a toast
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val sharedPref3 = getSharedPreferences(
            "tokenCount", MODE_PRIVATE
        )
        // Applies on every press, including presses with no tokens.
        with (sharedPref3.edit()) {
            // This would eventually open the review prompt onStart
            adReviewCount -= 1
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }
    /**
     * Shows the loaded ad and credits rewardItem.amount through addTokens; without an ad, the
     * press only requests a new load.
     */
    fun rewardButtonPressed(view: View) {
        val ad = rewardedAd
        if (ad != null) {
            ad.show(this) { rewardItem -> addTokens(this, rewardItem.amount) }
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build()

        RewardedAd.load(this,adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Retries on the next start, so loading repeats on each start until an ad arrives.
                rewardedAd = null
                getRewardButton().isEnabled = false
                adLoadFailed = true
            }

            // Stores the ad and enables the button. The attached callbacks disable the button and
            // reload after the ad is dismissed or fails to show.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@MissouriPick3.rewardedAd = rewardedAd
                getRewardButton().isEnabled = true
                this@MissouriPick3.rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when the ad is dismissed.
                        getRewardButton().isEnabled = false
                        loadRewardedAd()
                    }
                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        getRewardButton().isEnabled = false
                        loadRewardedAd()
                    }
                    override fun onAdShowedFullScreenContent() {
                        // Prevents the same ad from being shown twice; until the next load
                        // completes, a press only loads.
                        this@MissouriPick3.rewardedAd = null
                    }
                    override fun onAdImpression() {
                        // Called when an impression is recorded for an ad.
                    }
                    override fun onAdClicked() {
                        // Called when a click is recorded for an ad.
                    }
                }
            }
        })
    }

    // Function to purchase tokens
    private fun purchaseTokens(amount: Int) {
        // amount is the option index 0 or 1 from the buy buttons; MissouriPick3PurchaseCallback
        // maps it to 10 or 25 tokens. The holder is given to the offerings callback, and purchase
        // reads its element immediately afterward.
        var productIdObject = Ref.ObjectRef<String>()
        productIdObject.element = ""
        Qonversion.offerings(MissouriPick3ProductCallback(productIdObject, amount, this))
        Qonversion.purchase(
            this,
            productIdObject.element!!,
            MissouriPick3PurchaseCallback(
                amount,
                this,
                this
            )
        )
    }


    /**
     * Option 0 for the 10-token button; the 25-token button below sends option 1.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the shared balance on each start, keeping the current field as the fallback, so
        // purchases or plays on another screen appear here.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // Retries the ad load once per start after a recorded failure.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // The field is only decremented in this class, so after it drops below zero the prompt
        // shows on every start of this instance.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        // Set up a listener for spinner item selection
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Gives LotteryHelper the chosen position, defaultSelection and this activity;
                    // the listener is reassigned on each start.
                    LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    // Another interface callback
                }
            }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        val appPackageName = packageName
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            val body = getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id="
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The leading "\n" makes the first line blank, and trimIndent removes it, so the text
            // begins with share_message, then a blank line, then the store URL ending in
            // packageName.
            putExtra(Intent.EXTRA_TEXT, ("\n$body"+appPackageName).trimIndent())

            type = "text/plain"
        }
        // Passed with the PackageManager and the send intent to ShareChooserFactory; its result is
        // started as is.
        val packageList = listOf(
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
        )
        val chooserResultIntent = ShareChooserFactory.createChooser(this.packageManager, sendIntent, getString(R.string.share_app_button_string), packageList)
        startActivity(chooserResultIntent)
    }

    /**
     * Used by addTokens and the ad callbacks; both accessors throw before onCreate sets their
     * lateinit views.
     */
    fun getTokenText(): TextView {
        return tokenText
    }

    fun getRewardButton(): Button {
        return rewardButton
    }
}
