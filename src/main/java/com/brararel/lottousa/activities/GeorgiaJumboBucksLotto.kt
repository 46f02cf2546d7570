/*
 * Runs one lottery screen where each play spends a stored token to schedule ten staggered draws
 * over six ball views, and tokens come from a rewarded ad or from packs of 10 or 25 bought through
 * Qonversion. The count lives both in tokenCount and in the "tokenCount" preferences file under
 * INT_KEY: onCreate and onStart read it, while each play and addTokens write it back and refresh
 * tokenText. A second counter under AD_REVIEW_KEY drops with every play, and onStart shows a
 * review prompt once it is below zero. The rewarded ad moves through loadRewardedAd, its load
 * callback and the full-screen callback, which requests a new ad after dismissal or a failed show.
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
import app.ball.SixBallDelayedPanel
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref.ObjectRef
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.GeorgiaProductIdCallback
import app.tokens.TokenCreditHandler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class GeorgiaJumboBucksLotto : AppCompatActivity() {

    @JvmField var tokenCount = DEFAULT_VALUE
    /**
     * Plays left before the review prompt; with the fallback of 11, the 12th play takes it to -1
     * and the next onStart shows the prompt.
     */
    private var adReviewCount = DEFAULT_VALUE

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button

    /**
     * Public so the full-screen callback can clear it after showing; null means no ad is ready,
     * and rewardButtonPressed then requests one instead of showing.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load; onStart clears it before retrying, so one failure leads to one
     * retry per start.
     */
    private var adLoadFailed = false

    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView

    /**
     * Lets the spinner listener refer to the activity, where this would mean the listener object.
     */
    private val activity = this


    lateinit var tokenText: TextView

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Passed with every selection to LotteryHelper along with the chosen position.
     */
    private val defaultChoice = 41 //Choice #42

    private val layoutId = R.layout.georgiajumbobuckslotto


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        rewardButton = findViewById(R.id.rewardButton)

        // Created once here and released in onDestroy; each play starts this sound.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)

        // Requested right after MobileAds.initialize so an ad can be ready before the first reward
        // press; rewardedAd stays null until onAdLoaded runs.
        loadRewardedAd()

        // Spinner stuff below
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        val adapter = ArrayAdapter.createFromResource(
                this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Sets the first selection before any listener exists; the listener is attached in
        // onStart.
        spinner.setSelection(defaultChoice)


        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokenCount = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        // A missing AD_REVIEW_KEY starts the countdown at 11, while a missing token count starts
        // at 0.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }





    /**
     * Spends a token only when one is left; with 0 tokens it shows toast_string and draws nothing,
     * but either way the review countdown drops by one.
     */
    fun playButtonPressed(view: View) {


        if (tokenCount > 0) {

            mediaPlayer.start()
            val delay = 50L
            // All ten panels share the same six ball views and differ only in delayMillis: 50,
            // 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms, so the gaps widen toward the
            // end.
            val ball1 = SixBallDelayedPanel(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, delay)
            val ball2 = ball1.copy(delayMillis = 100)
            val ball3 = ball1.copy(delayMillis = 150)
            val ball4 = ball1.copy(delayMillis = 200)
            val ball5 = ball1.copy(delayMillis = 300)
            val ball6 = ball1.copy(delayMillis = 400)
            val ball7 = ball1.copy(delayMillis = 500)
            val ball8 = ball1.copy(delayMillis = 800)
            val ball9 = ball1.copy(delayMillis = 1100)
            val ball10 = ball1.copy(delayMillis = 1600)

                ball1.scheduleDraws()
                ball2.scheduleDraws()
                ball3.scheduleDraws()
                ball4.scheduleDraws()
                ball5.scheduleDraws()
                ball6.scheduleDraws()
                ball7.scheduleDraws()
                ball8.scheduleDraws()
                ball9.scheduleDraws()
                ball10.scheduleDraws()

            val sharedPref = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // Decrement, display and save stay together so the shown count matches INT_KEY; for
            // example 3 tokens become 2 on screen and in storage.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val sharedPref = this.getSharedPreferences(
            "tokenCount", Context.MODE_PRIVATE)

        val editor = sharedPref.edit()
        // Runs on every press, whether or not a token was spent.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()


    }


    /**
     * Shows the ready ad with TokenCreditHandler and an amount of 1; with no ad loaded, the press
     * only starts a new load.
     */
    fun rewardButtonPressed(view: View) {
        val safeAd = rewardedAd
        if (safeAd != null) {

            safeAd.show(this, TokenCreditHandler(this, 1))

        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load clears the ad, disables the button and requests another ad on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                this@GeorgiaJumboBucksLotto.rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // The button is enabled only once an ad exists, and the full-screen callback is
            // attached to that ad before it can be shown.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@GeorgiaJumboBucksLotto.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@GeorgiaJumboBucksLotto.rewardedAd?.fullScreenContentCallback =
                    GeorgiaJumboBucksLottoFullScreenCallback(this@GeorgiaJumboBucksLotto)
            }
        })
    }

    /**
     * packIndex picks the pack, 0 for ten tokens and 1 for twenty-five; the offerings callback
     * gets the skuDetailsToken holder, and purchase reads whatever its element holds at that
     * moment as the product id.
     */
    private fun purchaseTokens(packIndex: Int) {
        val skuDetailsToken = ObjectRef<String>()
        skuDetailsToken.element = ""
        Qonversion.offerings(GeorgiaProductIdCallback(skuDetailsToken, packIndex, this@GeorgiaJumboBucksLotto))
        Qonversion.purchase(this, skuDetailsToken.element!!, GeorgiaJumboBucksLottoPurchaseCallback(packIndex, this@GeorgiaJumboBucksLotto, this))

    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)

    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)

    }

    /**
     * Runs on each return to the screen: reloads the token count with the in-memory value as
     * fallback, retries a failed ad load, shows the review prompt while the countdown is below
     * zero, and attaches the spinner listener.
     */
    override fun onStart() {
        super.onStart()
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokenCount = sharedPref.getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        // Set up on item selected listener for spinner
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, itemSelected: View?,
                                        selectedItemPosition: Int, selectedId: Long) {

                // Hands the chosen position, defaultChoice and this activity to LotteryHelper.
                LotteryHelper.launchLotteryActivity(selectedItemPosition, defaultChoice, activity)

            }

            override fun onNothingSelected(selectedItem: AdapterView<*>?) {
                // Nothing needed.
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // Store page of this app, built from its own packageName.
        val playStoreLink = "https://play.google.com/store/apps/details?id=" + packageName

        val message = "\n" + getString(R.string.share_message) + "\n\n" + playStoreLink

        // trimIndent drops the blank first line made by the leading newline, so "\nMsg\n\nlink" is
        // sent as "Msg\n\nlink".
        share.putExtra(Intent.EXTRA_TEXT, message.trimIndent())

        // store package names of the platforms user should be able to share to
        val includedAppsList = listOf(
                "com.whatsapp", "com.instagram.android",
                "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite",
                "com.snapchat.android", "com.facebook.lite",
                "com.facebook.katana", "com.facebook.mlite",
                "com.viber.voip", "com.tumblr",
                "com.skype.raider", "jp.naver.line.android",
                "org.telegram.messenger", "com.google.android.gm"
        )

        // Builds the chooser from the send intent, its title and the listed package names.
        val moreChooser = ShareChooserFactory.createChooser(
            packageManager,
            share,
            getString(R.string.share_app_button_string),
            includedAppsList
        )

        startActivity(moreChooser)

    }


    /**
     * purchaseTokens passes the same activity as both activity and owner; activity is the Toast
     * context, and owner supplies the strings and receives the tokens.
     */
    private class GeorgiaJumboBucksLottoPurchaseCallback(private val packIndex: Int, private val activity: GeorgiaJumboBucksLotto, private val owner: GeorgiaJumboBucksLotto) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * The permissions map is not read; packIndex alone sets the credit: 0 adds 10, 1 adds 25,
         * and any other index adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (packIndex == 0) {
                Toast.makeText(
                    activity, owner.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()

                addTokens(owner, 10)
            }

            if (packIndex == 1) {
                Toast.makeText(
                    activity, owner.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(owner, 25)
            }
        }
    }

    companion object {

        // Used when there is no value stored for the token count.
        private const val DEFAULT_VALUE = 0

        /**
         * Adds n to the in-memory count, refreshes tokenText and stores the total under INT_KEY;
         * for example 2 tokens plus a 25-pack gives 27 everywhere.
         */
        private fun addTokens(a: GeorgiaJumboBucksLotto, n: Int) {

            val sharedPref = a.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            a.tokenCount += n
            a.tokenText.text = String.format(a.getString(R.string.token_string), a.tokenCount)
            editor.putInt("INT_KEY", a.tokenCount)
            editor.apply()

        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class GeorgiaJumboBucksLottoFullScreenCallback(private val activity: GeorgiaJumboBucksLotto) : FullScreenContentCallback() {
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
