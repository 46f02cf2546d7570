/*
 * Runs the Michigan Keno screen. A stored token balance pays for each play, and each play starts a
 * sound and schedules the ten-ball draw updates. Rewarded ads and in-app purchases add tokens
 * back. The balance and an ad review countdown live in the "tokenCount" shared preferences: they
 * are read in onCreate, the balance is reread in onStart, and both are written after each change.
 * A loaded rewarded ad enables the reward button, and the nested listener disables it and loads
 * the next ad. onStart also retries a failed ad load, may show a review prompt and wires the game
 * spinner to LotteryHelper.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
import android.app.Activity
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
import app.ball.TenBallSnapshot
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MichiganKenoProductCallback
import app.tokens.TokenBonusListener3
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MichiganKeno : AppCompatActivity(){
    /**
     * Current token balance, mirrored under INT_KEY in preferences. JvmField exposes it as a plain
     * field with no getter or setter.
     */
    @JvmField var tokens = 0
    /**
     * Counts down on every play press, whether or not a play happens. Starting from the default
     * 11, the twelfth press stores -1, and the next onStart shows the review prompt.
     */
    var adReviewCount = 0


    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so that onStart retries the load. It is cleared before the retry.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    private lateinit var Ball07: TextView
    private lateinit var Ball08: TextView
    private lateinit var Ball09: TextView
    private lateinit var Ball10: TextView


    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX" // MICHIGAN KENO REWARDED AD
    /**
     * Captured so the spinner listener in onStart passes the activity, not the anonymous listener
     * object.
     */
    private val self = this
    /**
     * Spinner position selected on creation. It is also passed to LotteryHelper along with each
     * selected position.
     */
    private val defaultSpinnerPosition: Int = 98
    private val layoutId: Int = R.layout.michigankeno


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT


        rewardButton = findViewById(R.id.rewardButton)
        // Kept for the activity's whole life and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)
        Ball07 = findViewById(R.id.Ball07)
        Ball08 = findViewById(R.id.Ball08)
        Ball09 = findViewById(R.id.Ball09)
        Ball10 = findViewById(R.id.Ball10)


        MobileAds.initialize(this)
        // rewardButton must already be bound here, because the load callbacks set its enabled
        // state.
        loadRewardedAd()

        // Create drop down menu and choose Michigan Keno as default.
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(defaultSpinnerPosition)

        val sharedPref = getSharedPreferences("tokenCount", Activity.MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", 0)
        // With nothing stored this is 11, so a new install reaches the prompt condition after 12
        // presses.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        // The token_string resource is used as a format pattern for the balance.
        tokenText.text = getString(R.string.token_string).format(tokens)


    }




    // When we play keno, first check if the player has the required tokens.
    // If not, tell them they don't have enough tokens.
    // Then reduce the player's token count by 1.
    // Run the ball updates with growing delays to animate the Keno numbers.
    // Finally, save tokens in the shared preferences.
    // Every press also counts down the ad review counter.
    @SuppressLint("SetTextI18n")
    fun playButtonPressed(view: View) {
        // A zero balance shows a toast instead. The review countdown below runs on both branches.
        if (tokens > 0) {
            mediaPlayer.start()

            val baseSnapshot = TenBallSnapshot(
                Ball01, Ball02, Ball03, Ball04, Ball05,
                Ball06, Ball07, Ball08, Ball09, Ball10,
                50
            )

            // Nine copies that differ only in delay. With the base at 50, this gives ten scheduled
            // updates spread from 50 to 1600 ms.
            val snaps = listOf(
                baseSnapshot.copy(delayMillis = 100),
                baseSnapshot.copy(delayMillis = 150),
                baseSnapshot.copy(delayMillis = 200),
                baseSnapshot.copy(delayMillis = 300),
                baseSnapshot.copy(delayMillis = 400),
                baseSnapshot.copy(delayMillis = 500),
                baseSnapshot.copy(delayMillis = 800),
                baseSnapshot.copy(delayMillis = 1100),
                baseSnapshot.copy(delayMillis = 1600),
            )

            baseSnapshot.scheduleBallUpdate()
            snaps.forEach { it.scheduleBallUpdate() }


            val sharedPref = getSharedPreferences("tokenCount", Activity.MODE_PRIVATE)
            with (sharedPref.edit()) {
                // The balance drops after the updates are scheduled. The label and INT_KEY change
                // together, so a restart reads the new value.
                tokens--
                tokenText.text = getString(R.string.token_string).format(tokens)
                putInt("INT_KEY", tokens)
                apply()
            }
        }

        else
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        val sharedPref = getSharedPreferences("tokenCount", Activity.MODE_PRIVATE)
        with (sharedPref.edit()) {
            adReviewCount--
            putInt("AD_REVIEW_KEY", adReviewCount)
            apply()
        }
    }


    fun rewardButtonPressed(view: View) {
        // Only a loaded ad can be shown. Otherwise a new load is requested, and the button stays
        // disabled until it succeeds.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusListener3(this, 2))
        }
        else loadRewardedAd()
    }


    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {

            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button stays disabled until a load succeeds. A failed load
                // requests another on the next start.
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // The callback parameter shadows the field, hence the qualified this. The
                // full-screen listener is attached before the ad can be shown.
                this@MichiganKeno.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@MichiganKeno.rewardedAd?.fullScreenContentCallback = MichiganKenoListener(this@MichiganKeno)
            }
        })
    }


    /**
     * Index 0 and 1 are the products that PurchaseCallback maps to the 10- and 25-token grants.
     */
    private fun purchaseTokens(productIndex: Int) {
        // The offerings callback stores the product id in this holder.
        val id = Ref.ObjectRef<String?>()
        id.element = ""

        Qonversion.offerings(MichiganKenoProductCallback(id, productIndex, this))
        Qonversion.purchase(this, id.element!!, PurchaseCallback(productIndex, this, this@MichiganKeno))
    }


    // Call purchaseTokens() for both in-app products.  Don't grant the tokens unless the
    // callback confirms a successful purchase.
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Reread on every start, with the in-memory value as fallback, so a balance saved while
        // the activity was stopped shows up.
        tokens = getSharedPreferences("tokenCount", Activity.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Checked only here, so a count that drops below zero mid-session prompts at the next
        // start.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)

        // Each selected position goes to LotteryHelper together with this screen's default
        // position and the activity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }


    companion object {
        @SuppressLint("SetTextI18n")
        fun addTokens(touchedThisMessUp: MichiganKeno, num: Int) {
            val sharedPref = touchedThisMessUp.getSharedPreferences("tokenCount", Activity.MODE_PRIVATE)
            val oranges = sharedPref.edit()
            touchedThisMessUp.tokens = touchedThisMessUp.tokens + num
            touchedThisMessUp.tokenText.text = touchedThisMessUp.getString(R.string.token_string).format(touchedThisMessUp.tokens)
            oranges.putInt("INT_KEY", touchedThisMessUp.tokens)
            oranges.apply()
        }
    }

    // This function shares the app to all of these applications if possible
    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = "android.intent.action.SEND"
        intent.type = "text/plain"

        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.app_name)
        )

        // trimIndent drops the blank first line made by the leading newline. The text then starts
        // with the share message, followed by a blank line and the store link.
        val playMessageText = ("\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()

        intent.putExtra(Intent.EXTRA_TEXT, playMessageText)

        // Package names passed as they stand to ShareChooserFactory along with the send intent.
        val list = listOf(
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



        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                intent,
                getString(R.string.share_app_button_string),
                list
            )
        )
    }

    /**
     * Resets the reward flow around a shown ad. Whether the ad is dismissed or fails to show, the
     * button is disabled until the next load succeeds and onAdLoaded re-enables it.
     */
    class MichiganKenoListener(private val activity: MichiganKeno) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the reference makes rewardButtonPressed request a fresh load instead of
            // showing the same ad again.
            activity.rewardedAd = null
        }
    }
}
