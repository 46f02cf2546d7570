/*
 * Runs a lottery screen where each play spends one token from a count stored in the shared
 * preferences file "tokenCount", which can be refilled by watching a rewarded ad or by a
 * Qonversion purchase. onCreate wires the views, starts the first ad load and reads the stored
 * counters, and onStart re-reads the token count and retries a failed ad load. The ad load
 * callback and NewHampshirePick4Listener keep rewardedAd and the reward button in step, so the
 * button is enabled only while a loaded ad is held. Every change to tokenCount goes through the
 * field, the label and the preferences together.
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
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import app.animation.AnimationRunner
import app.ball.BallSet4
import androidx.appcompat.app.AppCompatActivity
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.review.ReviewPrompt
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.share.ShareChooserFactory
import app.tokens.NewHampshirePick4ProductCallback
import app.tokens.TokenRewardGroupThreeTask
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewHampshirePick4 :  AppCompatActivity() {
    /**
     * Tokens left to play; mirrored under "INT_KEY" in the "tokenCount" preferences and shown in
     * tokenText after each change.
     */
    @JvmField var tokenCount = 0
    /**
     * Counts down once per play press and is saved under "AD_REVIEW_KEY"; onStart shows the review
     * prompt once it goes below zero.
     */
    private var adReviewCounter = 0
    var rewardedAd: RewardedAd? = null
    /**
     * Set only when a load fails, so onStart knows to request a new ad.
     */
    private var adLoadFailed = false
    private val rewardAdUnitId = "YOUR_REWARDED_AD_UNIT_ID"

    private lateinit var Ball01 : TextView
    private lateinit var Ball02 : TextView
    private lateinit var Ball03 : TextView
    private lateinit var Ball04 : TextView


    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText : TextView
    private lateinit var rewardButton: Button

     /**
      * Index of this screen in the lotto_choices spinner, used both to preselect it and to tell
      * LotteryHelper which screen is current.
      */
     private  val spinnerPosition = 128
    private  val layoutId = R.layout.newhampshirepick4

    internal val newhampshirepick4 : NewHampshirePick4 = this

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        this.setContentView(this.layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.rewardButton = findViewById(R.id.rewardButton)
        // One player is kept for the activity's life and released in onDestroy.
        this.mediaPlayer = MediaPlayer.create(this@NewHampshirePick4, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)

        // The first ad request is sent here, so the reward button state comes from the load
        // callback.
        MobileAds.initialize(this)
        loadRewardedAd()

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
        spinner.setSelection(spinnerPosition)


        val readAdPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        this.tokenCount = readAdPreferences.getInt("INT_KEY", 0)
        // With nothing saved the counter starts at 11, so the twelfth play press takes it to -1
        // and the next onStart shows the prompt.
        this.adReviewCounter = readAdPreferences.getInt("AD_REVIEW_KEY", 11)

        this.tokenText = findViewById(R.id.token_text)
        this.tokenText.text = getString(R.string.token_string).format(this.tokenCount)
}



    fun playButtonPressed(view: View) {



        // With no tokens no animation plays and only a toast is shown, but the review counter
        // below still drops.
        if (this.tokenCount > 0)
        {
            this.mediaPlayer.start()

            val ballSet : BallSet4 = BallSet4(Ball01, Ball02, Ball03, Ball04, 50)

            // Ten BallSet4 copies differ only in time (50, 100, 150, 200, 300, then 400, 500, 800,
            // 1100, 1600) and are handed to AnimationRunner in two groups of five.
            AnimationRunner.animate(ballSet, ballSet.copy(time = 100), ballSet.copy(time = 150), ballSet.copy(time = 200), ballSet.copy(time = 300))
            AnimationRunner.animate(ballSet.copy(time = 400), ballSet.copy(time = 500), ballSet.copy(time = 800), ballSet.copy(time = 1100), ballSet.copy(time = 1600))


            val subTokenPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val subTokenEdit = subTokenPreferences.edit()

            // Example: 3 tokens become 2, the label shows 2 and 2 is written to "INT_KEY".
            tokenCount--
            this.tokenText!!.text = getString(R.string.token_string).format(tokenCount)

            subTokenEdit.putInt("INT_KEY", this.tokenCount)
            subTokenEdit.apply()
        }
        else
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

        val subReviewCounter = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val subReviewEdit = subReviewCounter.edit()

        adReviewCounter--
        subReviewEdit.putInt("AD_REVIEW_KEY", adReviewCounter)

        subReviewEdit.apply()

    }

    fun rewardButtonPressed(view: View) {
        // Without a loaded ad the press only requests one, and the button stays as the load
        // callback leaves it.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenRewardGroupThreeTask(this, 2))
        } else {
            loadRewardedAd()
        }
    }


    private fun loadRewardedAd() {

        val adRequest = AdRequest.Builder().build()


        RewardedAd.load(
            this, rewardAdUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Retries on the next start after every failure. The button stays disabled until a load
                // succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton!!.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton!!.isEnabled = true

                    // The listener is attached to each newly loaded ad so its dismiss and show
                    // events reach this activity.
                    rewardedAd?.setFullScreenContentCallback(NewHampshirePick4Listener(this@NewHampshirePick4))
                }
            }
        )
    }



    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewHampshirePick4Listener(private val activity: NewHampshirePick4) : FullScreenContentCallback() {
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

    /**
     * Qonversion result handler; the two activity parameters are the same instance when built in
     * purchaseTokens.
     */
    internal class PurchaseCallback(
        internal var productIndex: Int,
        private var activity :  NewHampshirePick4,
        private var pick :  NewHampshirePick4
    ) : QonversionPermissionsCallback {


        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Index 0 adds 10 tokens and index 1 adds 25; any other index shows nothing and adds
            // nothing.
            if (this.productIndex == NewHampshirePick4.DEFAULT_INDEX) {
                Toast.makeText(this.activity, this.pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                NewHampshirePick4.addTokens(this.pick, 10)
            }

            if (this.productIndex == 1) {
                Toast.makeText(this.activity, this.pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                NewHampshirePick4.addTokens(this.pick,25)
            }
        }
    }

    private fun purchaseTokens(productIndex: Int) {
        val tag = Ref.ObjectRef<String>()
        tag.element = ""
        // the product id to purchase is read from tag after requesting the offerings
        Qonversion.offerings(NewHampshirePick4ProductCallback(tag, productIndex, this))


        // The purchase call reads tag.element right after the offerings call returns.
        Qonversion.purchase(this, tag.element!!, PurchaseCallback(productIndex, this, this))
    }


    fun btnBuyClicked10(view: View) {
        this.purchaseTokens(NewHampshirePick4.DEFAULT_INDEX)
    }

    fun btnBuyClicked25(view: View) {
        this.purchaseTokens(1)
    }


    /**
     * The token count is read again with the current value as the default, so a count another
     * screen saved to the same preferences appears here.
     */
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // adReviewCounter is loaded only in onCreate, so once it is below zero the prompt shows on
        // each start while the activity lives.
        if (this.adReviewCounter < 0)
            ReviewPrompt(this).show()


        val spinner: Spinner = findViewById(R.id.spinner)

        // The listener is set here, after onCreate has made the selection, and passes the picked
        // index, this screen's index and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position,this@NewHampshirePick4.spinnerPosition, this@NewHampshirePick4.newhampshirepick4)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // The player is released before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val shareMessage =
            "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + this.packageName
        // trimIndent drops the blank first line that the leading "\n" creates.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        val appsToCheck = listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr",
            "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")

        // The chooser gets the text intent, the button title and the listed package names.
        val selectorIntent = ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), appsToCheck)

        startActivity(selectorIntent)


    }
    companion object {

        const val DEFAULT_INDEX = 0


        /**
         * Adds purchased tokens in the field, the label and the preferences together; example: 4
         * plus 25 gives 28 in all three.
         */
        private fun addTokens(pick: NewHampshirePick4, tokenAmount: Int) {
             val tokenPreferences = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
             val tokenEdit = tokenPreferences.edit()


             pick.tokenCount += tokenAmount
             pick.tokenText!!.text = pick.getString(R.string.token_string).format(pick.tokenCount)

             tokenEdit.putInt("INT_KEY", pick.tokenCount)
             tokenEdit.apply()
        }


    }
}
