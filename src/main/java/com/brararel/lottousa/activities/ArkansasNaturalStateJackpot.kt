/*
 * Drives a five-ball lottery screen where each draw costs one token, and tokens are regained from
 * rewarded ads or from 10- and 25-token purchases. The balance (INT_KEY) and a review countdown
 * (AD_REVIEW_KEY) sit in the "tokenCount" preferences file, which the Lucky for Life screen also
 * uses, so both show one shared balance. The ad cycle goes from load to an enabled reward button,
 * then to display, then the ad is cleared and the nested callback starts the next load. A failed
 * load waits for onStart to retry. Buying requests Qonversion offerings with
 * ArkansasJackpotProductCallback, then purchases, and PurchaseCallback credits the tokens.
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.FiveBallDelayedPanel
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ArkansasJackpotProductCallback
import app.tokens.MixedGameTokenAward
import app.tokens.ResetHelper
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
import kotlin.jvm.internal.Ref

class ArkansasNaturalStateJackpot : AppCompatActivity() {



    /**
     * Index that PurchaseCallback treats as the 10-token purchase; index 1 stands for 25 tokens.
     */
    companion object {
        private const val defaultIndex = 0
    }

    @JvmField var tokens = 0
    /**
     * Countdown lowered by every play press from a stored default of 11; once it falls below zero,
     * onStart shows the review prompt. Example: 11 minus 12 presses gives -1.
     */
    private var adReviewCounter = 0
    /**
     * Holds the ad waiting to be shown, or null while none is loaded; a shown rewarded ad cannot
     * be shown again, so it is cleared on display.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that the next onStart issues a new request.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Refers to the activity from inside the anonymous spinner listener.
     */
    private val self: ArkansasNaturalStateJackpot = this
    /**
     * Spinner position chosen for this screen in onCreate and passed to LotteryHelper on each
     * selection.
     */
    private val spinnerSelection = 6
    private val layoutId = R.layout.arkansasnaturalstatejackpot
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)
        // The ads SDK starts up and the first ad load begins as soon as the views are bound.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter =
                ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // With no saved values the balance is 0 and the review countdown is 11.
        tokens = sharedPref.getInt("INT_KEY", 0)
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokens)
    }

    /**
     * A positive balance plays the sound, builds one FiveBallDelayedPanel at delayMillis 50 plus
     * nine copies from 100 to 1600, and passes the ten of them to ResetHelper.releaseAll five at a
     * time. It then subtracts one token and persists it. A balance of zero or less only triggers
     * the toast.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val fiveBallDelayedPanel = FiveBallDelayedPanel(Ball01, Ball02, Ball03, Ball04, Ball05, 50)
            val ft = fiveBallDelayedPanel.copy(delayMillis=100)
            val ft2 = fiveBallDelayedPanel.copy(delayMillis=150)
            val ft3 = fiveBallDelayedPanel.copy(delayMillis=200)
            val ft4 = fiveBallDelayedPanel.copy(delayMillis=300)
            val ft5 = fiveBallDelayedPanel.copy(delayMillis=400)
            val ft6 = fiveBallDelayedPanel.copy(delayMillis=500)
            val ft7 = fiveBallDelayedPanel.copy(delayMillis=800)
            val ft8 = fiveBallDelayedPanel.copy(delayMillis=1100)
            val ft9 = fiveBallDelayedPanel.copy(delayMillis=1600)
            ResetHelper.releaseAll(fiveBallDelayedPanel, ft, ft2, ft3, ft4)
            ResetHelper.releaseAll(ft5, ft6, ft7, ft8, ft9)
            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            tokens -= 1
            tokenText.text = java.lang.String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // The review countdown is lowered and saved whether or not a draw took place.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    /**
     * With an ad loaded, shows it and lets MixedGameTokenAward handle the reward; otherwise it
     * requests a new ad.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(this, MixedGameTokenAward(this, 0))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Starts one rewarded-ad request; onAdLoaded keeps the ad and turns the reward button on.
     */
    fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Each new ad gets its own full-screen callback, which later disables the button
                // and reloads.
                rewardedAd?.setFullScreenContentCallback(ArkansasNaturalStateJackpotCallback(this@ArkansasNaturalStateJackpot))
            }

            // On failure the ad is dropped, the button is disabled and another load is issued
            // on the next start.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ArkansasNaturalStateJackpotCallback(private val activity: ArkansasNaturalStateJackpot) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the ad on display makes the next press load a new one rather than show a used
         * ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    /**
     * Index 0 means the 10-token product and index 1 the 25-token product.
     * ArkansasJackpotProductCallback receives the index, this activity and a mutable holder into
     * which it writes the product id.
     */
    private fun purchaseTokens(index: Int) {
        // Filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(
                ArkansasJackpotProductCallback(
                        productId,
                        index,
                        this
                )
        )

        // The purchase uses the holder's current content, and its outcome goes to PurchaseCallback
        // with the same index.
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(index,this,this)
        )
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    public override fun onStart() {
        super.onStart()
        // Reloads the balance, falling back to the in-memory value, so tokens changed on the other
        // screen appear on return.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown is not reread here; it reflects presses made since this activity's
        // onCreate.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }
        // A new listener is installed on each start and replaces the old one.
        val spinner = findViewById<Spinner>(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(
                    parent: AdapterView<*>?,
                    v: View?,
                    position: Int,
                    id: Long,
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
            }
        }
    }

    /**
     * Releases the MediaPlayer created in onCreate.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Shares a plain-text message followed by a blank line and this package's store listing
     * address. The message starts with a newline, which trimIndent removes: "\nHi\n\nURL" ends up
     * as "Hi\n\nURL". The chooser comes from ShareChooserFactory, given the package manager, the
     * intent, a title and a fixed list of package names.
     */
    fun shareAppLink(view: View) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val shareMessage = "\n" + getString(R.string.share_message) + "\n\n"
        sharingIntent.putExtra(
                Intent.EXTRA_TEXT,
                (shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName()).trimIndent()
        )
        val installedApps = listOf(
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
        val shareIntent: Intent = ShareChooserFactory
                .createChooser(packageManager, sharingIntent, getString(R.string.share_app_button_string), installedApps,)
        startActivity(shareIntent)
    }

    /**
     * On success, index 0 shows a toast and adds 10 tokens and index 1 shows a toast and adds 25;
     * other indexes add nothing. On error the SDK's description is shown. Both constructor
     * references receive the same activity.
     */
    class PurchaseCallback(private val index: Int, private val context: ArkansasNaturalStateJackpot, private val activity: ArkansasNaturalStateJackpot):QonversionPermissionsCallback {
        public override fun onSuccess(permissions: Map<String, QPermission>) {
            if(index==defaultIndex){
                Toast.makeText(context,activity.getResources().getString(R.string.bought_10_tokens),
                        Toast.LENGTH_LONG
                ).show()
                activity.addTokens(10)
            }
            if(index==1){
                Toast.makeText(context, activity.getResources().getString(R.string.bought_25_tokens),
                        Toast.LENGTH_LONG
                ).show()
                activity.addTokens(25)
            }
        }
        public override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Increases the balance, updates the label and saves the total under INT_KEY; it is private,
     * and the nested PurchaseCallback can still call it.
     */
    private fun addTokens(amount: Int){
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        tokens+=amount
        tokenText.setText(java.lang.String.format(getString(R.string.token_string), tokens))
        editor.putInt("INT_KEY", tokens)
        editor.apply()
    }
}
