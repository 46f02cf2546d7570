/*
 * Runs a three-ball pick screen with the same token economy as the six-ball screen: one token per
 * play, with rewarded ads and Qonversion purchases for more. onCreate wires the three ball views,
 * starts the ad load and loads the balance and review countdown. playButtonPressed spends a token
 * and hands ten timed ball sets to AnimatorComposerPick3 in two groups of five. Ad state moves
 * between loadRewardedAd, rewardButtonPressed and MarylandPick3Callback. Pick3PurchaseCallback and
 * the companion's addTokens credit bought tokens and save them.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MarylandPick3ProductIdCallback
import app.tokens.TokenRewardGroupOneTask
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class MarylandPick3 : AppCompatActivity() {
    @JvmField var tokenCount = 0
    /**
     * Review countdown, read from AD_REVIEW_KEY with a default of 11 and reduced by each play
     * press; onStart shows the review prompt when it is negative.
     */
    var adReviewCount = 0
    /**
     * Holds the ad between a successful load and its showing; null means the next reward press
     * only starts a load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load, so the next onStart clears it and requests again.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private val activity = this
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView
    /**
     * Index of this screen in lotto_choices, handed to LotteryHelper alongside each picked
     * position.
     */
    private val spinnerSelection = 93
    private val layoutId = R.layout.marylandpick3
    private lateinit var mediaPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created in onCreate, started on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Selects this screen's own entry, matching spinnerSelection.
        spinner.setSelection(93)
        // The file name and key match MarylandMultiMatch, so both screens draw on one token
        // balance. It is loaded in onCreate and reloaded in onStart.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = sharedPref.getInt("INT_KEY", 0)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format((getString(R.string.token_string)), tokenCount)
    }

    fun playButtonPressed(v: View) {
        // A zero or negative balance skips the animation and the token update, and shows the toast
        // instead.
        if (tokenCount > 0) {
            mediaPlayer.start()
            val time = 50
            // Each copy keeps the same three views and changes only time, giving 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600.
            val animationSet01 = BallSet3Sep(Ball01, Ball02, Ball03, time.toLong())
            var animationSet02: BallSet3Sep = animationSet01.copy(time = (time * 2).toLong())
            var animationSet03: BallSet3Sep = animationSet01.copy(time = (time * 3).toLong())
            var animationSet04: BallSet3Sep = animationSet01.copy(time = (time * 4).toLong())
            var animationSet05: BallSet3Sep = animationSet01.copy(time = (time * 6).toLong())
            var animationSet06: BallSet3Sep = animationSet01.copy(time = (time * 8).toLong())
            var animationSet07: BallSet3Sep = animationSet01.copy(time = (time * 10).toLong())
            var animationSet08: BallSet3Sep = animationSet01.copy(time = (time * 16).toLong())
            var animationSet09: BallSet3Sep = animationSet01.copy(time = (time * 22).toLong())
            var animationSet10: BallSet3Sep = animationSet01.copy(time = (time * 32).toLong())
            // The first five sets, with times 50 to 300, go to one animate call and the last five,
            // with times 400 to 1600, go to a second call.
            AnimatorComposerPick3.animate(animationSet01, animationSet02, animationSet03, animationSet04, animationSet05)
            AnimatorComposerPick3.animate(animationSet06, animationSet07, animationSet08, animationSet09, animationSet10)
            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            // One token per play; the label is refreshed and the new balance is saved under
            // INT_KEY straight away.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        // Lies outside the if, so pressing with no tokens still counts towards the review prompt.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(v: View) {
        // The elvis branch is reached only when rewardedAd is null, because show returns Unit
        // otherwise; a press without an ad then requests one. The reward task receives this screen
        // and 2.
        rewardedAd?.show(this, TokenRewardGroupOneTask(this, 2)) ?: run {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load disables the button and requests again on the next
                // start of the screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Each freshly loaded ad gets a new MarylandPick3Callback, which later clears
                    // rewardedAd and reloads.
                    rewardedAd?.setFullScreenContentCallback(MarylandPick3Callback(this@MarylandPick3))
                }
            })
    }

    /**
     * The same index reaches both the product id callback, which also gets the holder, and
     * Pick3PurchaseCallback, which maps it to a token amount.
     */
    private fun purchaseTokens(productIndex: Int) {
        // Holder for the product id, filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(MarylandPick3ProductIdCallback(productId,productIndex,this))
        Qonversion.purchase(
            this,
            productId.element!!,
            Pick3PurchaseCallback(productIndex, this, this)
        )
    }
    fun btnBuyClicked10(v: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(v: View) {
        purchaseTokens(1)
    }

    /**
     * The buy path passes this screen as both activity and pick: one is the toast context and the
     * other is the screen whose balance grows.
     */
    class Pick3PurchaseCallback(
        private val productIndex: Int,
        private val activity: MarylandPick3,
        private val pick: MarylandPick3
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Only indexes 0 and 1 do anything, adding 10 and 25 tokens respectively, each with its
         * own toast.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(
                    activity,
                    pick.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(
                    activity,
                    pick.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 25)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // The default here is 0, so if the key is missing the balance shows as 0 instead of
        // keeping the in-memory value.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", 0)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // Resetting the flag first means a new failure during this retry sets it again for the
        // following start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // With the countdown starting at 11, the prompt first appears on the start after the 12th
        // play press.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // A new listener is installed on every start and passes each selected position and index
        // 93 to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, activity)
            }
        }
    }

    override fun onDestroy() {
        // Frees the MediaPlayer from onCreate before the superclass tears the activity down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(v: View) {
        // A text/plain send whose subject is the app name. trimIndent removes the opening blank
        // line, leaving the share message, a blank line, then the store address with this package
        // name appended.
        val intent = Intent()
        intent.apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT, (
                    "\n${getString(R.string.share_message)}\n\n" +
                        "https://play.google.com/store/apps/details?id=".plus(packageName)
                ).trimIndent()
            )
        }
        // Fifteen package names, which ShareChooserFactory receives along with the intent and the
        // chooser title.
        val excludeList = listOf(
            *arrayOf(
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
        )
        startActivity(
            ShareChooserFactory.createChooser(
            packageManager,
            intent,
            getString(R.string.share_app_button_string),
            excludeList
            )
        )
    }

    companion object {
        const val BASE_INDEX = 0
        /**
         * Credits purchased tokens: it raises the live count, updates the label and saves the
         * total under INT_KEY, so 0 plus a 10-token purchase displays and stores 10.
         */
        fun addTokens(pickActivity: MarylandPick3, tokenAmount: Int) {
            val sharedPref = pickActivity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            pickActivity.tokenCount += tokenAmount
            pickActivity.tokenText.text = String.format((pickActivity.getString(R.string.token_string)), pickActivity.tokenCount)
            editor.putInt("INT_KEY", pickActivity.tokenCount)
            editor.apply()
        }
    }

    /**
     * Handles the lifecycle of one shown ad: after dismissal or a failed show it disables the
     * button and loads a replacement, which re-enables the button once it arrives.
     */
    class MarylandPick3Callback(private val activity: MarylandPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the reference once the ad appears makes a later press load a new ad rather
            // than reuse this one.
            activity.rewardedAd = null
        }
    }
}
