/*
 * Drives a six-ball lottery screen whose plays cost tokens from a balance kept in the "tokenCount"
 * preferences under INT_KEY, the same store other game screens read. onCreate loads the balance
 * and the review countdown and starts a rewarded-ad load; playButtonPressed spends a token and
 * schedules staggered ball updates; addTokens credits purchases. The loaded ad is kept in
 * rewardedAd until it is shown, and MegabucksAdCallback requests a fresh one after dismissal or a
 * show failure. onStart refreshes the balance, retries a failed ad load, may show a review prompt
 * and wires the game-selection spinner.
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
import app.ball.SixBallSnapshotC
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
import app.tokens.MassachusettsMegabucksDoublerProductCallback
import app.tokens.TokenBonusListener5
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MassachusettsMegabucksDoubler : AppCompatActivity() {
    /**
     * Public field with no getter, so the static addTokens can change it on whichever instance it
     * is given.
     */
    @JvmField var tokenCount: Int = 0
    /**
     * Starts at 11 for a fresh install and loses one per play press; below zero, onStart shows the
     * review prompt.
     */
    private var adReviewCount: Int = 0
    private lateinit var rewardButton: Button
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so the next onStart requests a new ad; it is reset before that request
     * is made.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Lets the anonymous spinner listener refer to the activity, since this inside the listener is
     * the listener itself.
     */
    private val activity = this
    private val layoutId: Int = R.layout.massachusettsmegabucksdoubler
    /**
     * This game's index in lotto_choices, used both to preselect the spinner and as the reference
     * position given to LotteryHelper.
     */
    private val defaultSelection: Int = 94

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // One player per activity lifetime, started on each play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)

        // The reward button only becomes usable after this load reports success in onAdLoaded.
        loadRewardedAd()

        val spinner = findViewById<View>(R.id.spinner) as Spinner
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection)

         val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // An absent balance reads as zero and an absent review count as 11; both come from the
        // file that addTokens and playButtonPressed write.
        tokenCount = sharedPref.getInt("INT_KEY", ZERO)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        val tokenTextTemplate = getString(R.string.token_string)
        TextFormatter.setFormattedText(arrayOf(tokenCount), 1, tokenTextTemplate, "format(format, *args)", tokenText)
    }

    fun playButtonPressed(view: View) {
        // A play needs a positive balance; at zero, only the toast is shown and no token is spent.
        if (tokenCount > ZERO) {
            mediaPlayer.start()

            // Ten ball updates in all: this base plus nine copies that change only the delay,
            // spaced 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600 ms.
            val base = SixBallSnapshotC(ball01, ball02, ball03, ball04, ball05, ball06, 50)
            val snapshot2 = base.copy(delayMillis = 100L)
            val snapshot3 = base.copy(delayMillis = 150L)
            val snapshot4 = base.copy(delayMillis = 200L)
            val snapshot5 = base.copy(delayMillis = 300L)
            val snapshot6 = base.copy(delayMillis = 400L)
            val snapshot7 = base.copy(delayMillis = 500L)
            val snapshot8 = base.copy(delayMillis = 800L)
            val snapshot9 = base.copy(delayMillis = 1100L)
            val snapshot10 = base.copy(delayMillis = 1600L)

            base.scheduleBallUpdate()
            snapshot2.scheduleBallUpdate()
            snapshot3.scheduleBallUpdate()
            snapshot4.scheduleBallUpdate()
            snapshot5.scheduleBallUpdate()
            snapshot6.scheduleBallUpdate()
            snapshot7.scheduleBallUpdate()
            snapshot8.scheduleBallUpdate()
            snapshot9.scheduleBallUpdate()
            snapshot10.scheduleBallUpdate()

            val sharedPref =  getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()

            // The decrement, the label and the stored value all use the same number; a balance of
            // 1 becomes 0 and the next press shows the toast.
            tokenCount--
            val tokenTextTemplate = getString(R.string.token_string)
            TextFormatter.setFormattedText(arrayOf(tokenCount), 1, tokenTextTemplate, "format(format, *args)", tokenText)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs whether or not a token was spent, so even presses at zero bring the review prompt
        // closer; 11 reaches -1 after twelve presses.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // With an ad ready it is shown along with a reward listener built from this activity and
        // 2; otherwise the tap just requests another ad.
        if (rewardedAd != null) {
            rewardedAd?.show(this,  TokenBonusListener5(this, 2))
        } else {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

            // The ad comes back asynchronously; on success it is stored, the button is enabled and
            // MegabucksAdCallback is attached so a replacement is loaded when this ad closes.
            RewardedAd.load(this, adUnitId, adRequest, object: RewardedAdLoadCallback() {
            // A failed load is tried again on the next start, and the button stays disabled until one
            // succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@MassachusettsMegabucksDoubler.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@MassachusettsMegabucksDoubler.rewardedAd?.setFullScreenContentCallback(MegabucksAdCallback(this@MassachusettsMegabucksDoubler))
            }
        })
    }

    companion object {
        @JvmStatic
        fun addTokens(doubler: MassachusettsMegabucksDoubler, amount: Int) {
            val sharedPref = doubler.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            doubler.tokenCount = doubler.tokenCount + amount
            val tokenTextTemplate = doubler.getString(R.string.token_string)
            TextFormatter.setFormattedText(arrayOf(doubler.tokenCount), 1, tokenTextTemplate, "format(format, *args)", doubler.tokenText)
            editor.putInt("INT_KEY", doubler.tokenCount)
            editor.apply()
        }
        const val ZERO = 0
    }

     /**
      * Turns a successful purchase into tokens: index 0 grants 10 and index 1 grants 25 via
      * addTokens, each with its own toast, and other indexes do nothing. Failures show the error
      * description.
      */
     private class MegabucksPurchaseCallback(
        private val index: Int,
        private val activity: MassachusettsMegabucksDoubler,
        private val doubler: MassachusettsMegabucksDoubler
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == ZERO) {
                Toast
                    .makeText(activity, doubler.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(doubler, 10)
            }
            if (index == 1) {
                Toast
                    .makeText(activity, doubler.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(doubler, 25)
            }
        }
    }

    fun purchaseTokens(index: Int) {
        // shared with the offerings callback
        val productId = ObjectRef<String>()
        productId.element = ""
        // The holder, the index and this activity go to the product callback; the purchase call
        // then uses whatever the holder's element contains as the product id.
        Qonversion.offerings(MassachusettsMegabucksDoublerProductCallback(productId, index, this))
        Qonversion.purchase(
            this,
            productId.element!!,
            MegabucksPurchaseCallback(index, this, this)
        )
    }

    // Megabucks  10 Token Purchase
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    // Megabucks  25 Token Purchase
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    public override fun onStart() {
        super.onStart()
        // Refreshed on every start because the same key is written by other game screens; if
        // nothing is stored, the in-memory count is kept.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount only moves down in this activity's code, so once it is negative the prompt
        // appears on each later start.
        if (adReviewCount < 0) {
            val launchApp = ReviewPrompt(this)
            launchApp.show()
        }

        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Set after onCreate's preselection; any pick forwards the position together with
        // defaultSelection and this activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onItemSelected(parent: AdapterView<*>?, selectedView: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Releases the player from onCreate before the superclass tears the activity down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val intentShare = Intent(Intent.ACTION_SEND).setType("text/plain")
        intentShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the leading blank line, so the text is the share message, a blank
        // line, then a store link ending with this app's packageName.
        intentShare.putExtra(Intent.EXTRA_TEXT, StringBuilder("\n" + getString(
            R.string.share_message
        ) + "\n\n").append("https://play.google.com/store/apps/details?id=").append(packageName).toString().trimIndent())

        // Fifteen package names passed to the chooser factory along with the intent and the
        // chooser title.
        val packageList: List<String> = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        startActivity(
            ShareChooserFactory.createChooser(packageManager, intentShare, getString(R.string.share_app_button_string), packageList)
        )
    }

    /**
     * Clears rewardedAd as soon as the ad is on screen so it can't be shown again; when the ad
     * closes or fails to show, the button is disabled until the new load that starts here
     * succeeds.
     */
    class MegabucksAdCallback(private val activity: MassachusettsMegabucksDoubler) : FullScreenContentCallback() {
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
