/*
 * Runs the four-ball variant of the draw screen. Each play spends one token from the "tokenCount"
 * preferences that IowaPick3 also reads and writes under INT_KEY. Tokens are refilled by a
 * rewarded ad or by 10- and 25-token purchases through Qonversion. Each purchase result goes
 * through PurchaseCallback into the companion's addTokens. A shared countdown under AD_REVIEW_KEY
 * drops on every play press; once it is negative, onStart shows a review prompt. A failed ad load
 * is retried on the next onStart. A finished or unshowable ad is replaced at once through
 * IowaPick4Callback.
 */
package com.brararel.lottousa.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import app.ball.BallSet4
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.tokens.TokenAwardListenerGroupOne
import androidx.appcompat.app.AppCompatActivity
import app.animation.AnimationRunner
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class IowaPick4 : AppCompatActivity() {
    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Increases the live balance, updates the label and stores the new total. For example, 0
         * tokens plus a 10 pack leaves 10 in memory and under INT_KEY. tokenText must already be
         * assigned by onCreate, otherwise the lateinit read throws.
         */
        fun addTokens(pick: IowaPick4, amount: Int) {
            val sharedPref = pick.getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            pick.tokenCount += amount
            pick.tokenText.text = String.format(pick.getString(R.string.token_string), pick.tokenCount)
            sharedPref.putInt("INT_KEY", pick.tokenCount)
            sharedPref.apply()
        }
    }

    private val activity = this
    private val layoutResId = R.layout.iowapick4
    /**
     * Starting spinner position for this screen, also handed to LotteryHelper with each later
     * selection.
     */
    private val defaultSelection = 67
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Exposed as a plain field so addTokens and the purchase callback can write it.
     */
    @JvmField var tokenCount = 0
    /**
     * Decremented on every play press and never raised in this class. A negative value makes each
     * onStart show the review prompt.
     */
    private var adReviewCounter = 0
    private lateinit var rewardButton: Button
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised when a load fails; onStart clears it and tries once more.
     */
    private var adLoadFailed = false
    private lateinit var ball1: TextView
    private lateinit var ball2: TextView
    private lateinit var ball3: TextView
    private lateinit var ball4: TextView
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // The player is released in onDestroy and started again on each paid play.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball1 = findViewById(R.id.Ball01)
        ball2 = findViewById(R.id.Ball02)
        ball3 = findViewById(R.id.Ball03)
        ball4 = findViewById(R.id.Ball04)


        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // No selection listener exists yet; onStart installs it, so this position is set with no
        // handler attached.
        spinner.setSelection(defaultSelection)

        //Load Token Count
        val sharedPref: SharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Missing keys give 0 tokens and a review countdown of 11, so the twelfth press leaves -1
        // and the next start prompts.
        tokenCount = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)

        //token count
        tokenText = findViewById(R.id.token_text)
        val textToSetToken = String.format(getString(R.string.token_string), tokenCount)

        tokenText.text = textToSetToken
    }

    /**
     * A press with a positive balance plays the sound, animates the four balls in two batches and
     * spends one token. A press at zero only shows a toast. In both cases the review countdown
     * decreases. For example, 2 tokens become 1, stored immediately with apply.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // Each copy keeps the four ball views and changes only time. The two batches run at
            // 50, 100, 150, 200, 300 and then 400, 500, 800, 1100, 1600.
            val b = BallSet4(ball1, ball2, ball3, ball4, 50L)

            AnimationRunner.animate(b, b.copy(time = 100L), b.copy(time = 150L), b.copy(time = 200L), b.copy(time = 300L))
            AnimationRunner.animate(b.copy(time = 400L), b.copy(time = 500L), b.copy(time = 800L), b.copy(time = 1100L), b.copy(time = 1600L))

            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPref.putInt("INT_KEY", tokenCount)
            sharedPref.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Outside the token branch, so a refused play still counts toward the review prompt.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE).edit()
        adReviewCounter--
        sharedPref.putInt("AD_REVIEW_KEY", adReviewCounter)
        sharedPref.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // The award listener is built with index 1.
            rewardedAd?.show(this, TokenAwardListenerGroupOne(this, 1))
        } else {
            // Without a loaded ad the press starts another load. onAdLoaded re-enables the button.
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failed load clears the ad, disables the button and requests another on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Connects the ad's full-screen events to this activity so that dismissal or a
                // show failure leads to a fresh load.
                rewardedAd?.fullScreenContentCallback = IowaPick4Callback(activity)
            }
        })
    }

    /**
     * index 0 selects the first product of the main offering and index 1 the second, matching the
     * 10- and 25-token grants in PurchaseCallback. prodId stays empty unless a product exists at
     * index, since getOrNull yields null past the end.
     */
    private fun purchaseTokens(index: Int){
        var prodId: String? = ""
        // Looks up the product id of the chosen token pack
        Qonversion.offerings(object : QonversionOfferingsCallback {
            override fun onSuccess(offerings: QOfferings) {
                val product = offerings.main?.products?.getOrNull(index)
                if (product != null) {
                    prodId = product.qonversionID
                }
            }

            override fun onError(error: QonversionError) {
                Toast.makeText(this@IowaPick4, error.description, Toast.LENGTH_LONG).show()
            }
        })
        Qonversion.purchase(this, prodId!!, PurchaseCallback(index, this, this))
    }

    /**
     * On success, grants 10 tokens for index 0 and 25 for index 1, each with a matching toast. Any
     * other index grants nothing. Errors show the service's description.
     */
    private class PurchaseCallback(
        private val index: Int,
        private val context: IowaPick4,
        private val pick: IowaPick4
    ) :
        QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(
                    pick,
                    10
                )
            }
            if (index == 1) {
                Toast.makeText(context, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                addTokens(
                    pick,
                    25
                )
            }
        }
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The current in-memory count is only the fallback. A stored value, including one changed
        // on the three-ball screen, replaces it.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            // Clearing the flag first means a repeated failure is retried again on the next start,
            // not in a loop.
            adLoadFailed = false
            loadRewardedAd()
        }

        if (adReviewCounter < 0) {
            val rpf = ReviewPrompt(this)
            rpf.show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Installed anew on each start. A selection forwards its position, defaultSelection and
        // this activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Releases the MediaPlayer from onCreate before the base class finishes destroying the
        // activity.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        // After trimIndent removes the leading blank line, the text is the share message, a blank
        // line, and the store link for packageName.
        val sendText = "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=$packageName"
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        val appName = getString(R.string.app_name)
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, appName)
        sendIntent.putExtra(Intent.EXTRA_TEXT, sendText.trimIndent())
        // This array is passed as a list to ShareChooserFactory together with the send intent and
        // the chooser title.
        val listOfApps = arrayOf("com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        val arrayActivities = listOfApps.asList()
        val chooserIntent: Intent = ShareChooserFactory.createChooser(
            this.packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            arrayActivities
        )
        startActivity(chooserIntent)
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IowaPick4Callback(private val activity: IowaPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabled here and re-enabled only once the replacement ad reports onAdLoaded.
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
