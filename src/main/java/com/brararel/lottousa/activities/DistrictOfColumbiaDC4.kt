/*
 * Runs a four-ball draw screen that spends one token per draw and keeps the balance in the private
 * preferences file "tokenCount" under INT_KEY. Tokens are added back by Qonversion purchases of a
 * 10 or 25 pack, credited through addTokens. The reward button shows a rewarded AdMob ad with
 * TokenAwardCallbackTwo as its reward listener. onCreate must run first: it binds the views,
 * starts the first ad load and reads both counters. Each onStart then re-reads the balance,
 * retries a failed ad load, may show the review prompt and wires the spinner that switches to
 * other lottery screens.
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
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.tokens.DistrictOfColumbiaDC4ProductIdCallback
import app.tokens.TokenAwardCallbackTwo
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

class DistrictOfColumbiaDC4 : AppCompatActivity() {
    /**
     * This is public as a plain JVM field so code outside this class can change the balance. It
     * mirrors INT_KEY, and every change made in this class is written straight back.
     */
    @JvmField var tokenCount = 0
    /**
     * This holds the draws left before the review prompt. It is read from AD_REVIEW_KEY with 11
     * when absent, so on a fresh install the twelfth press takes it from 0 to -1 and the next
     * onStart shows the prompt.
     */
    private var adReviewCount = 0
    /**
     * This holds the loaded ad until it is shown. While it is null, a reward button press starts a
     * load instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * This is set when a load fails so that the next onStart tries once more.
     */
    private var adLoadFailed = false
    /**
     * This lets the spinner's anonymous listener pass the activity, since inside that object this
     * refers to the listener.
     */
    private val activity: DistrictOfColumbiaDC4 = this
    /**
     * This is this screen's position in lotto_choices. onCreate preselects it, and it is passed to
     * launchLotteryActivity with every picked position.
     */
    private val spinnerSelection = 30
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private val _layout = R.layout.districtofcolumbiadc4
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(_layout)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // The player is created once here and released in onDestroy; playButtonPressed starts it
        // on each draw.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)

        MobileAds.initialize(this)
        // The first load starts here; onAdLoaded enables the reward button and onAdFailedToLoad
        // disables it.
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner!!.adapter = adapter
            // This screen's own entry is preselected here, before onStart attaches the selection
            // listener.
            spinner.setSelection(spinnerSelection)

        }
        val sharedPreferences1 = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // On a first run the balance starts at 0, so the first draw shows the empty-balance toast.
        tokenCount = sharedPreferences1.getInt("INT_KEY", 0)
        adReviewCount = sharedPreferences1.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text =
            getString(R.string.token_string).format(tokenCount)
    }
    fun playButtonPressed(view: View) {
        // With a zero balance no draw happens and only the toast shows, but the review countdown
        // below still runs.
        if (tokenCount > 0) {
            mediaPlayer.start()

            // Ten copies of the same four views are scheduled, differing only in time: 50, 100,
            // 150, 200, 300, 400, 500, 800, 1100 and 1600. The gaps widen toward the end, so the
            // updates slow down.
            var ball = BallSet4(Ball01, Ball02, Ball03, Ball04, 50)
            ball.scheduleUpdate()
            ball = ball.copy(time = 100)
            ball.scheduleUpdate()
            ball = ball.copy(time = 150)
            ball.scheduleUpdate()
            ball = ball.copy(time = 200)
            ball.scheduleUpdate()
            ball = ball.copy(time = 300)
            ball.scheduleUpdate()
            ball = ball.copy(time = 400)
            ball.scheduleUpdate()
            ball = ball.copy(time = 500)
            ball.scheduleUpdate()
            ball = ball.copy(time = 800)
            ball.scheduleUpdate()
            ball = ball.copy(time = 1100)
            ball.scheduleUpdate()
            ball = ball.copy(time = 1600)
            ball.scheduleUpdate()

            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // Each draw costs one token; for example 5 becomes 4, which is shown at once and saved
            // to INT_KEY with apply, which writes in the background.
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
     * With no ad held, a press only starts a new load; the user must press again once onAdLoaded
     * enables the button.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(
                this,
                TokenAwardCallbackTwo(this, 0)
            )
        } else {
            loadRewardedAd()
        }
    }
    /**
     * This is called from onCreate, from onStart after a failure, from the reward button and from
     * the full-screen listener; each successful load replaces rewardedAd.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // The held ad is dropped and the button disabled, then another load starts at
                // the next screen start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // The full-screen listener attached here disables the button and reloads after
                // this ad closes or fails to show.
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    this@DistrictOfColumbiaDC4.rewardedAd = rewardedAd
                    rewardButton!!.isEnabled = true
                    this@DistrictOfColumbiaDC4.rewardedAd?.setFullScreenContentCallback(
                        DistrictOfColumbiaDc4Listener(
                            this@DistrictOfColumbiaDC4
                        )
                    )
                }
            })
    }
    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class DistrictOfColumbiaDc4Listener(private val activity: DistrictOfColumbiaDC4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Because this is cleared as soon as the ad appears, any later press goes to the load
            // branch instead of reusing this ad.
            activity.rewardedAd = null
        }
    }
    /**
     * ObjectRef gives DistrictOfColumbiaDC4ProductIdCallback a shared holder to write the product
     * id into. purchase then uses its element, and PurchaseCallback credits tokens by the same
     * index.
     */
    private fun purchaseTokenPack(index: Int) {
        val offeringID = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(DistrictOfColumbiaDC4ProductIdCallback(offeringID, index, this))

        Qonversion.purchase(
            this,
            offeringID.element!!,
            PurchaseCallback(index, this, this)
        )
    }
    /**
     * Pack index 0 is credited as 10 tokens in PurchaseCallback; index 1, from btnBuyClicked25, is
     * credited as 25.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokenPack(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokenPack(1)
    }
    /**
     * activity and context are the same screen: one is used for toasts, the other for strings and
     * crediting.
     */
    class PurchaseCallback(val index: Int, private val activity: DistrictOfColumbiaDC4, private val context: DistrictOfColumbiaDC4):
        QonversionPermissionsCallback{
        /**
         * The permissions map is not read. Only index decides the amount, and an index other than
         * 0 or 1 credits nothing.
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
         * On failure the balance is unchanged and only the SDK's description is shown.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }
    companion object{
        private const val defaultIndex = 0
        /**
         * This adds to the in-memory balance, refreshes the label and persists the total; for
         * example, 3 tokens plus a 25 pack stores 28 under INT_KEY.
         */
        fun addTokens(dc: DistrictOfColumbiaDC4, count: Int) {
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
        // The current value is the default, so the in-memory balance stays if the key is absent,
        // while any balance saved while this screen was stopped is picked up.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            // The flag is cleared before the retry so that a further failure sets it again for the
            // next start.
            adLoadFailed = false
            loadRewardedAd()
        }
        // This compares the in-memory count, which onCreate read from preferences and
        // playButtonPressed lowers.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // A fresh listener replaces the previous one on every start.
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
        // This frees the player created in onCreate.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        // The text goes through trimIndent, which drops the leading blank line, so it reads as the
        // share message, an empty line, then the store link for this package.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=$packageName").trimIndent()
        )
        val pm = packageManager
        // These package names go to ShareChooserFactory together with the chooser title; the
        // factory decides how they shape the chooser.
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
