/*
 * Drives a five-ball draw screen where each draw costs one token from the balance kept under
 * INT_KEY in the private "tokenCount" preferences. The balance grows through Qonversion purchases
 * of a 10 or 25 pack, which addTokens credits. The reward button shows a rewarded AdMob ad with
 * TokenRewardGroupTwoTask as its reward listener. onCreate binds the views, starts the first ad
 * load and reads both counters, and must precede everything else. Every onStart reloads the
 * balance, retries a failed ad load, may show the review prompt and sets the spinner listener that
 * moves to other lottery screens.
 */
package com.brararel.lottousa.activities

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
import app.ball.BallSet5Sep
import app.lottery.util.LotteryHelper
import app.tokens.DistrictOfColumbiaDC5ProductCallback
import app.tokens.TokenRewardGroupTwoTask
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
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class DistrictOfColumbiaDC5 : AppCompatActivity() {
    /**
     * This is exposed as a plain JVM field so code outside the class can adjust the balance. Each
     * change made in this class is saved back to INT_KEY.
     */
    @JvmField var tokenCount = 0
    /**
     * This counts down the draws to the review prompt. It is loaded from AD_REVIEW_KEY, or 11 when
     * missing, so from a fresh install twelve presses reach -1 and the following onStart shows the
     * prompt.
     */
    private var adReviewCount = 0
    /**
     * A non-null value is an ad ready to show; null sends reward button presses to a new load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * This records a failed load so that onStart retries it once.
     */
    private var adLoadFailed = false
    /**
     * The spinner's anonymous listener uses this, because inside that object this means the
     * listener.
     */
    private val activity: DistrictOfColumbiaDC5 = this
    /**
     * This is the index of this screen in lotto_choices. It is preselected in onCreate and handed
     * to launchLotteryActivity alongside each picked position.
     */
    private val spinnerSelection = 29
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private val _layout = R.layout.districtofcolumbiadc5
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(_layout)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // The player is made once here, started on each draw and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        MobileAds.initialize(this)
        // The first ad load begins here; its callbacks enable or disable the reward button.
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
            // The screen's own entry is preselected here, before any selection listener exists;
            // onStart attaches it.
            spinner.setSelection(spinnerSelection)

        }
        val sharedPreferences1 = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // A first run starts with 0 tokens, so the first draw only shows the empty-balance toast.
        tokenCount = sharedPreferences1.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences1.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text =
            getString(R.string.token_string).format(tokenCount)

    }
    fun playButtonPressed(view: View) {
        // With no tokens left nothing is drawn and only the toast appears, but the review
        // countdown further down still runs.
        if (tokenCount > 0) {
            mediaPlayer.start()

            // Ten copies of the five-view set are scheduled, changing only time: 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600. The intervals widen, so the updates slow
            // toward the end.
            var ball = BallSet5Sep(Ball01, Ball02, Ball03, Ball04, Ball05, 50)
            ball.scheduleUpdates()
            ball = ball.copy(time = 100)
            ball.scheduleUpdates()
            ball = ball.copy(time = 150)
            ball.scheduleUpdates()
            ball = ball.copy(time = 200)
            ball.scheduleUpdates()
            ball = ball.copy(time = 300)
            ball.scheduleUpdates()
            ball = ball.copy(time = 400)
            ball.scheduleUpdates()
            ball = ball.copy(time = 500)
            ball.scheduleUpdates()
            ball = ball.copy(time = 800)
            ball.scheduleUpdates()
            ball = ball.copy(time = 1100)
            ball.scheduleUpdates()
            ball = ball.copy(time = 1600)
            ball.scheduleUpdates()

            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // One token is spent per draw; for example 2 becomes 1, which is shown on the label
            // and saved to INT_KEY with apply, which writes asynchronously.
            tokenCount -= 1
            
            tokenText.text =
                getString(R.string.token_string).format(tokenCount)
        editor.putInt("INT_KEY", tokenCount)
        editor.apply()
        } else {
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        // Every press counts down towards the review prompt
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    /**
     * If no ad is held, the press only starts a load; a later press after onAdLoaded re-enables
     * the button will show it.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(
                this,
                TokenRewardGroupTwoTask(this, 0)
            )
        } else {
            loadRewardedAd()
        }
    }
    /**
     * Callers are onCreate, onStart after a failure, the reward button and the full-screen
     * listener; each successful load overwrites rewardedAd.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // The ad is cleared and the button disabled so presses fall through to a reload,
                // and a new load waits for the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // The full-screen listener attached here disables the button and reloads after
                // this ad closes or fails to show.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@DistrictOfColumbiaDC5.rewardedAd = rewardedAd
                    rewardButton!!.isEnabled = true
                    this@DistrictOfColumbiaDC5.rewardedAd?.setFullScreenContentCallback(
                        DistrictOfColumbiaDc5Listener(
                            this@DistrictOfColumbiaDC5
                        )
                    )
                }
            })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class DistrictOfColumbiaDc5Listener(private val activity: DistrictOfColumbiaDC5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Because this is cleared as soon as the ad is on screen, any later press reloads
            // instead of reusing this ad.
            activity.rewardedAd = null
        }
    }
    /**
     * ObjectRef gives DistrictOfColumbiaDC5ProductCallback a shared holder to write the product id
     * into. purchase then passes its element, and PurchaseCallback credits tokens by the same
     * index.
     */
    private fun purchaseTokenPack(index: Int) {
        val offeringID = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(DistrictOfColumbiaDC5ProductCallback(offeringID, index, this))

        Qonversion.purchase(
            this,
            offeringID.element!!,
            PurchaseCallback(index, this, this)
        )
    }
    /**
     * Index 0 maps to 10 tokens in PurchaseCallback; index 1, from btnBuyClicked25, maps to 25.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokenPack(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokenPack(1)
    }
    /**
     * Both activity and context receive the same screen: one shows toasts, the other supplies
     * strings and receives the tokens.
     */
    class PurchaseCallback(val index: Int, private val activity: DistrictOfColumbiaDC5, private val context: DistrictOfColumbiaDC5):
        QonversionPermissionsCallback{
        /**
         * The permissions map goes unused. index alone picks the pack, and any index besides 0 or
         * 1 adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == defaultIndex) {
                Toast.makeText(
                    activity,
                    context.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(context, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    activity,
                    context.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(context, 25)
            }
        }

        /**
         * On error no tokens are added and only the SDK's description is shown.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }
    companion object{
        private const val defaultIndex = 0
        /**
         * This increases the in-memory balance, updates the label and saves the result; for
         * example, 7 tokens plus a 10 pack stores 17 under INT_KEY.
         */
        fun addTokens(dc: DistrictOfColumbiaDC5, count: Int) {
            val sharedPreferences1: SharedPreferences = dc.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor: SharedPreferences.Editor = sharedPreferences1.edit()
            dc.tokenCount += count
            dc.tokenText.text =
                dc.getString(R.string.token_string).format(dc.tokenCount)
            editor.putInt("INT_KEY", dc.tokenCount)
            editor.apply()
        }
    }

    override fun onStart() {
        super.onStart()
        // The current value serves as the default, so a missing key keeps the in-memory balance,
        // while a balance saved during the stop is loaded.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            // The flag is reset before retrying so that another failure sets it again for the next
            // start.
            adLoadFailed = false
            loadRewardedAd()
        }
        // This checks the in-memory count, which onCreate read and each play press decrements.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // A new listener object replaces the old one on each start.
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(pos, spinnerSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Another interface callback
            }
        }
    }

    override fun onDestroy() {
        // This releases the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        // trimIndent removes the leading blank line, so the text becomes the share message, an
        // empty line, then the store link built from this package name.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=$packageName").trimIndent()
        )
        val pm = packageManager
        // This package list and the chooser title go to ShareChooserFactory, which decides how the
        // list affects the chooser.
        val shareList = listOf(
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
        val pickIntent = ShareChooserFactory.createChooser(pm, shareIntent, getString(R.string.share_app_button_string), shareList)
        startActivity(pickIntent)
    }
}
