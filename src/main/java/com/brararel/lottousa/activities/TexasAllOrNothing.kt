/*
 * Runs a lottery screen where each play spends one token kept in the "tokenCount" preferences
 * file, animates twelve ball views and counts presses toward a review prompt. Tokens come back
 * through rewarded ads and Qonversion purchases of 10 or 25. Purchases end in addTokens, which
 * updates the field, the label and the stored value together. A rewarded ad is loaded at creation,
 * and the button is enabled only once one arrives. The ad's content callback reloads after each
 * showing, and a failed load is retried on the next onStart.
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
import androidx.appcompat.app.AppCompatActivity
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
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
import app.ball.LotteryBoard12
import app.lottery.util.LotteryHelper
import app.tokens.TexasAllOrNothingProductIdCallback
import app.tokens.TokenAwardListenerGroupOne
import kotlin.jvm.internal.Ref

class TexasAllOrNothing : AppCompatActivity() {
    private lateinit var rewardButton: Button
    lateinit var tokenText: TextView
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    private lateinit var Ball07: TextView
    private lateinit var Ball08: TextView
    private lateinit var Ball09: TextView
    private lateinit var Ball10: TextView
    private lateinit var Ball11: TextView
    private lateinit var Ball12: TextView
    /**
     * Used in two places: onCreate preselects this spinner position, and every selection hands it
     * to LotteryHelper.launchLotteryActivity next to the chosen position.
     */
    private val defaultSpinnerIndex=196
    private val layoutResId=R.layout.texasallornothing
    private val activity=this
    private var rewardedAd: RewardedAd? = null
    /**
     * Only onAdFailedToLoad sets this flag. onStart reads it and clears it before calling
     * loadRewardedAd again, so each failure causes at most one retry per start.
     */
    private var adLoadFailed = false
    private val adUnitId = "YOUR_AD_UNIT_ID"
    /**
     * Loaded from AD_REVIEW_KEY with a default of 11, and lowered on every play press. Example: on
     * a fresh install, twelve presses take it from 11 to -1, and the next onStart shows
     * ReviewPrompt.
     */
    private var adReviewCount=0
    /**
     * Public so the static addTokens can change it directly. Every change here is written back
     * under INT_KEY so the count survives restarts.
     */
    @JvmField var tokenCount = 0
    private lateinit var mediaPlayer: MediaPlayer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)

        // Created once per activity, started on each paid play and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById<TextView>(R.id.Ball01)
        Ball02 = findViewById<TextView>(R.id.Ball02)
        Ball03 = findViewById<TextView>(R.id.Ball03)
        Ball04 = findViewById<TextView>(R.id.Ball04)
        Ball05 = findViewById<TextView>(R.id.Ball05)
        Ball06 = findViewById<TextView>(R.id.Ball06)
        Ball07 = findViewById<TextView>(R.id.Ball07)
        Ball08 = findViewById<TextView>(R.id.Ball08)
        Ball09 = findViewById<TextView>(R.id.Ball09)
        Ball10 = findViewById<TextView>(R.id.Ball10)
        Ball11 = findViewById<TextView>(R.id.Ball11)
        Ball12 = findViewById<TextView>(R.id.Ball12)

        // The SDK is initialized before the first load request. The reward button stays as the
        // layout defines it until onAdLoaded or onAdFailedToLoad sets it.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSpinnerIndex)
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // An empty preferences file gives zero tokens, so the first play shows the toast until
        // tokens are earned or bought.
        tokenCount = sharedPref.getInt("INT_KEY",0)
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY",11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    /**
     * Called from the layout's play button. It spends a token only when the count is positive, but
     * it always counts the press toward the review prompt.
     */
    fun playButtonPressed(view: View) {
        // ball display stuff ...
        if (tokenCount > 0) {
            mediaPlayer.start()
            // LotteryBoard12 is built once with delay 50. Each copy below keeps the same twelve
            // views and changes only the delay, giving ten scheduled runs from 50 up to 1600.
            val board = LotteryBoard12(
                Ball01,
                Ball02,
                Ball03,
                Ball04,
                Ball05,
                Ball06,
                Ball07,
                Ball08,
                Ball09,
                Ball10,
                Ball11,
                Ball12,
                50
            )
            board.scheduleBalls()
            board.copy(delay = 100).scheduleBalls()
            board.copy(delay = 150).scheduleBalls()
            board.copy(delay = 200).scheduleBalls()
            board.copy(delay = 300).scheduleBalls()
            board.copy(delay = 400).scheduleBalls()
            board.copy(delay = 500).scheduleBalls()
            board.copy(delay = 800).scheduleBalls()
            board.copy(delay = 1100).scheduleBalls()
            board.copy(delay = 1600).scheduleBalls()

        // token counter stuff ...
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val sharedPrefEditor = sharedPref.edit()
            // The count is decremented, shown and stored in that order, so the label and the
            // stored value match. Example: 3 becomes 2 in both.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPrefEditor.putInt("INT_KEY",tokenCount)
            sharedPrefEditor.apply()
        } // end if statement
        else Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        // This runs outside the token check, so presses with zero tokens also bring the review
        // prompt closer.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val sharedPrefEditor = sharedPref.edit()
        adReviewCount--
        sharedPrefEditor.putInt("AD_REVIEW_KEY",adReviewCount)
        sharedPrefEditor.apply()
    } // end playButtonPressed

    /**
     * Shows the ad only if one is loaded; otherwise it requests another. The button is enabled or
     * disabled only by the load and content callbacks.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(
                this,
                TokenAwardListenerGroupOne(this, 4)
            )
        } else loadRewardedAd()
    }

    /**
     * Each call issues a fresh request. On success the ad is stored, the button is enabled and the
     * content callback is attached. On failure all three are undone and adLoadFailed is set.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Retries on the next start and keeps the button disabled until onAdLoaded runs.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Attaching the callback here makes every loaded ad reload a replacement after it
                // is dismissed or fails to show.
                rewardedAd?.fullScreenContentCallback = TexasAllOrNothingCallback(this@TexasAllOrNothing)
            }
        }) // end callback
    } // end loadRewardedAd

    /**
     * productId is a mutable holder that starts empty and is given to
     * TexasAllOrNothingProductIdCallback together with the identifier. Qonversion.purchase reads
     * the holder right after the offerings request is issued.
     */
    fun purchaseTokens(identifier: Int) {
        val productId = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(TexasAllOrNothingProductIdCallback(productId, identifier, this@TexasAllOrNothing))
        Qonversion.purchase(
            this,
            productId.element!!,
            PurchaseCallback(identifier, this@TexasAllOrNothing, this)
        )
    }
    /**
     * Identifier 0 maps to the 10-token branch in PurchaseCallback, and identifier 1 to the
     * 25-token branch.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The stored value is reread, with the current field as the fallback, so tokens stored
        // while the screen was stopped appear when it returns.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // This checks on every start, so once the count drops below zero the prompt appears each
        // time the screen starts.
        if (adReviewCount < 0) ReviewPrompt(this).show()
        val spinner = findViewById<Spinner>(R.id.spinner)
        // The listener is attached here rather than in onCreate, so a new one replaces the old on
        // each start.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, activity)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    /**
     * Releases the player before the superclass teardown; no play can start it afterward.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val applicationName = getString(R.string.app_name)
        // trimIndent drops the blank first line that the leading newline creates, so the message
        // begins with the share text.
        val shareMessage = ("\n" + getString(R.string.share_message) + "\n\n" +
            "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, applicationName)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
        val targetedSharePackages = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca",
            "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
            "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        // The chooser gets the send intent, its title and the listed package names, and
        // startActivity opens whatever it builds.
        val chooserIntent = ShareChooserFactory.createChooser(packageManager,shareIntent,
            getString(R.string.share_app_button_string),targetedSharePackages)
        startActivity(chooserIntent)
    }

    companion object {
        /**
         * PurchaseCallback compares the purchase identifier against this value to pick the
         * 10-token branch.
         */
        const val ZERO_INDEX = 0

        /**
         * Adds to the activity's field, then refreshes the label and stores the result. Example: 2
         * tokens plus a 10-token purchase shows and saves 12.
         */
        fun addTokens(activity: TexasAllOrNothing, tokens:Int){
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val sharedPrefEditor = sharedPref.edit()
            activity.tokenCount+=tokens
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokenCount)
            sharedPrefEditor.putInt("INT_KEY",activity.tokenCount)
            sharedPrefEditor.apply()
        }
    }

    /**
     * purchaseTokens passes the same activity as both context and activity. amount holds the
     * purchase identifier, not a token count.
     */
    class PurchaseCallback(private val amount: Int, private val context: TexasAllOrNothing, private val activity: TexasAllOrNothing) :
        QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * The permissions map is not read. Identifier 0 grants 10 tokens, 1 grants 25, and any
         * other value shows nothing and adds nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (amount==ZERO_INDEX) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG).show()
                addTokens(activity,10)
            }
            if (amount==1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG).show()
                addTokens(activity,25)
            }
        } // end override fun onSuccess
    } // end PurchaseCallback class

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class TexasAllOrNothingCallback(private val activity: TexasAllOrNothing) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the reference means a later press of the reward button requests a load
            // instead of showing the same ad again.
            activity.rewardedAd = null
        }
    }
}
