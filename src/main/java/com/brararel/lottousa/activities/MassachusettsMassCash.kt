/*
 * Runs one lottery game screen that spends a token balance to animate five number balls, and earns
 * tokens back through rewarded ads and in-app purchases. The balance lives in the "tokenCount"
 * preferences under INT_KEY, which other game screens also use, and onCreate, onStart,
 * playButtonPressed and addTokens each reread or rewrite it so the label and storage stay in step.
 * A rewarded ad is loaded in onCreate, held in rewardedAd, cleared once shown, and reloaded by
 * MassCashAdCallback after it is dismissed or fails to show. Every play press also counts down
 * adReviewCount, which decides when onStart shows a review prompt.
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
import app.ball.BallReveal5A
import androidx.appcompat.app.AppCompatActivity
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
import app.text.TextFormatter
import kotlin.jvm.internal.Ref.ObjectRef
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MassachusettsMassCashOfferingsCallback
import app.tokens.MixedGameTokenAward
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MassachusettsMassCash : AppCompatActivity() {
    @JvmField var tokenCount = 0
    /**
     * Countdown to the review prompt: starts at 11 when nothing is stored and drops by one on
     * every play press, with or without tokens.
     */
    private var adReviewCount = 0
    private lateinit var rewardButton: Button
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so onStart knows to request another ad; onStart clears it before that
     * retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Kept so the spinner listener in onStart can pass the activity, because a plain this inside
     * that listener would mean the listener object.
     */
    private val activity = this
    private val layoutId = R.layout.massachusettsmasscash
    /**
     * Spinner position of this game in the lotto_choices list; onCreate preselects it, and the
     * selection listener passes it along with the picked position.
     */
    private val defaultSelection = 95

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView

    /**
     * Maps a finished purchase to a token grant: index 0 adds 10 and index 1 adds 25 through
     * addTokens, while any other index shows nothing and adds nothing. An error only shows the
     * store's description in a toast.
     */
    private class MassCashPurchaseCallback(
        private val index: Int,
        private val activity: MassachusettsMassCash,
        private val cash: MassachusettsMassCash
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == ZERO) {
                Toast
                    .makeText(activity, cash.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(cash, 10)
            }
            if (index == 1) {
                Toast
                    .makeText(activity, cash.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(cash, 25)
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy, so every play press reuses the same player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)


        MobileAds.initialize(this)

        // Starts the first ad load right after SDK initialization; the reward button is enabled
        // only once onAdLoaded runs.
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner) as Spinner
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection)

        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Same preference file and keys as addTokens and playButtonPressed; a missing token value
        // reads as zero and a missing review count as 11.
        tokenCount = sharedPref.getInt("INT_KEY", ZERO)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        val tokenTextTemplate = getString(R.string.token_string)
        TextFormatter.setFormattedText(arrayOf(tokenCount), 1, tokenTextTemplate, "format(format, *args)", tokenText)
    }

    fun playButtonPressed(view: View) {
        // Playing needs at least one token, so this path never drives the balance below zero; with
        // none, only a toast is shown.
        if (tokenCount > ZERO) {
            mediaPlayer.start()

            // The base reveal and its nine copies differ only in their time value, which runs from
            // 50 to 1600 ms with widening gaps, and each one is scheduled separately.
            val snapshot1 = BallReveal5A(ball01, ball02, ball03, ball04, ball05, 50)
            val snapshot2 = snapshot1.copy(timeMillis = 100L)
            val snapshot3 = snapshot1.copy(timeMillis = 150L)
            val snapshot4 = snapshot1.copy(timeMillis = 200L)
            val snapshot5 = snapshot1.copy(timeMillis = 300L)
            val snapshot6 = snapshot1.copy(timeMillis = 400L)
            val snapshot7 = snapshot1.copy(timeMillis = 500L)
            val snapshot8 = snapshot1.copy(timeMillis = 800L)
            val snapshot9 = snapshot1.copy(timeMillis = 1100L)
            val snapshot10 = snapshot1.copy(timeMillis = 1600L)

            snapshot1.scheduleReveal()
            snapshot2.scheduleReveal()
            snapshot3.scheduleReveal()
            snapshot4.scheduleReveal()
            snapshot5.scheduleReveal()
            snapshot6.scheduleReveal()
            snapshot7.scheduleReveal()
            snapshot8.scheduleReveal()
            snapshot9.scheduleReveal()
            snapshot10.scheduleReveal()

            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()

            // One token is spent, then the label and the preference are both set from the new
            // value; for example, 3 tokens becomes 2 in both places.
            tokenCount--
            val tokenTextTemplate = getString(R.string.token_string)
            TextFormatter.setFormattedText(arrayOf(tokenCount), 1, tokenTextTemplate, "format(format, *args)", tokenText)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This sits outside the if, so a press without tokens still counts toward the review
        // prompt; from the default 11, the twelfth press stores -1.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Shows the loaded ad; if none is ready, the tap only starts a new load, and the user has
        // to tap again after it arrives.
        if (rewardedAd != null) {
            rewardedAd!!.show(this, MixedGameTokenAward(this, 2))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // The result arrives in the callback, not as a return value; onAdLoaded stores the ad,
        // enables the button and attaches MassCashAdCallback, which fetches the next ad once this
        // one closes.
        RewardedAd.load(this, adUnitId, adRequest, object: RewardedAdLoadCallback() {
            // The load is retried on the next start, and the reward button stays disabled until some load
            // succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@MassachusettsMassCash.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@MassachusettsMassCash.rewardedAd?.setFullScreenContentCallback(MassCashAdCallback(this@MassachusettsMassCash))
            }
        })
    }

    companion object {
        @JvmStatic
        fun addTokens(cash: MassachusettsMassCash, amount: Int) {
            val sharedPref = cash.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            cash.tokenCount = cash.tokenCount + amount
            val tokenTextTemplate = cash.getString(R.string.token_string)
            TextFormatter.setFormattedText(arrayOf(cash.tokenCount), 1, tokenTextTemplate, "format(format, *args)", cash.tokenText)
            editor.putInt("INT_KEY", cash.tokenCount)
            editor.apply()
        }
        const val ZERO = 0
    }

    fun purchaseTokens(index: Int) {
        // shared with the offerings callback
        val productId = ObjectRef<String>()
        productId.element = ""
        // The offerings callback receives the holder, the index and this activity; purchase then
        // reads the holder's element as the product id.
        Qonversion.offerings(MassachusettsMassCashOfferingsCallback(productId, index, this))
        Qonversion.purchase(
            this,
            productId.element!!,
            MassCashPurchaseCallback(index, this, this)
        )
    }

    // Mass Cash 10 Token Purchase
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    // Mass Cash 25 Token Purchase
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    public override fun onStart() {
        super.onStart()
        // Reread because other game screens use the same preference file and key, so the balance
        // may have changed while this screen was stopped; the current field is the fallback when
        // nothing is stored.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Only the count loaded in onCreate and lowered by play presses is checked; this
        // activity's code never raises it again, so once it falls below zero each later start
        // shows the prompt.
        if (adReviewCount < 0) {
            val launchApp = ReviewPrompt(this)
            launchApp.show()
        }

        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Attached here, after onCreate has set the selection to defaultSelection; each pick hands
        // the picked position, this screen's own position and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

        fun shareAppLink(view: View) {
            val intentShare = Intent(Intent.ACTION_SEND)
            intentShare.type = "text/plain"
            intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The text starts with a blank line that trimIndent drops, leaving the share message,
            // an empty line and a store link built from this app's packageName.
            intentShare.putExtra(
                Intent.EXTRA_TEXT, StringBuilder("\n" + getString(R.string.share_message) + "\n\n")
                    .append("https://play.google.com/store/apps/details?id=")
                    .append(packageName)
                    .toString()
                    .trimIndent()
            )

            // Fifteen package names, handed to the chooser factory together with the send intent
            // and the chooser title.
            val packageList: List<String> = listOf(
                "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
                "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
                "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr",
                "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger",
                "com.google.android.gm"
            )

            startActivity(
                ShareChooserFactory.createChooser(
                    packageManager,
                    intentShare,
                    getString(R.string.share_app_button_string),
                    packageList
                )
            )
        }
    

    /**
     * Limits each loaded ad to one showing: onAdShowedFullScreenContent clears rewardedAd so the
     * same ad is not offered twice, and dismissal or a failed show disables the button and starts
     * the next load, which enables the button again on success.
     */
    class MassCashAdCallback(private val activity: MassachusettsMassCash) : FullScreenContentCallback() {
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
