/*
 * Runs a five-ball draw screen where each play costs one token, reading and writing the same
 * "tokenCount" preferences and INT_KEY and AD_REVIEW_KEY keys as NewMexicoPick4, so both screens
 * share one balance and one countdown. onCreate binds the five ball views, starts a rewarded-ad
 * load and reads both counters; onStart reloads the balance, retries a failed load, may show
 * ReviewPrompt and attaches the spinner listener. Purchases go through Qonversion and end in
 * NewMexicoRoadrunnerCashPurchaseCallback, which calls the companion addTokens; a shown rewarded
 * ad reports to TokenBonusListener5. The ad reference, the reward button state and adLoadFailed
 * are shared by the load callback, NewMexicoRoadrunnerCashCallback and onStart.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import androidx.appcompat.app.AppCompatActivity
import app.ball.FiveBallViews
import app.tokens.NewMexicoProductIdCallback2
import app.tokens.TokenBonusListener5
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref.ObjectRef
import app.review.ReviewPrompt
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.share.ShareChooserFactory
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewMexicoRoadrunnerCash : AppCompatActivity() {

    private val activity = this
    @JvmField var tokens: Int = ZERO
    /**
     * Plays left before ReviewPrompt shows; the stored default is 11.
     */
    private var adReviewCount: Int = 0
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Null means nothing is ready, so a reward press starts a load instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and consumed by the next onStart.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Assigned in onCreate; addTokens writes it and so needs onCreate to have run.
     */
    lateinit var tokenText: TextView
    /**
     * Spinner position preselected in onCreate and passed to LotteryHelper with each selection.
     */
    private val spinnerDefault = 136
    private val layoutId = R.layout.newmexicoroadrunnercash

    // Ball layout setup
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION") // Suppress the deprecation warning
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        
        // Setup the ball and the TextView
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        // Initialized before the first ad request below.
        MobileAds.initialize(this)
        loadRewardedAd()
        
        // Setup the Spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerDefault) 
        
        // Setup the Tokens
        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = settings.getInt("INT_KEY", ZERO)
        // With no stored value, twelve play presses take the countdown from 11 to -1.
        adReviewCount = settings.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    // Code for the user playing the game
    @SuppressLint("SetTextI18n")
    fun playButtonPressed(view: View) {
        // Without tokens only the toast shows, yet the countdown below still drops.
        if (tokens > ZERO) {
            mediaPlayer.start()
            val playPlayer = FiveBallViews(ball01, ball02, ball03, ball04, ball05, 50)
            // Each call schedules its own reveal; the delays run 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600, ten reveals in all.
            playPlayer.scheduleReveal()
            playPlayer.copy(delayMillis = 100).scheduleReveal()
            playPlayer.copy(delayMillis = 150,).scheduleReveal()
            playPlayer.copy(delayMillis = 200).scheduleReveal()
            playPlayer.copy(delayMillis = 300).scheduleReveal()
            playPlayer.copy(delayMillis = 400).scheduleReveal()
            playPlayer.copy(delayMillis = 500).scheduleReveal()
            playPlayer.copy(delayMillis = 800).scheduleReveal()
            playPlayer.copy(delayMillis = 1100).scheduleReveal()
            playPlayer.copy(delayMillis = 1600).scheduleReveal()
            
            // Deduct one token
            val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = settings.edit()
            // Example: 1 token becomes 0, which blocks the next play until tokens are added.
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Count down to review app
        val settings = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = settings.edit()
        // Lowered on every press, paid or not, and never raised again by this activity.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    
    // Code for the reward button
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // show() passes the earned reward to TokenBonusListener5, built from this activity and
            // the count 3.
            rewardedAd?.show(activity, TokenBonusListener5(this, 3))
        } else {
            // The button turns usable again only from onAdLoaded.
            loadRewardedAd()
        }
    }

    // Use the mobile ads SDK to create a rewarded ad and load it with an ad request.
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // Clears the stale ad and tries again on the next start, keeping the button disabled
                // meanwhile.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Every loaded ad gets the callback that triggers the next load once it is
                    // closed or fails to show.
                    rewardedAd?.setFullScreenContentCallback(NewMexicoRoadrunnerCashCallback(this@NewMexicoRoadrunnerCash))
                }
            }
        )
    }
    
    // Code for purchasing with Qonversion
    companion object {
        const val ZERO = 0
        /**
         * Example: a balance of 2 plus money 10 is displayed and stored as 12.
         */
        fun addTokens(view: NewMexicoRoadrunnerCash, money: Int) {

            val settings = view.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = settings.edit()
            view.tokens += money
            view.tokenText.text = view.getString(R.string.token_string).format(view.tokens)
            editor.putInt("INT_KEY", view.tokens)
            editor.apply()
        }
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewMexicoRoadrunnerCashCallback(private val activity: NewMexicoRoadrunnerCash) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the shown ad keeps a later press from showing it a second time.
            activity.rewardedAd = null
        }
    }

    // Code for purchasing with Qonversion
    fun purchaseTokens(index: Int) {
        // A mutable holder shared with NewMexicoProductIdCallback2; purchase() reads its element
        // when it is called.
        val ref = ObjectRef<String>()
        ref.element = ""
        Qonversion.offerings(
            NewMexicoProductIdCallback2(ref, index, this )
        )
        // The same index also reaches the purchase callback, which maps 0 to 10 tokens and 1 to
        // 25.
        Qonversion.purchase(
            this,
            ref.element!!,
            NewMexicoRoadrunnerCashPurchaseCallback(index, this, this)
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    // Code for the Review prompt
    override fun onStart() {
        super.onStart()
        // Falls back to the in-memory value; picks up a balance changed on NewMexicoPick4, which
        // uses the same key.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // Clearing the flag before loading allows one retry per start; a new failure sets it
        // again.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            // The countdown is not reset here, so the prompt comes back on every later start.
            ReviewPrompt(this).show()
        }
        
        // Code for launch View based on which Spinner item is selected
        val spinner = findViewById<Spinner>(R.id.spinner) as Spinner
        // Replaced on every start; the position and spinnerDefault go to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                adapterView: AdapterView<*>?, view: View?,
                position: Int, id: Long) {
                    LotteryHelper.launchLotteryActivity(position, spinnerDefault,
                    activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
                //nothing
            }
        }
    }

    override fun onDestroy() {
        // Releases the player made in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

     // Code for sharing app link
    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND).setType("text/plain")
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val shareMessage = "\n${getString(R.string.share_message)}" +
                "\n\nhttps://play.google.com/store/apps/details?id=$packageName"
        // trimIndent removes the blank first line left by the leading newline.
        shareMessage.trimIndent().also { shareLink ->
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink)
        }
        val packageNameArr = listOf(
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
        // The package list and chooser title go to ShareChooserFactory with the send intent.
        val shareChooserIntent =
            ShareChooserFactory.createChooser(packageManager, shareIntent,
                getString(R.string.share_app_button_string), packageNameArr)
        startActivity(shareChooserIntent)
    }
}
