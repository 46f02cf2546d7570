/*
 * Drives a six-ball lottery screen where pressing play costs one token from SharedPreferences,
 * plays a sound and queues ten timed SixBallCashSet animations. Every press, paid or not, also
 * moves a countdown closer to ReviewPrompt. Tokens return through addTokens after a Qonversion
 * purchase, or through a rewarded ad shown with TokenBonusListener3. The file named tokenCount and
 * its keys INT_KEY and AD_REVIEW_KEY are the same ones the Illinois screen uses, so both screens
 * spend one balance, and onStart rereads it. The nested IndianaCash4LifeCallback reaches the
 * private rewardedAd and loadRewardedAd to clear a shown ad and fetch the next one.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import app.ball.SixBallCashSet
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.animation.AnimationSequencer
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IndianaProductIdCallback3
import app.tokens.TokenBonusListener3
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.lottery.util.LotteryHelper

class IndianaCash4Life : AppCompatActivity() {
    // Variables
    @JvmField var tokenCount = 0
    /**
     * Defaults to 11 when nothing is stored, loses one on each play press, and triggers the review
     * prompt in onStart once it is negative.
     */
    private var adReviewCount = 0
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    /**
     * Holds a ready ad only between onAdLoaded and its showing or a failed load; while it is null,
     * a reward press only loads.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Raised by a failed load and lowered by onStart just before that retry.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val activity = this
    /**
     * Position of this screen in the spinner list; it is selected at creation and sent with each
     * selection to LotteryHelper.
     */
    private val defaultSelection = 61

    // Ball Views
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView
    /**
     * This screen binds six ball views, and all of them go into each SixBallCashSet.
     */
    lateinit var Ball05: TextView
    lateinit var Ball06: TextView

    // Layout id
    private val layoutId = R.layout.indianacash4life

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // Lock the screen to portrait orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Rewarding ad button
        rewardButton = findViewById(R.id.rewardButton)

        // Media player for playing lotto button sounds
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Assign the ball views
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        Ball06 = findViewById(R.id.Ball06)

        // Rewarding ad
        MobileAds.initialize(this)
        loadRewardedAd()

        // Spinner to select the lottery
        val spinner :Spinner = findViewById(R.id.spinner)
        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection)

        // "Key-Value" store holding tokenCount and adReviewCount
        @SuppressLint("CommitPrefEdits")
        val emptyPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored INT_KEY the balance starts at zero, so play shows the toast until tokens
        // are added.
        tokenCount = emptyPrefs.getInt("INT_KEY",emptyIndex)
        // Read only at creation; later starts check the in-memory value that play presses lower.
        adReviewCount = emptyPrefs.getInt("AD_REVIEW_KEY",11)

        // Token display
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    fun playButtonPressed(view: View) {
        // Tokens are spent only when the balance is positive, so play presses cannot push the
        // stored count below zero.
        if(tokenCount > 0) {
            mediaPlayer.start()
            // Initial BallSet
            val ballSet0 = SixBallCashSet(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50)
            // Copies of the initial BallSet with increasing animation offset time in milliseconds
            val ballSet1 = ballSet0.copy(time = 100)
            val ballSet2 = ballSet0.copy(time = 150)
            val ballSet3 = ballSet0.copy(time = 200)
            val ballSet4 = ballSet0.copy(time = 300)
            val ballSet5 = ballSet0.copy(time = 400)
            val ballSet6 = ballSet0.copy(time = 500)
            val ballSet7 = ballSet0.copy(time = 800)
            val ballSet8 = ballSet0.copy(time = 1100)
            val ballSet9 = ballSet0.copy(time = 1600)
            // Input sets into the animation
            AnimationSequencer.animate(ballSet0, ballSet1, ballSet2, ballSet3, ballSet4)
            AnimationSequencer.animate(ballSet5, ballSet6, ballSet7, ballSet8, ballSet9)
            // Set and Edit a token count SharedPreference
            val editor: SharedPreferences.Editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Memory, label and stored value change together; a balance of 2 becomes 1 in all
            // three.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Decrease the ad review count and save it
        val editor: SharedPreferences.Editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // This runs even when no token was spent; from 11, the twelfth press saves -1 and the
        // following start shows the prompt.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // If no ad is ready, the press only requests one, and onAdLoaded re-enables the button
        // when it arrives.
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenBonusListener3(this, 1))
        } else { loadRewardedAd() }
    }

    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Retries on the next start after each failure.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // The parameter has the same name as the field, so the qualified receiver is what
                // stores the ad on the activity.
                this@IndianaCash4Life.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                // A fresh callback is attached to each loaded ad, so dismissal or a failed show
                // always leads to another load.
                this@IndianaCash4Life.rewardedAd?.setFullScreenContentCallback(IndianaCash4LifeCallback(this@IndianaCash4Life))
            }
        })
    }

    private fun purchaseTokens (productIndex: Int) {
        val purchaseContentCallback = object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // Index 0 adds 10 tokens and index 1 adds 25; other indices are ignored on
                // success.
                if (productIndex == 0) {
                    val success = resources.getString(R.string.bought_10_tokens)
                    Toast.makeText(activity, success, Toast.LENGTH_LONG).show()
                    addTokens(10)
                }
                if (productIndex == 1) {
                    val success = resources.getString(R.string.bought_25_tokens)
                    Toast.makeText(activity, success, Toast.LENGTH_LONG).show()
                    addTokens(25)
                }
            }
            override fun onError(error: QonversionError) {
                val errorMessage = error.description
                Toast.makeText(activity,errorMessage,Toast.LENGTH_LONG).show()
            }
        }
        // An empty string is the starting element; the callback receives the holder, and purchase
        // is given the element as it stands when called.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        val offeringsCallback = IndianaProductIdCallback3(productId,productIndex,this)
        Qonversion.offerings(offeringsCallback)
        Qonversion.purchase(this, productId.element!!, purchaseContentCallback)
    }

    // Perform purchase of 10 tokens and increase token count
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    // Perform purchase of 25 tokens and increase token count
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Using the shared file here brings in balance changes made on the other lottery screen,
        // with the current count as the fallback.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is never reset in this class, so a negative value shows the prompt on
        // every start.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner :Spinner = findViewById(R.id.spinner)
        // The listener is reassigned on every start, replacing the previous one.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Both the selected position and this screen's own position go to LotteryHelper.
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the base class finishes destruction.
        mediaPlayer.release()
        super.onDestroy()
    }

    private fun addTokens(amount: Int) {
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // A balance of 0 plus a 10-token purchase shows and saves 10.
        tokenCount += amount
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        editor.putInt("INT_KEY", tokenCount)
        editor.apply()
    }

    companion object {
        // Indices
        const val emptyIndex = 0
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)
            )

            val playLink = StringBuilder().apply {
                append("\n")
                append(getString(R.string.share_message))
                append("\n\n")
                append("https://play.google.com/store/apps/details?id=")
                append(packageName)
            }.toString()

            // The leading newline leaves a blank first line that trimIndent removes, so the shared
            // text opens with the share message and ends with the store address built from
            // packageName.
            val playLinkText = playLink.trimIndent()

            putExtra(Intent.EXTRA_TEXT, playLinkText)
        }
        // Fifteen package names passed with the intent and title to ShareChooserFactory.
        val packages = listOf(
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
            "com.google.android.gm",
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                packages
            )
        )
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IndianaCash4LifeCallback(private val activity: IndianaCash4Life) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Disabling here keeps the button off until onAdLoaded enables it for the next ad.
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
