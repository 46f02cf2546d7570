/*
 * Runs one lottery screen where each play with a token left animates six ball views and spends
 * that token. Tokens are refilled by a rewarded ad or by buying a 10- or 25-token pack. The token
 * total and a review countdown are shared through the private "tokenCount" preferences under
 * INT_KEY and AD_REVIEW_KEY. onCreate loads both, playButtonPressed and addTokens store them, and
 * onStart reloads the total so a value written elsewhere under that key appears. loadRewardedAd,
 * its load callback and TennesseeLottoAmericaCallback keep mRewardedAd and the reward button in
 * step, while the spinner, preset to this screen's entry, passes selections to LotteryHelper.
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
import app.ball.LottoAmericaBalls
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
import app.tokens.LottoTokenRewardDispatcherTwo
import app.tokens.NullChecks
import app.tokens.TennesseeLottoAmericaProductIdCallback
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper

class TennesseeLottoAmerica : AppCompatActivity() {
   
    companion object {
        private const val ZERO = 0
        /**
         * Raises the in-memory count first, then shows and stores that same value, keeping label
         * and preferences equal. Example: 0 held plus a 25-token purchase gives 25.
         */
        private fun addTokens(activity: TennesseeLottoAmerica, value: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokenCount += value
            with(activity) {
                tokenText.text = getString(R.string.token_string).format(tokenCount)
            }
            editor.putInt("INT_KEY", activity.tokenCount)
            editor.apply()
        }
    }

    @JvmField var tokenCount: Int = ZERO
    /**
     * Countdown toward the review prompt, held under AD_REVIEW_KEY. It begins at 11 when the key
     * is missing and loses one per play press. onStart shows the prompt while it is negative,
     * which first happens after the twelfth press.
     */
    private var adReviewCount: Int = ZERO
    private var mRewardedAd: RewardedAd? = null
    /**
     * Records a failed load so the retry waits for the next onStart rather than looping inside the
     * failure callback.
     */
    private var adLoadFailed = false
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Refers to the screen from inside the spinner listener, where this means the listener.
     */
    private val activity = this
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView
    /**
     * This screen's index in lotto_choices. It is preselected in onCreate and handed to
     * LotteryHelper with every selection.
     */
    private val defaultSpinnerSelection: Int = 190
    private val layoutId: Int = R.layout.tennesseelottoamerica

    /**
     * rewardButton is bound before loadRewardedAd, since both of its callbacks change the button.
     * The stored values are read before tokenText is first drawn.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        with(this) {
            setContentView(layoutId)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            rewardButton = findViewById(R.id.rewardButton)
            mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
            Ball01 = findViewById(R.id.Ball01)
            Ball02 = findViewById(R.id.Ball02)
            Ball03 = findViewById(R.id.Ball03)
            Ball04 = findViewById(R.id.Ball04)
            Ball05 = findViewById(R.id.Ball05)
            Ball06 = findViewById(R.id.Ball06)
            MobileAds.initialize(this)
        }
        // Requested as soon as the screen is built. mRewardedAd remains null until onAdLoaded, and
        // a tap before then only requests another ad.
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(defaultSpinnerSelection)
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokenCount = sharedPref.getInt("INT_KEY", 0)
        // With no stored value the countdown starts at 11.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    /**
     * With at least one token, one is spent, so the count cannot go negative here. With none, a
     * toast appears and nothing is spent. The review countdown drops in both cases.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // The same six balls, animated again after each longer delay
            val balls50 = LottoAmericaBalls(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50L)
            // copy changes only delay and keeps the six views. The ten sets, with delays from 50
            // to 1600, go to NullChecks.disposeAll in two calls of five.
            val balls100 = balls50.copy(delay = 100L)
            val balls150 = balls50.copy(delay = 150L)
            val balls200 = balls50.copy(delay = 200L)
            val balls300 = balls50.copy(delay = 300L)
            val balls400 = balls50.copy(delay = 400L)
            val balls500 = balls50.copy(delay = 500L)
            val balls800 = balls50.copy(delay = 800L)
            val balls1100 = balls50.copy(delay = 1100L)
            val balls1600 = balls50.copy(delay = 1600L)
            NullChecks.disposeAll(balls50, balls100, balls150, balls200, balls300)
            NullChecks.disposeAll(balls400, balls500, balls800, balls1100, balls1600)
            // The lowered total is stored at once with apply, so it survives leaving the screen
            // and is what onStart reads back.
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            tokenCount -= 1
            with(this) {
                tokenText.text = getString(R.string.token_string).format(tokenCount)
            }
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Every press counts down towards the review prompt in onStart
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * With an ad held, it is shown with a LottoTokenRewardDispatcherTwo built from this screen and
     * 4. Otherwise the tap starts a load, and the button keeps its state until a load callback
     * runs.
     */
    fun rewardButtonPressed(view: View) {
        mRewardedAd?.also { rewardedAd ->
            rewardedAd.show(this, LottoTokenRewardDispatcherTwo(this, 4))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * A new request is built per call. The button is switched on only in onAdLoaded, just after
     * the ad is kept.
     */
    private fun loadRewardedAd() {
        AdRequest.Builder().build().also {
            val adRequest = it
            RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
                // A failed load clears the held ad and disables the button, then starts another
                // load on the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mRewardedAd = null
                    rewardButton.setEnabled(false)
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd2: RewardedAd) {
                    mRewardedAd = rewardedAd2
                    rewardButton.setEnabled(true)
                    // Each loaded ad gets the screen callback, so its dismissal or failure to show
                    // starts the next load.
                    mRewardedAd?.setFullScreenContentCallback(TennesseeLottoAmericaCallback(this@TennesseeLottoAmerica))
                }
            })
        }
    }

    /**
     * type 0 buys the 10-token pack and 1 the 25-token pack. onSuccess credits nothing for other
     * values. purchaseReference begins as an empty string and goes, with type and the screen, to
     * TennesseeLottoAmericaProductIdCallback. Its element is then used as the product id for
     * Qonversion.purchase.
     */
    private fun purchaseTokens(type: Int) {
        val purchaseReference = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(TennesseeLottoAmericaProductIdCallback(
            purchaseReference, 
            type, 
            this), 
        )
        val productId = purchaseReference.element!!
        Qonversion.purchase(this, productId, object : QonversionPermissionsCallback {
            override fun onError(error: QonversionError) {
                Toast.makeText(this@TennesseeLottoAmerica, error.getDescription(), Toast.LENGTH_LONG).show()
            }

            // On success the matching toast is shown and addTokens credits and saves the pack.
            override fun onSuccess(map: Map<String, QPermission>) {
                if (type == 0) {
                    with(this@TennesseeLottoAmerica) {
                        Toast.makeText(this, resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                    }
                    addTokens(this@TennesseeLottoAmerica, 10)
                }
                if (type == 1) {
                    with(this@TennesseeLottoAmerica) {
                        Toast.makeText(this, resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                    }
                    addTokens(this@TennesseeLottoAmerica, 25)
                }
            }
        })
    }

    /**
     * Layout click handler for the 10-token pack, type 0.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Layout click handler for the 25-token pack, type 1.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Reloads the total, keeping the current count if no value is stored. adLoadFailed is reset
     * before retrying, so a fresh failure marks the next start for another try.
     */
    public override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Tested on every start. No shown code raises the countdown again, so the prompt repeats
        // on each start once it is negative.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        // Set only after onCreate has made the initial selection, and set again on each start.
        val spinner: Spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Passes the picked position and this screen's own index, with the screen as
                // activity.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Releases the player created in onCreate.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text whose subject is the app name and whose body is the share message plus the
     * store page address built from packageName. trimIndent removes the blank first line.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        ("\n" + getString(R.string.share_message) + "\n\n" +
            "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
        .also { 
            sendIntent.putExtra(Intent.EXTRA_TEXT, it)
        }
        // Package names handed with the intent and chooser title to ShareChooserFactory. The
        // chooser it returns is started right away.
        val blacklistedPackages = listOf(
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
            "com.google.android.gm")
        ShareChooserFactory.createChooser(
            packageManager, 
            sendIntent, 
            getString(R.string.share_app_button_string), 
            blacklistedPackages)
        .also { this.startActivity(it) }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's mRewardedAd to null.
     */
    class TennesseeLottoAmericaCallback(private val activity: TennesseeLottoAmerica) : FullScreenContentCallback() {
        /**
         * Dismissal and failure both turn the button off before the reload, so it stays off until
         * a new ad arrives in onAdLoaded.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A rewarded ad can be shown once, so the screen lets go of it here. The next tap with
            // nothing held asks for a new load.
            activity.mRewardedAd = null
        }
    }
}
