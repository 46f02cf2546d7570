/*
 * Runs one lottery screen where each draw costs one token: a press plays a sound, schedules ten
 * timed groups over the same five ball views and stores the lowered count. Tokens live both in the
 * tokens field and in the "tokenCount" preferences under "INT_KEY". onCreate and onStart read them
 * back, while playButtonPressed, addTokens and the purchase callback write them and refresh
 * tokenText. A rewarded ad is loaded at creation and loaded again after it is dismissed or fails
 * to show, and rewardButton is enabled only while an ad is held. Purchases go through Qonversion,
 * and a counter stored under "AD_REVIEW_KEY" decides when a review prompt appears.
 */
package com.brararel.lottousa.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.media.MediaPlayer
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref.ObjectRef
import com.google.android.gms.ads.LoadAdError
import app.share.ShareChooserFactory
import app.tokens.PennsylvaniaCash5ProductIdCallback
import app.tokens.TokenBonusListenerC
import app.ball.FiveBallSet43
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PennsylvaniaCash5 : AppCompatActivity() {
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView

    private lateinit var mediaPlayer: MediaPlayer

    private val layoutResId: Int = R.layout.pennsylvaniacash5
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    /**
     * Public field so the companion's addTokens and the callback classes can read and change the
     * count; it has to stay in step with the stored "INT_KEY" value.
     */
    @JvmField var tokens: Int = 0
    /**
     * Goes down by one on every play press, whether or not a draw happens; once it is below zero,
     * each onStart shows the review prompt.
     */
    private var adReviewCounter: Int = 0
    lateinit var tokenText: TextView
    /**
     * Kept so the anonymous spinner listener in onStart can pass the activity, since this inside
     * the listener means the listener itself.
     */
    private val activity: PennsylvaniaCash5 = this

    lateinit var rewardButton: Button
    /**
     * Position in lotto_choices selected when the screen is created; it is also passed to
     * LotteryHelper with each selection.
     */
    private val defaultSpinnerPosition = 168

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutResId)

        // Avoids landscape orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // Created once and released in onDestroy, so start must not be called after that.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        MobileAds.initialize(this)

        // The load callbacks toggle rewardButton, so the button has to be looked up before this
        // call, as it is above.
        loadRewardedAd()

        // Spinner initialization
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // The selection listener is only attached in onStart, after this selection has been made.
        spinner.setSelection(defaultSpinnerPosition)

        // Shared Preferences
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = sharedPreferences.getInt("INT_KEY", ZERO_VALUE)
        // With no stored value the counter starts at 11, so the twelfth press brings it to -1 and
        // the next onStart shows the prompt.
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        // Text forming
        tokenText = findViewById(R.id.token_text)
        val rewardString = getString(R.string.token_string)
        // token_string is used as a format string, with the token count as its argument.
        tokenText.text = rewardString.format(tokens)
    }

    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            // The sound begins at the same time as the other activities draw
            mediaPlayer.start()

            // The ten groups share the same five views and differ only in delayMillis, from 50 to
            // 1600 ms; scheduleDraws is called on each one, so work is scheduled at every one of
            // these delays.
            val baseGroup = FiveBallSet43(
                Ball01, Ball02, Ball03, Ball04, Ball05, 50L  // base delay
            )
            val elementList: List<FiveBallSet43> = listOf(
                baseGroup,
                baseGroup.copy(delayMillis = 100L),
                baseGroup.copy(delayMillis = 150L),
                baseGroup.copy(delayMillis = 200L),
                baseGroup.copy(delayMillis = 300L),
                baseGroup.copy(delayMillis = 400L),
                baseGroup.copy(delayMillis = 500L),
                baseGroup.copy(delayMillis = 800L),
                baseGroup.copy(delayMillis = 1100L),
                baseGroup.copy(delayMillis = 1600L)
            )

            elementList.forEach { element -> element.scheduleDraws() }

            val sharedPreferences: SharedPreferences = getSharedPreferences(
                "tokenCount", Context.MODE_PRIVATE
            )

            val editor = sharedPreferences.edit()
            // The prefix decrement lowers the field first, so the saved value is the new count:
            // with 3 tokens, 2 is saved and shown.
            editor.putInt("INT_KEY", --tokens)

            editor.apply()

            val rewardString = getString(R.string.token_string)
            tokenText.text = rewardString.format(tokens)
        } else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        // Runs on both branches, so presses made with no tokens also count toward the review
        // prompt.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        val editor = sharedPreferences.edit()
        editor.putInt("AD_REVIEW_KEY", --adReviewCounter)

        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // With no ad held, a press only starts a new load; the user has to press again after
        // onAdLoaded enables the button.
        if (rewardedAd != null) {
            // The listener receives this activity and the amount 3.
            rewardedAd?.show(this,
                TokenBonusListenerC(this, 3)
            )
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // The button stays disabled while no ad is loaded, and each later start retries until one
            // succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null

                rewardButton.isEnabled = false

                // This flag makes onStart retry the load; onStart clears it before retrying.
                adLoadFailed = true
            }
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad

                rewardButton.isEnabled = true

                // The content callback is attached to each newly loaded ad, because every load
                // yields a new RewardedAd object.
                rewardedAd?.setFullScreenContentCallback(PennsylvaniaCash5Callback(this@PennsylvaniaCash5))
            }
        })
    }

    private fun purchaseTokens(productIndex: Int) {
        // Filled in by the offerings callback
        val productId = ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(PennsylvaniaCash5ProductIdCallback(productId, productIndex, this))

        // The purchase uses whatever productId.element holds at this point, and the result goes to
        // PurchaseCallback with the same index.
        Qonversion.purchase(this, productId.element!!,
            PurchaseCallback(productIndex, this, this))
    }

    /**
     * Maps the product index to a token amount on success: 0 grants 10 and 1 grants 25, each with
     * a toast, and any other index changes nothing. Here context and activity are the same
     * instance.
     */
    class PurchaseCallback(private val productIndex: Int, private val context: PennsylvaniaCash5,
        private val activity: PennsylvaniaCash5
    ) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }

            if (productIndex == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        /**
         * Only shows the library's error description; no tokens are added.
         */
        override fun onError(error: QonversionError) {
            // handle error
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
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
        // Rereads the stored count, falling back to the current field, so changes saved while the
        // screen was stopped appear when it returns.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // adReviewCounter is read from storage only in onCreate, so this checks the in-memory
        // value as lowered by presses on this instance.
        if (adReviewCounter < 0) {
            val review = ReviewPrompt(this)
            review.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // Each start replaces the previous listener. Every selection passes its position together
        // with the default position and this activity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing
            }
        }
    }

    override fun onDestroy() {
        // Frees the sound player before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply { type = "text/plain" }

        // Add subject Here
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        var urlApp =
            "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName

        // trimIndent drops the first line because it is blank, so the text starts with
        // share_message, then a blank line, then the store link.
        urlApp = urlApp.trimIndent()

        shareIntent.putExtra(Intent.EXTRA_TEXT, urlApp)

        val blockedPackageNames = arrayOf(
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

        // The names are handed to ShareChooserFactory as a list, along with the chooser title.
        val blockedPackages = blockedPackageNames.asList()

        val chooserIntent = ShareChooserFactory.createChooser(
            packageManager, shareIntent, getString(R.string.share_app_button_string), blockedPackages
        )

        startActivity(chooserIntent)
    }

    companion object {
        const val ZERO_VALUE = 0

        /**
         * Adds to the in-memory count, refreshes tokenText and saves the total: with 5 tokens,
         * adding 25 shows and stores 30. It writes to tokenText, so it needs an activity whose
         * onCreate has already run.
         */
        @JvmStatic
        fun addTokens(activity: PennsylvaniaCash5, tokenAmount: Int) {
            val preferences = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val update = preferences.edit()

            activity.tokens += tokenAmount

            val rewardString = activity.getString(R.string.token_string)
            activity.tokenText.text = rewardString.format(activity.tokens)
            update.putInt("INT_KEY", activity.tokens)

            update.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class PennsylvaniaCash5Callback(private val activity: PennsylvaniaCash5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing it means a later press goes to loadRewardedAd instead of trying to show the
            // ad that was already used.
            activity.rewardedAd = null
        }
    }
}
