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
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallSet3Sep
import app.tokens.FloridaPick3ProductIdCallback
import app.tokens.TokenAwardListenerFlorida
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
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class FloridaPick3: AppCompatActivity() {

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * In-memory token balance: loaded in onCreate, re-read in onStart, lowered per play and raised
     * by addTokens, with each change written back to INT_KEY at once.
     */
    @JvmField var tokenCount: Int = 0
    // Counts down with every play; below zero the review prompt is shown in onStart
    private var adReviewCounter: Int = 0
    /**
     * Non-null only while a loaded ad has not yet been shown; rewardButtonPressed shows it in that
     * case and otherwise starts a load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Lets onStart retry a failed load once; it is cleared before the retry, so a new failure
     * marks it again for the following start.
     */
    private var adLoadFailed = false

    /**
     * Needed by the spinner listener in onStart, where this refers to the anonymous listener
     * instead of the activity.
     */
    private val self = this
    // Position of this game in R.array.lotto_choices
    private val spinnerDefaultPosition = 39
    private val layoutResId = R.layout.floridapick3

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Bound before loadRewardedAd is called because the load callbacks enable or disable this
        // button.
        rewardButton = findViewById<View>(R.id.rewardButton) as Button
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById<View>(R.id.Ball01) as TextView
        Ball02 = findViewById<View>(R.id.Ball02) as TextView
        Ball03 = findViewById<View>(R.id.Ball03) as TextView
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        val adapter: ArrayAdapter<*> = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Preselects this game's own entry so the list matches the current screen.
        spinner.setSelection(spinnerDefaultPosition)
        val tokens = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = tokens.getInt("INT_KEY", 0)
        // With no stored value the review countdown starts at 11; playButtonPressed lowers it.
        adReviewCounter = (tokens.getInt("AD_REVIEW_KEY", 11))
        tokenText = findViewById<View>(R.id.token_text) as TextView
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    /**
     * Bound from the layout; with a zero balance it only shows a toast and spends nothing.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Copies of the first roll that differ only in their delay; all are started together
            val roll1 = BallSet3Sep(Ball01, Ball02, Ball03, 50L)
            val roll2 = roll1.copy(time = 100L)
            val roll3 = roll1.copy(time = 150L)
            val roll4 = roll1.copy(time = 200L)
            val roll5 = roll1.copy(time = 300L)
            val roll6 = roll1.copy(time = 400L)
            val roll7 = roll1.copy(time = 500L)
            val roll8 = roll1.copy(time = 800L)
            val roll9 = roll1.copy(time = 1100L)
            val roll10 = roll1.copy(time = 1600L)
            roll1.scheduleUpdates()
            roll2.scheduleUpdates()
            roll3.scheduleUpdates()
            roll4.scheduleUpdates()
            roll5.scheduleUpdates()
            roll6.scheduleUpdates()
            roll7.scheduleUpdates()
            roll8.scheduleUpdates()
            roll9.scheduleUpdates()
            roll10.scheduleUpdates()

            val tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            // The spend is stored at once with the asynchronous apply, so FloridaPick2 reading
            // INT_KEY in its onStart sees it. Example: a balance of 7 drops to 6, both shown and
            // stored.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            tokens.putInt("INT_KEY", tokenCount)
            tokens.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // The review countdown drops on every press, even without a token. From the default 11,
        // the twelfth press stores -1, and the next onStart shows the review prompt; nothing in
        // this class raises the count again.
        val edit = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCounter--

        //ads
        edit.putInt("AD_REVIEW_KEY", adReviewCounter)
        edit.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // The listener receives this activity and 0; any reward is decided inside it.
            rewardedAd!!.show(this, TokenAwardListenerFlorida(this, 0))
        } else {
            // With no ad ready, a load is started, and onAdLoaded enables the button once it
            // succeeds.
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // If loading fails, the reward button is disabled and another load starts on the next
                // start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    this@FloridaPick3.rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // Keeps the ad, enables the button and attaches RewardEarnedListener2 so that
                // every dismissal or show failure triggers the next load.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@FloridaPick3.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    this@FloridaPick3.rewardedAd?.setFullScreenContentCallback(
                        RewardEarnedListener2(
                            this@FloridaPick3
                        )
                    )
                }
            })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class RewardEarnedListener2(private val activity: FloridaPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the reference cleared, a further press while or after the ad is shown starts a
            // load instead of showing the used ad again.
            activity.rewardedAd = null
        }
    }

    /**
     * The index selects the product: btnBuyClicked10 passes 0 and btnBuyClicked25 passes 1. The
     * holder goes to the product-id callback, and purchase reads element as it stands when
     * purchase is called. PurchaseCallback gets the same index so it knows how many tokens to add.
     */
    private fun purchaseTokens(int: Int) {
        val productIDString = Ref.ObjectRef<String>()
        productIDString.element = ""
        Qonversion.offerings(FloridaPick3ProductIdCallback(productIDString, int, this))
        Qonversion.purchase(this, productIDString.element, PurchaseCallback(int, this, this))

    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the balance on each return, using the in-memory value as the fallback, so
        // spends or purchases stored by the other screen under the same key show up here.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCounter < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        // The listener is attached only here, after onCreate has set the default selection, and it
        // is replaced on each start. Every pick passes the chosen position, this game's position
        // and the activity to the helper.
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(arg0: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerDefaultPosition, self)
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    /**
     * Releases the player created in onCreate.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * At the only call site both activity and owner are this activity; activity is the toast
     * context, and owner provides resources and addTokens.
     */
    class PurchaseCallback(productIndex: Int, activity: FloridaPick3, owner: FloridaPick3) :
        QonversionPermissionsCallback {
        private val productIndex = productIndex
        private val activity = activity
        private val owner = owner
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 grants 10 tokens and index 1 grants 25; any other index shows nothing and adds
         * nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(25)
            }
        }
    }

    /**
     * Adds tokens, refreshes the label and stores the new total. Example: 6 tokens plus a 10-token
     * purchase gives 16 under INT_KEY.
     */
    private fun addTokens(tokensToAdd: Int) {
        val edit = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        tokenCount += tokensToAdd
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        edit.putInt("INT_KEY", tokenCount)
        edit.apply()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // The message starts with a newline, so its first line is blank, and trimIndent removes a
        // blank first line. The text sent is the share message, a blank line, then the store
        // listing address built from packageName.
        var shareMessage = "\n" + getString(R.string.share_message) + "\n\n"
        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + packageName

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        val pref  = packageManager
        // These package names go to the chooser factory together with the package manager, the
        // intent and the chooser title. The factory returns the chooser intent that startActivity
        // opens.
        val blacklist = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")

        ShareChooserFactory.createChooser(pref, shareIntent,getString(R.string.share_app_button_string),blacklist).apply { startActivity(this) }
    }
}
