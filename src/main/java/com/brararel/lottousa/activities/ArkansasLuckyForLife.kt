/*
 * Runs one lottery screen with six ball views that spends a stored token on each draw and earns
 * tokens back through rewarded ads or in-app purchases. The balance and a review countdown live in
 * the shared preferences file "tokenCount" under INT_KEY and AD_REVIEW_KEY. They are read in
 * onCreate, the balance again in onStart, and both are written after every change, so the other
 * screen shown here, which uses the same file and keys, sees the same balance. A rewarded ad goes
 * from load to an enabled button, then to show, then is cleared, and the nested full-screen
 * callback starts the next load. Purchases request Qonversion offerings and then a purchase, and
 * PurchaseCallback adds 10 or 25 tokens.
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
import app.ball.LuckyForLifeBalls
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ArkansasProductLookup
import app.tokens.DisposeUtil
import app.tokens.LuckyTokenBonusTask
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

class ArkansasLuckyForLife : AppCompatActivity() {



    /**
     * Holds the index of the 10-token product; PurchaseCallback compares against it, and index 1
     * is the 25-token one.
     */
    companion object {
        private const val defaultIndex = 0
    }

    @JvmField var tokens = 0
    /**
     * Drops by one on every play press, starting from a stored default of 11; a negative value
     * makes onStart show the review prompt. Example: starting at 11, the twelfth press leaves -1,
     * so the next start prompts.
     */
    private var adReviewCounter = 0
    /**
     * Holds the loaded ad ready to show, or null while none is available; it is cleared once shown
     * because a rewarded ad can be shown only once.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that onStart retries; the failure callback itself issues no new
     * request.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Refers to the activity from inside anonymous listener objects, where this would mean the
     * listener.
     */
    private val self: ArkansasLuckyForLife = this
    /**
     * Spinner position preselected for this screen and passed to LotteryHelper with every
     * selection.
     */
    private val spinnerSelection = 7
    private val layoutId = R.layout.arkansaslfl
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var Ball06: TextView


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
        Ball06 = findViewById(R.id.Ball06)
        // The ads SDK is initialized and the first rewarded-ad load starts before the rest of the
        // screen is set up.
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter =
                ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // When nothing is stored yet, the balance starts at 0 and the review countdown at 11.
        tokens = sharedPref.getInt("INT_KEY", 0)
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = java.lang.String.format(getString(R.string.token_string), tokens)
    }

    /**
     * With a positive balance this plays the sound, builds ten ball panels that differ only in
     * delay (50 for the base, then copies at 100 up to 1600), and hands them to
     * DisposeUtil.releaseAll in two batches of five. It then takes one token and stores the new
     * total. At zero or below it only shows the toast.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val luckyForLifeBalls = LuckyForLifeBalls(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50)
            val ft = luckyForLifeBalls.copy(delay=100)
            val ft2 = luckyForLifeBalls.copy(delay=150)
            val ft3 = luckyForLifeBalls.copy(delay=200)
            val ft4 = luckyForLifeBalls.copy(delay=300)
            val ft5 = luckyForLifeBalls.copy(delay=400)
            val ft6 = luckyForLifeBalls.copy(delay=500)
            val ft7 = luckyForLifeBalls.copy(delay=800)
            val ft8 = luckyForLifeBalls.copy(delay=1100)
            val ft9 = luckyForLifeBalls.copy(delay=1600)
            DisposeUtil.releaseAll(luckyForLifeBalls, ft, ft2, ft3, ft4)
            DisposeUtil.releaseAll(ft5, ft6, ft7, ft8, ft9)
            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            tokens -= 1
            tokenText.text = java.lang.String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs on both branches, so the review countdown drops even when a press is refused for
        // lack of tokens.
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPref.edit()
        adReviewCounter -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    /**
     * Shows the loaded ad with LuckyTokenBonusTask as the reward listener; without an ad, the
     * press only starts a new load.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(this, LuckyTokenBonusTask(this, 0))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Requests one rewarded ad; on success it stores the ad and enables the reward button.
     */
    fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The callback is attached to each newly loaded ad, so every ad reports its own
                // show and dismiss events back to this activity.
                rewardedAd?.setFullScreenContentCallback(ArkansasLuckyForLifeCallback(this@ArkansasLuckyForLife))
            }

            // A failed load clears the ad, disables the button and requests again on the next start.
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
    class ArkansasLuckyForLifeCallback(private val activity: ArkansasLuckyForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Because the ad is cleared here, a later press starts a fresh load instead of reusing a
         * spent ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    /**
     * Index 0 buys the 10-token product and index 1 the 25-token product, as PurchaseCallback
     * decides. The index also goes to ArkansasProductLookup together with a mutable holder for the
     * product id.
     */
    private fun purchaseTokens(index: Int) {
        // Filled in by the offerings callback
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(
                ArkansasProductLookup(
                        productId,
                        index,
                        this
                )
        )

        // Purchase reads whatever productId.element holds at this point and sends its result to
        // PurchaseCallback with the same index.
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
        // Rereads the balance with the in-memory value as fallback, which picks up totals written
        // to the same file by the other screen while this one was stopped.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCounter is reloaded only in onCreate, so this test sees the value left by this
        // activity's own play presses.
        if (adReviewCounter < 0) {
            ReviewPrompt(this).show()
        }
        // The listener is attached again on every start, replacing the previous one.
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
     * Frees the player created in onCreate before the activity is torn down.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent whose text is the share message, a blank line and the store
     * listing address for this package. trimIndent drops the leading empty line: "\nHi\n\nURL"
     * becomes "Hi\n\nURL". ShareChooserFactory builds the chooser from the package manager, the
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
     * Turns a successful purchase into tokens by index: 0 shows a toast and adds 10, 1 shows a
     * toast and adds 25, and any other index does nothing. Errors show the SDK's description. Both
     * constructor references receive the same activity here.
     */
    class PurchaseCallback(private val index: Int, private val context: ArkansasLuckyForLife, private val activity: ArkansasLuckyForLife):QonversionPermissionsCallback {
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
     * Adds to the balance, refreshes the label and stores the new total under INT_KEY; the nested
     * PurchaseCallback can call it even though it is private.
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
