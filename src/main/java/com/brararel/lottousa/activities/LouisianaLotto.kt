/*
 * Runs one lottery screen: a play button spends a token and reveals six ball views, a rewarded ad
 * or one of two in-app purchases adds tokens, and a spinner switches to other lottery screens. The
 * token count lives both in the tokens field and in the "tokenCount" preferences under "INT_KEY".
 * onCreate and onStart load it, while playButtonPressed, addTokens and the purchase callback
 * change it and write it straight back. loadRewardedAd fills rewardedAd, which rewardButtonPressed
 * consumes, and a failed load is flagged and retried from onStart. Every play press also lowers a
 * stored counter, and onStart shows a review prompt once that counter drops below zero.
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
import app.ball.SixBallViewsA
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref.ObjectRef
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LottoTokenBonusListener
import app.tokens.LouisianaOfferingCallback

class LouisianaLotto : AppCompatActivity() {
    /**
     * In-memory token balance, kept equal to the stored "INT_KEY" value by writing it back after
     * every change.
     */
    @JvmField var tokens = 0
    val layoutId: Int = R.layout.louisianalotto
    /**
     * Counts down by one per play press from a stored default of 11. With that default the twelfth
     * press takes it to -1, and the next onStart then shows the review prompt.
     */
    var adReviewCount = 0
    @JvmField var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed ad load and cleared by onStart when it starts the retry, so each
     * failure leads to one reload on the next start.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    lateinit var rewardButton: Button

    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer

    /**
     * Lets the anonymous ad callback and spinner listener reach this screen, where a bare this
     * would mean the anonymous object.
     */
    val activity: LouisianaLotto = this
    /**
     * Spinner position this screen selects on creation.
     */
    val choiceIndex = 78

    companion object {
        /**
         * Adds tok to the balance, refreshes the label and persists the sum. tokenText must
         * already be assigned, so this only works after onCreate. For example, 3 tokens plus a
         * 10-token purchase shows and stores 13.
         */
        fun addTokens(lotto: LouisianaLotto, tok: Int) {
            val pref = lotto.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val prefEditor = pref.edit()
            lotto.apply {
                tokens += tok
                tokenText.text = String.format(getString(R.string.token_string), tokens)
            }
            // Inside this scope block the inner apply() resolves to Editor.apply(), which commits
            // to memory at once and writes to disk in the background.
            prefEditor.apply {
                putInt("INT_KEY", lotto.tokens)
                apply()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(layoutId)

        // Locks the screen to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        // Starts the first ad load. rewardButton is assigned above because both load callbacks
        // toggle it.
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
        spinner.setSelection(choiceIndex)

        val pref = this.getSharedPreferences("tokenCount", MODE_PRIVATE)
        // 0 tokens when nothing has been stored yet.
        tokens = pref.getInt("INT_KEY", 0)
        adReviewCount = pref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)

        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    fun playButtonPressed(view: View) {
        // With no tokens nothing is revealed and only a toast is shown, but the review countdown
        // below still runs.
        if (tokens > 0) {
            mediaPlayer.start()
    
            // Ten reveals are scheduled on the same six views: this instance at 50, and nine
            // copies that differ only in delayMillis, spaced ever wider from 100 up to 1600.
            SixBallViewsA(
                ball01, ball02, ball03, 
                ball04, ball05, ball06, 
                50
            ).apply {
                scheduleReveal()

                copy(delayMillis = 100).scheduleReveal()
                copy(delayMillis = 150).scheduleReveal()
                copy(delayMillis = 200).scheduleReveal()
                copy(delayMillis = 300).scheduleReveal()
                copy(delayMillis = 400).scheduleReveal()
                copy(delayMillis = 500).scheduleReveal()
                copy(delayMillis = 800).scheduleReveal()
                copy(delayMillis = 1100).scheduleReveal()
                copy(delayMillis = 1600).scheduleReveal()
            }
    
            val pref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val prefEditor = pref.edit()
            // The check above keeps this path from taking the balance below zero: 1 token becomes
            // 0, and the next press lands in the toast branch.
            tokens -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            prefEditor.apply {
                putInt("INT_KEY", tokens)
                apply()
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
    
        // Runs on both branches, so presses without tokens also move the review prompt closer.
        val pref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val prefEditor = pref.edit()
        adReviewCount -= 1
        prefEditor.apply {
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }

    fun rewardButtonPressed(view: View) {
        // A loaded ad is shown with a listener given this screen and 1. With no ad the press only
        // asks for a new load, and the button stays as it is until a load callback toggles it.
        if (rewardedAd != null){
            rewardedAd?.show(this, LottoTokenBonusListener(this, 1))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
    
        RewardedAd.load(
                this,
                adUnitId,
                adRequest,
                object : RewardedAdLoadCallback() {
                    // The stale ad is dropped and the button disabled. A new load is requested at
                    // the next start of the screen.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        // Handle the error.
                        rewardedAd = null
                        rewardButton.setEnabled(false)
                        adLoadFailed = true
                    }
                    // Enables the button only once an ad exists, and hands the ad a full-screen
                    // callback built with this screen.
                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        rewardButton.setEnabled(true)

                        rewardedAd?.fullScreenContentCallback = LouisianaLottoListener(activity)
                    }
                }
        )
    }

    /**
     * Maps a button index to a product. The offerings callback gets the mutable key box, the index
     * and this screen, and the id read back from the box is passed to purchase. The purchase
     * callback turns index 0 into 10 tokens and index 1 into 25.
     */
    private fun purchaseTokens(index: Int) {
        // Filled in by the offerings callback
        val key = ObjectRef<String?>()
        key.element = ""
        Qonversion.offerings(
            LouisianaOfferingCallback(
                key,
                index,
                this
            )
        )

        // The box starts non-null, so this !! read only throws if the callback stores null.
        val productId = key.element!!
        Qonversion.purchase(
                this,
                productId,
                LouisianaLottoPurchaseCallback(
                        index = index,
                        activity = this,
                        lotto = this
                )
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the stored balance and keeps the in-memory value only when nothing is stored, so
        // counts changed while this screen was stopped show up here.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        if(adReviewCount < 0){
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // Assigned on every start, each time replacing the earlier listener. Both the picked
        // position and choiceIndex go to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, choiceIndex, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}

        }
    }

    override fun onDestroy() {
        // Frees the player's native resources; mediaPlayer must not be used after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // Builds a plain-text send intent carrying the app name as subject, the share message, and
        // a store listing address made from packageName.
        val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent drops the blank first line that the leading newline creates, so
            // "\nHi\n\nURL" becomes "Hi", a blank line, then the URL.
            putExtra(
                    Intent.EXTRA_TEXT,
                    (
                            "\n" + getString(R.string.share_message) + "\n\n" +
                                    "https://play.google.com/store/apps/details?id=" + packageName
                    ).trimIndent()
            )
        }

        // ShareChooserFactory builds the chooser from the intent, a title and a fixed list of app
        // package names.
        startActivity(
                ShareChooserFactory.createChooser(
                        packageManager,
                        shareIntent,
                        getString(R.string.share_app_button_string),
                        listOf(
                                "com.whatsapp", "com.instagram.android", "com.twitter.android",
                                "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
                                "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
                                "com.viber.voip", "com.tumblr", "com.skype.raider",
                                "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
                        )
                )
        )
    }
}
