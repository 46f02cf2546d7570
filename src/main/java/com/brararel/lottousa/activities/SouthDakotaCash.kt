/*
 * Runs a five-ball draw screen that spends one saved token per play, reveals the five ball views,
 * and tops tokens up from a rewarded ad or a Qonversion purchase. The balance (INT_KEY) and a
 * countdown to a review prompt (AD_REVIEW_KEY) sit in the "tokenCount" preferences file. onCreate
 * and onStart load them, and playButtonPressed and addTokens store them. loadRewardedAd fills
 * rewardedAd and enables the reward button, and SouthDakotaCashCallback empties it and starts a
 * new load after each showing. onStart wires the spinner so any pick is passed to LotteryHelper.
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.BallReveal5A
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.SouthDakotaProductLookup
import app.tokens.TokenBonusAction2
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

class SouthDakotaCash : AppCompatActivity() {
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val Self = this
    private val layoutId = R.layout.southdakotacash
    /**
     * Position preselected in the spinner, and given to LotteryHelper.launchLotteryActivity
     * alongside every chosen position.
     */
    private val initialSpinnerPosition = 189

    @JvmField var tokenCount = 0
    /**
     * Drops by one on each play press and is saved under AD_REVIEW_KEY; when negative, onStart
     * opens ReviewPrompt. Starting at 11, twelve presses reach -1.
     */
    private var adReviewCount = 0
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button
    lateinit var tokenText: TextView
    /**
     * Holds an ad only between a successful load and the moment it is shown; rewardButtonPressed
     * shows it when set and otherwise requests another.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so the following onStart clears it and retries exactly once.
     */
    private var adLoadFailed = false
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Played at the start of each paid draw and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val arrayAdapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = arrayAdapter
        // Applied before onStart installs the item listener.
        spinner.setSelection(initialSpinnerPosition)

        val prefs = getSharedPreferences("tokenCount", 0)
        // With nothing saved, the balance is defaultValue (0) and the review countdown is 11.
        tokenCount = prefs.getInt("INT_KEY", defaultValue)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    /**
     * Raises the count, updates the label and saves the total; the only caller here is
     * SouthDakotaPurchaseCallback on success.
     */
    private fun addTokens(addNumber: Int) {
        val sharedPreferences = getSharedPreferences("tokenCount", 0)
        val editor = sharedPreferences.edit()

        tokenCount += addNumber
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        editor.putInt("INT_KEY", tokenCount)
        editor.apply()
    }

    fun playButtonPressed(view: View) {
        // A draw requires at least one token; otherwise only the toast appears and the balance is
        // untouched.
        if (tokenCount > 0) {
            mediaPlayer.start()

            // One BallReveal5A over the five ball views is copied nine times with timeMillis of
            // 100 to 1600; together with the original at 50, each of the ten gets scheduleReveal.
            val BallReveal5A1 = BallReveal5A(Ball01, Ball02, Ball03, Ball04, Ball05, 50)

            val BallReveal5A2 = BallReveal5A1.copy(timeMillis = 100)
            val BallReveal5A3 = BallReveal5A1.copy(timeMillis = 150)
            val BallReveal5A4 = BallReveal5A1.copy(timeMillis = 200)
            val BallReveal5A5 = BallReveal5A1.copy(timeMillis = 300)
            val BallReveal5A6 = BallReveal5A1.copy(timeMillis = 400)
            val BallReveal5A7 = BallReveal5A1.copy(timeMillis = 500)
            val BallReveal5A8 = BallReveal5A1.copy(timeMillis = 800)
            val BallReveal5A9 = BallReveal5A1.copy(timeMillis = 1100)
            val BallReveal5A10 = BallReveal5A1.copy(timeMillis = 1600)

            BallReveal5A1.scheduleReveal()
            BallReveal5A2.scheduleReveal()
            BallReveal5A3.scheduleReveal()
            BallReveal5A4.scheduleReveal()
            BallReveal5A5.scheduleReveal()
            BallReveal5A6.scheduleReveal()
            BallReveal5A7.scheduleReveal()
            BallReveal5A8.scheduleReveal()
            BallReveal5A9.scheduleReveal()
            BallReveal5A10.scheduleReveal()

            // The token is deducted after the reveals are scheduled; the label and the stored
            // value move together, so onStart reads back the same number.
            val sharedPreferences = getSharedPreferences("tokenCount", 0)
            val editor = sharedPreferences.edit()
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Executes whether or not a token was spent, so empty-balance presses also advance the
        // review countdown.
        val sharedPreferences = getSharedPreferences("tokenCount", 0)
        val editor = sharedPreferences.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // TokenBonusAction2 is given this activity and 4. When no ad is loaded, the press only
            // requests one.
            rewardedAd!!.show(this, TokenBonusAction2(Self, 4))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * The result arrives in the callback. A load stores the ad, turns the button on and registers
     * SouthDakotaCashCallback. A failure nulls the ad, turns the button off and flags adLoadFailed
     * for onStart.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@SouthDakotaCash.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                // Registered on each successful load, since every load hands back a fresh
                // RewardedAd.
                this@SouthDakotaCash.rewardedAd?.setFullScreenContentCallback(SouthDakotaCashCallback(Self))
            }
        })
    }

    /**
     * The suppression is for unused parameters; the permissions map in onSuccess is ignored.
     */
    @Suppress("UNUSED_PARAMETER")
    class SouthDakotaPurchaseCallback(private val choice: Int, private val context: SouthDakotaCash, private val Self: SouthDakotaCash) :
        QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Choice 0 grants 10 tokens and choice 1 grants 25, each with its own toast; other values
         * grant nothing. Both steps act on the activity passed as Self.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (choice == 0) {
                Toast.makeText(context, Self.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                Self.addTokens(10)
            }
            if (choice == 1) {
                Toast.makeText(context, Self.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                Self.addTokens(25)
            }
        }
    }

    fun buyTokens(choice: Int) {
        // filled in by the offerings callback
        val productID = Ref.ObjectRef<String?>()
        // productID begins empty and goes by reference to SouthDakotaProductLookup with choice;
        // its element is then read for the purchase, and the purchase callback grants tokens by
        // the same choice.
        productID.element = ""
        Qonversion.offerings(SouthDakotaProductLookup(productID, choice, Self))
        Qonversion.purchase(this, productID.element!!, SouthDakotaPurchaseCallback(choice, Self, Self))
    }

    /**
     * Layout click handlers; 0 and 1 pick the 10- or 25-token grant in
     * SouthDakotaPurchaseCallback.
     */
    fun btnBuyClicked10(view: View) {
        buyTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        buyTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Re-reads the stored balance, falling back to the in-memory value, so a change saved
        // under INT_KEY while the screen was hidden is shown.
        tokenCount = getSharedPreferences("tokenCount", 0).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Because the countdown is never reset here, a negative value brings the prompt back on
        // every start.
        if (adReviewCount < 0) {
            val reviewPopUp = ReviewPrompt(this)
            reviewPopUp.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, initialSpinnerPosition, Self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                Unit
            }
        }

    }

    override fun onDestroy() {
        // Releases the player made in onCreate before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends a plain-text share with the app name as subject and the share message plus this
     * package's store page as body, using a chooser from ShareChooserFactory.
     */
    fun shareAppLink(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=$packageName".trimIndent()
        )
        // Package names passed to ShareChooserFactory.createChooser with the intent and the title
        // string.
        val excludedApps = listOf(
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
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), excludedApps))
    }

    companion object {
        /**
         * Default balance used when no INT_KEY value exists.
         */
        private const val defaultValue = 0
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class SouthDakotaCashCallback(private val activity: SouthDakotaCash) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabling here keeps the button off until onAdLoaded enables it for the replacement
            // ad.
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
