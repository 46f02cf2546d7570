/*
 * Runs a four-ball game screen that keeps a token balance, earns tokens from rewarded ads and
 * purchases, and also offers a game picker and app sharing. The balance is saved in the
 * "tokenCount" preferences under INT_KEY and mirrored in tokens and tokenText. Each play spends
 * one token, and ad rewards and purchases add tokens through addTokens, which writes back to the
 * same key. A rewarded ad is loaded in onCreate and held in rewardedAd. It is requested again
 * after it closes or fails to show, or on the next start if loading failed. onStart reloads the
 * balance, may show the review prompt and attaches the picker listener.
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
import app.animation.AnimationRunner
import app.ball.BallSet4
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
import app.tokens.ConnecticutPlay4ProductCallback
import app.tokens.QuadGameTokenAward
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class ConnecticutPlay4: AppCompatActivity() {

    private lateinit var ball1 : TextView
    private lateinit var ball2 : TextView
    private lateinit var ball3 : TextView
    private lateinit var ball4 : TextView

    private val layoutId = R.layout.connecticutplay4
    /**
     * Position in the lotto_choices list that onCreate selects and that is passed to the helper
     * when the user picks an entry.
     */
    private val spinnerSelection = 21
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton : Button
    /**
     * Holds a loaded ad until it is shown, and is null while none is ready; a reward press with
     * null starts a new load instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that the next onStart requests again; nothing else retries after a
     * failure.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * In-memory copy of the saved INT_KEY balance; every change to it is written straight back to
     * preferences.
     */
    @JvmField var tokens = 0
    private var adReviewCount = 0
    lateinit var tokenText : TextView
    /**
     * Kept because inside the spinner listener `this` refers to the listener object, not the
     * activity.
     */
    private val self = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball1 = findViewById(R.id.Ball01)
        ball2 = findViewById(R.id.Ball02)
        ball3 = findViewById(R.id.Ball03)
        ball4 = findViewById(R.id.Ball04)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->

            adapter.setDropDownViewResource(R.layout.spinner_list)

            spinner.adapter = adapter
        }
        spinner.setSelection(spinnerSelection)

        // Both counters share the "tokenCount" file; a missing balance starts at 0 and a missing
        // countdown at 11.
        val savedDate = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = savedDate.getInt("INT_KEY", 0)
        // Counts down with every play; below zero the review prompt is shown
        adReviewCount = savedDate.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // A token is spent only when the balance is positive, so a play never takes it below zero;
        // with zero tokens only the toast appears.
        if (tokens > 0) {
            mediaPlayer.start()
            // Builds ten copies of the same four balls that differ only in time (50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600) and hands them to the animator in two groups
            // of five.
            val ball4ball1 = BallSet4(ball1,ball2, ball3, ball4, 50)
            val ball4ball2 = ball4ball1.copy(time = 100)
            val ball4ball3 = ball4ball1.copy(time = 150)
            val ball4ball4 = ball4ball1.copy(time = 200)
            val ball4ball5 = ball4ball1.copy(time = 300)
            val ball4ball6 = ball4ball1.copy(time = 400)
            val ball4ball7 = ball4ball1.copy(time = 500)
            val ball4ball8 = ball4ball1.copy(time = 800)
            val ball4ball9 = ball4ball1.copy(time = 1100)
            val ball4ball10 = ball4ball1.copy(time = 1600)
            AnimationRunner.animate(ball4ball1, ball4ball2, ball4ball3, ball4ball4, ball4ball5)
            AnimationRunner.animate(ball4ball6, ball4ball7, ball4ball8, ball4ball9, ball4ball10)
            val tokenDeductor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            // apply saves asynchronously; the field and label are already updated above, so the
            // screen does not wait on the write.
            val edit = tokenDeductor.edit()
            edit.putInt("INT_KEY", tokens)
            edit.apply()
        } else{
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val reviewCountDown = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Counts down on every press, with or without tokens; from the default 11, the twelfth
        // press reaches -1 and the next onStart shows the review prompt.
        adReviewCount--
        val edit = reviewCountDown.edit()
        edit.putInt("AD_REVIEW_KEY", adReviewCount)
        edit.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // A ready ad is shown with the reward handler; otherwise a load starts, and the user
        // presses again once onAdLoaded enables the button.
        rewardedAd?.let { ad ->
            ad.show(this, QuadGameTokenAward(this, 0))
        } ?: run {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Clears the held ad, disables the button and requests again on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // The button is enabled only once an ad exists, and the listener is attached here so
            // that every loaded ad reloads after it closes.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@ConnecticutPlay4.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@ConnecticutPlay4.rewardedAd?.setFullScreenContentCallback(ConnecticutPlay4Listener(this@ConnecticutPlay4))
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ConnecticutPlay4Listener(private val activity: ConnecticutPlay4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the ad here stops a later press from reusing one that has already been shown,
         * so that press triggers a fresh load.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    companion object {
        /**
         * Adds int to the given screen's balance, refreshes its label and saves the total under
         * INT_KEY; the purchase callback passes 10 or 25.
         */
        fun addTokens(play: ConnecticutPlay4,  int: Int){
            val tokenRewarder = play.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            play.tokens += int
            play.tokenText.text = play.getString(R.string.token_string).format(play.tokens)
            val edit = tokenRewarder.edit()
            edit.putInt("INT_KEY", play.tokens)
            edit.apply()
        }
    }

    /**
     * purchaseTokens passes the same screen as both activity and owner; on success index 0 grants
     * 10 tokens, 1 grants 25, and any other index grants nothing.
     */
    class PurchaseCallback(private val index: Int, private val activity: ConnecticutPlay4, private val owner: ConnecticutPlay4) :
        QonversionPermissionsCallback {

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {

                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 10)
            }
            if (index == 1) {

                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 25)
            }
        }
        /**
         * Shows the library's error text and leaves the balance unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    private fun purchaseTokens(index: Int) {
        // The offerings callback stores the product id to purchase in this reference
        val purchaseOfferingRef = Ref.ObjectRef<String>()
        // Starts as an empty string; the purchase call below uses element as the product id.
        purchaseOfferingRef.element = ""
        Qonversion.offerings(ConnecticutPlay4ProductCallback(purchaseOfferingRef, index, this))
        Qonversion.purchase(this, purchaseOfferingRef.element!!, PurchaseCallback(index, this, this))
    }

    /**
     * Index 0 selects the 10-token product both in the offerings callback and in PurchaseCallback.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View){
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View){
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Rereads the saved balance, falling back to the current value, so that a count changed by
        // another screen under the same key shows on return.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // The flag is cleared before reloading, so one failed load leads to one retry per start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown only ever decreases here, so once it is below zero the prompt is requested
        // on every start.
        if (adReviewCount < 0 ) {
            ReviewPrompt(this).show()
        }

        // Attached on every start, replacing the previous listener; the chosen position, this
        // game's own position and the activity go to the helper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Frees the player created in onCreate before the activity is torn down.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {
        // Plain-text share whose subject is the app name and whose body is the share message
        // followed by the store link for this package.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line that the leading newline creates, along with any
        // common indentation.
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        )
        // The fifteen package names are given as a list, with the chooser title, to build the
        // chooser intent that is then started.
        val packageList = arrayOf( "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm")
        val packageListArray = packageList.toList()
        val clientIntent = ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), packageListArray)
        startActivity(clientIntent)
    }
}
