/*
 * Runs one lottery screen. A play button spends one token and starts six ball views moving with a
 * sound. Tokens come back through rewarded ads or in-app purchases, and a spinner switches to
 * other lottery screens. The balance lives both in the tokens field and in the "tokenCount"
 * preferences under "INT_KEY"; every change updates the field, the label and the stored value
 * together, and onStart reloads it so that a balance changed elsewhere shows on return. onCreate
 * must run first because it assigns the lateinit views, the player and the stored counters that
 * all other methods read.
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
import app.ball.LuckyForLifeBalls
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import app.tokens.DisposeUtil
import app.tokens.MissouriProductIdCallback2
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class MissouriLuckyForLife : AppCompatActivity() {
    private lateinit var rewardButton: Button
    val layoutId = R.layout.missouriluckyforlife
    /**
     * Spinner position selected when the screen is created; it is also handed to LotteryHelper
     * with every later selection.
     */
    val defaultSelection = 113
    lateinit var mediaPlayer: MediaPlayer
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    lateinit var Ball05: TextView
    lateinit var Ball06: TextView
    private lateinit var tokenText: TextView
    /**
     * JvmField exposes this as a plain field. It is the in-memory copy of the balance stored under
     * "INT_KEY".
     */
    @JvmField var tokens: Int = initialValue
    /**
     * Counts down once per play press from the stored value; onStart shows the review prompt once
     * it drops below zero.
     */
    var adReviewCount: Int = initialValue
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that onStart knows to try again, and cleared just before that
     * retry.
     */
    private var adLoadFailed = false
    /**
     * Lets the spinner listener in onStart refer to the activity, since this inside the anonymous
     * object is the listener itself.
     */
    val activity: MissouriLuckyForLife = this

    companion object {
        private const val initialValue = 0

        /**
         * Called by the reward callback and by the purchase callback. It adds amount to the
         * in-memory balance, redraws the label and writes the new total with apply, which updates
         * memory at once and writes to disk in the background. Example: 3 tokens plus a reward of
         * 10 shows and stores 13.
         */
        fun addTokens(missouriLuckyForLife: MissouriLuckyForLife, amount: Int) {
            val sharedPref = missouriLuckyForLife.getSharedPreferences(
                "tokenCount", Context.MODE_PRIVATE
            )
            with (sharedPref.edit()) {
                missouriLuckyForLife.tokens += amount
                missouriLuckyForLife.getTokenText().text = missouriLuckyForLife.getString(R.string.token_string).format(
                    missouriLuckyForLife.tokens)
                putInt("INT_KEY", missouriLuckyForLife.tokens)
                apply()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById lookups below, or they find nothing.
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
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        // Initialize AdMob
        MobileAds.initialize(this)
        // Runs after rewardButton is assigned and MobileAds is initialized, because the load
        // callbacks enable or disable that button.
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
        // Selects defaultSelection before any listener exists; the listener is attached only in
        // onStart.
        spinner.setSelection(defaultSelection)

        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Reads the balance from "INT_KEY", or 0 when nothing is stored yet.
        tokens = sharedPref.getInt("INT_KEY", initialValue)
        // With nothing stored the countdown starts at 11, so the twelfth play press stores -1 and
        // the next onStart shows the review prompt.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        // tokenText must be found before getTokenText is called on the next line, because reading
        // an unset lateinit throws.
        tokenText = findViewById(R.id.token_text)
        getTokenText().text = getString(R.string.token_string).format(tokens)
    }
    /**
     * With at least one token, plays the sound, passes ten ball sets to DisposeUtil.releaseAll in
     * two calls and spends one token. With none, it only shows a toast. The review countdown drops
     * on every press either way.
     */
    fun playButtonPressed(view: View) {
        if(tokens > 0){
            mediaPlayer.start()
            // Launch the animation
            val animSet = LuckyForLifeBalls (Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50)

            // The first set is built with 50, and each copy changes only delay: 100, 150, 200 and
            // 300 here, then 400, 500, 800, 1100 and 1600.
            DisposeUtil.releaseAll(
                animSet,
                animSet.copy(delay = 100),
                animSet.copy(delay = 150),
                animSet.copy(delay = 200),
                animSet.copy(delay = 300)
            )
            DisposeUtil.releaseAll(
                animSet.copy(delay = 400),
                animSet.copy(delay = 500),
                animSet.copy(delay = 800),
                animSet.copy(delay = 1100),
                animSet.copy(delay = 1600)
            )

            // Spend one token
            val sharedPref = getSharedPreferences(
                "tokenCount", MODE_PRIVATE
            )
            with (sharedPref.edit()) {
                // Example: a balance of 1 becomes 0 here, so the next press falls to the toast
                // branch; this path never takes the balance below zero.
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
        // Runs whether or not a token was spent.
        with (sharedPref3.edit()) {
            // This would eventually open the review prompt onStart
            adReviewCount -= 1
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }
    /**
     * When no ad is ready, the press only starts a new load; the button is enabled only in
     * onAdLoaded. The reward lambda adds rewardItem.amount through addTokens.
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
            // Loads again on the next start, and on each later start until one succeeds. The button
            // stays disabled in the meantime.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                getRewardButton().isEnabled = false
                adLoadFailed = true
            }

            // Keeps the ad, enables the button and attaches the show callbacks. Dismissal or a
            // failed show disables the button and loads the next ad straight away.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@MissouriLuckyForLife.rewardedAd = rewardedAd
                getRewardButton().isEnabled = true
                this@MissouriLuckyForLife.rewardedAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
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
                        // Drops the shown ad so that it cannot be shown again; a press before the
                        // next load finishes only starts a load.
                        this@MissouriLuckyForLife.rewardedAd = null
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
        // The amount parameter is an option index, not a token count:
        // MissouriLuckyForLifePurchaseCallback turns 0 into 10 tokens and 1 into 25. The holder is
        // shared with the offerings callback, and purchase reads its element right after offerings
        // is called.
        var productIdObject = Ref.ObjectRef<String>()
        productIdObject.element = ""
        Qonversion.offerings(MissouriProductIdCallback2(productIdObject, amount, this))
        Qonversion.purchase(
            this,
            productIdObject.element!!,
            MissouriLuckyForLifePurchaseCallback(
                amount,
                this,
                this
            )
        )
    }


    /**
     * The 10-token button sends option 0, and the 25-token button below sends option 1.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Rereads the balance on every start, falling back to the current field. Any screen
        // writing the same preferences key therefore changes what shows here.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // Retries the rewarded-ad load only after onAdFailedToLoad recorded a failure.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // adReviewCount is only ever lowered in this class, so once it is below zero the prompt
        // shows on each start of this instance.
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
                    // Passes the chosen position, this screen's defaultSelection and the activity
                    // to LotteryHelper. The listener is replaced on each start.
                    LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                    // Another interface callback
                }
            }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        val appPackageName = packageName
        val sendIntent: Intent = android.content.Intent().apply {
            action = Intent.ACTION_SEND
            val body = getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id="
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(Intent.EXTRA_TEXT, ("\n$body"+appPackageName).trimIndent())

            type = "text/plain"
        }
        // Package names handed to ShareChooserFactory together with the PackageManager and the
        // send intent; the intent it returns is started directly.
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
     * Accessors used by addTokens and by the ad callbacks. Calling either one before onCreate
     * assigns its view throws, because both are lateinit.
     */
    fun getTokenText(): TextView {
        return tokenText
    }

    fun getRewardButton(): Button {
        return rewardButton
    }
}
