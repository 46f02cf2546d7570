/*
 * A portrait game screen where pressing play spends one token and runs ten staggered five-ball
 * animations, while rewarded ads and two paid packs bought through Qonversion add tokens. The
 * balance and a review countdown are kept in the private preferences file "tokenCount" under
 * INT_KEY and AD_REVIEW_KEY. Fields hold the working copies: both are loaded in onCreate, the
 * balance is read again in onStart, and each change to either is written back. The rewarded ad
 * moves between loadRewardedAd, which stores it and enables the button, and the nested listener,
 * which drops it once shown and loads the next one on dismissal or show failure; a failed load is
 * retried on the next onStart. onStart also hooks up the game spinner and shows a review prompt
 * once the countdown drops below zero.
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
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallSet5Draw34
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper.launchLotteryActivity

class VirginiaCash5 : AppCompatActivity() {

    /**
     * Holds the zero default for the balance and addTokens, an extension on this screen that
     * Cash5PurchaseCallback reaches by import; addTokens needs onCreate to have set tokenText
     * first.
     */
    companion object LotteryLottoGame {
        const val ZERO = 0

        @SuppressLint("SetTextI18n")
        fun VirginiaCash5.addTokens(tokens: Int) {
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()

            // Builds on the in-memory tokenCount, which is read from preferences in onCreate and onStart.
            tokenCount += tokens
            // Example: a balance of 3 plus a 10-token pack shows 13 and saves 13 under INT_KEY.
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        }
    }

    //variables
    private val spinnerDefault = 207
    //activity
    private val activity = this
    //layouts
    private val layoutId = R.layout.virginiacash5

    //tokens and ad state
    @JvmField var tokenCount = 0
    /**
     * Starts at 11 when nothing is saved and drops by one on every play press, with or without
     * tokens. After twelve presses it reaches -1, and onStart then shows the review prompt for as
     * long as it stays below zero.
     */
    var adReviewCounter = 0
    /**
     * Null whenever no ad is ready. It is set in onAdLoaded and cleared when loading fails or when
     * the ad starts showing.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart clears it and tries again; the disabled button
     * can no longer start a load on its own.
     */
    private var adLoadFailed = false
    /**
     * Created in onCreate, started on each play press that spends a token, and released in
     * onDestroy.
     */
    lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    // animation
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //Reward ad button
        rewardButton = findViewById(R.id.rewardButton)

        //Play sound when button is pressed
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        //animation
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        //Ads
        MobileAds.initialize(this)
        // Runs after rewardButton is found, because the load callbacks enable or disable that
        // button.
        loadRewardedAd()

        //Spinner value and style
        val spinner = findViewById<Spinner>(R.id.spinner)
        android.widget.ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also {
            // Specify the layout to use when the list of choices appears
            it.setDropDownViewResource(R.layout.spinner_list)
            //apply the adapter to the spinner
            spinner.adapter = it
        }

        //Spinner default value
        spinner.setSelection(spinnerDefault)

        //Load token values
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no saved value the balance starts at ZERO, so on a first launch play does nothing
        // but toast until an ad reward or a purchase adds tokens.
        tokenCount = (sharedPref.getInt("INT_KEY", ZERO))
        adReviewCounter = (sharedPref.getInt("AD_REVIEW_KEY", 11))
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    /**
     * With a positive balance, plays the sound, schedules the animation and saves the balance
     * lowered by one. With zero or less, it shows a toast instead. In both cases the review
     * countdown goes down.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            fun generateBallSet(time: Long): BallSet5Draw34 = BallSet5Draw34(
                Ball01, Ball02, Ball03, Ball04, Ball05,
                time
            )

            // All ten sets share the same five ball views and differ only in time, and the steps
            // between the times grow from 50 up to 500.
            val b0 = generateBallSet(50)
            val b1 = b0.copy(time = 100)
            val b2 = b0.copy(time = 150)
            val b3 = b0.copy(time = 200)
            val b4 = b0.copy(time = 300)
            val b5 = b0.copy(time = 400)
            val b6 = b0.copy(time = 500)
            val b7 = b0.copy(time = 800)
            val b8 = b0.copy(time = 1100)
            val b9 = b0.copy(time = 1600)
            // All ten are scheduled one after another in this call; the token is spent below
            // without waiting for any of them.
            b0.scheduleUpdates()
            b1.scheduleUpdates()
            b2.scheduleUpdates()
            b3.scheduleUpdates()
            b4.scheduleUpdates()
            b5.scheduleUpdates()
            b6.scheduleUpdates()
            b7.scheduleUpdates()
            b8.scheduleUpdates()
            b9.scheduleUpdates()

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()

            // Example: a balance of 1 becomes 0 here, and the next press falls into the toast
            // branch.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        //Reduce counter for ad
        val sharedPref2 = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor2 = sharedPref2.edit()
        // Runs on both branches, so presses made without tokens also bring the review prompt
        // closer.
        adReviewCounter -= 1
        editor2.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor2.apply()
    }

    /**
     * Shows the ready ad and credits, through addTokens, the amount the ad's reward item reports.
     * With no ad ready, a press only starts a new load and has to be repeated once that load
     * finishes.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                OnUserEarnedRewardListener { rewardItem -> addTokens(rewardItem.amount) }
            )
        } else {
            loadRewardedAd()
        }
    }

    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Disables the button and starts another load on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                //Remove ad when an error is detected
                rewardedAd = null
                // The button stays off until onAdLoaded turns it on again after a later,
                // successful load.
                rewardButton.isEnabled = false
                adLoadFailed = true
                }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                //Load ad correctly
                this@VirginiaCash5.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@VirginiaCash5.rewardedAd?.fullScreenContentCallback =
                    VirginiaCash5Listener(this@VirginiaCash5)
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun btnBuyClicked10(view: View) {
        //0 = Tokens x 10
        purchasePack(0)
    }

    fun btnBuyClicked25(view: View) {
        //1 = Tokens x 25
        purchasePack(1)
    }

    /**
     * Looks up the product ID at productIndex in the main offering, then starts the purchase with
     * a Cash5PurchaseCallback that gets this screen twice: once as the toast context and once as
     * the target of addTokens.
     */
    private fun purchasePack(productIndex: Int) {
        //get product key
        var productKey: String? = ""
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                // getOrNull and the safe calls turn a missing offering, product list or index into
                // null instead of throwing.
                productKey = offerings.main?.products?.getOrNull(productIndex)?.qonversionID
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@VirginiaCash5, error.description, Toast.LENGTH_LONG).show()
            }
        })
        //launch purchase flow
        Qonversion.purchase(
            this, productKey!!, Cash5PurchaseCallback(
                productIndex = productIndex,
                activity = this, this@VirginiaCash5
            )
        )
    }

    override fun onStart() {
        super.onStart()
        // Reads the balance again because the Pick 3 screen writes to the same file and key; if
        // nothing is saved, the current in-memory value is kept.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // Clearing the flag first means there is at most one retry per start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Creates and shows a ReviewPrompt on every start while the countdown is below zero.
        if (adReviewCounter < 0) {
            val manager = ReviewPrompt(this)
            manager.show()
        }

        // Attached again on every start. The chosen position is passed, together with
        // spinnerDefault, to launchLotteryActivity.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?, position: Int, id: Long
                ) {
                    //Switch to the selected lottery game
                    launchLotteryActivity(position, spinnerDefault, activity)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    override fun onDestroy() {
        // Frees the player before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View){
        // The text is the share message followed by a store link built from packageName.
        // trimIndent drops the leading blank line, so the result reads: message, a blank line,
        // then the link.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, buildString {
                val subject = "\n" + getString(R.string.share_message) + "\n\n"
                val url = "https://play.google.com/store/apps/details?id=" + packageName
                append(subject)
                append(url)
            }.trimIndent())
            type = "text/plain"
        }
        // choose which package to use
        val pack = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        startActivity(ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), pack))
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class VirginiaCash5Listener(private val activity: VirginiaCash5) : FullScreenContentCallback() {
        /**
         * After the user closes the ad, the button stays off until the next load succeeds.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the ad here stops a second press from showing the same ad again.
            activity.rewardedAd = null
        }
    }
}
