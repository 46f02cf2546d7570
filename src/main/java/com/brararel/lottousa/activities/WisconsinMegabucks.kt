/*
 * Drives a six-ball lottery screen in which each play costs one stored token, and tokens come back
 * from rewarded ads or from 10- or 25-token purchases. The balance and the review countdown sit in
 * the private "tokenCount" preferences file and in matching fields, and every change writes the
 * field, the on-screen label and the stored key together. onCreate binds the views, preselects
 * this game in the spinner and requests the first ad. onStart refreshes the balance, retries a
 * failed load, may show the review prompt and attaches the spinner listener. MegabucksCallback and
 * PurchaseCallback reach back into the activity to reload ads or add tokens.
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

import app.ball.SixBallSnapshotC
import app.lottery.util.LotteryHelper
import app.tokens.WisconsinMegabucksProductIdCallback
import app.tokens.MixedGameTokenAward

import kotlin.jvm.internal.Ref

class WisconsinMegabucks : AppCompatActivity() {

    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Balance label, reformatted from token_string whenever tokenCount changes.
     */
    lateinit var tokenText: TextView

    /**
     * Field copy of the balance under "INT_KEY"; plays are allowed only while it is above zero,
     * and it is visible as a Java field.
     */
    @JvmField var tokenCount = ZERO
    /**
     * Review countdown under "AD_REVIEW_KEY"; it is lowered on every play press whether or not a
     * token was spent.
     */
    private var adReviewCount = ZERO

    /**
     * The ad that is ready to show, or null before a load succeeds and after an ad has been shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so onStart can request again.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button

    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView

    private val layoutId: Int = R.layout.wisconsinmegabucks
    private val self: WisconsinMegabucks = this
    /**
     * Position of this game in lotto_choices; it is used to preselect the spinner and is handed to
     * LotteryHelper on each selection.
     */
    private val spinnerPosition: Int = 220

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    companion object{
        const val ZERO = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = this.findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerPosition)

        val prefs = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokenCount = prefs.getInt("INT_KEY", ZERO)

        // The default of 11 means twelve play presses take the countdown to -1, after which
        // onStart shows the review prompt.
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)

    }

    /**
     * With a positive balance this plays the sound, starts the ball sets and spends one token;
     * with none it shows toast_string. The countdown update below runs either way.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {


        if (tokenCount > ZERO) {


            mediaPlayer.start()

            // The base set updates the six views after 50 ms; the nine copies reuse the same views
            // with delays of 100 to 1600 ms.
            val baseSet = SixBallSnapshotC(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                50L
            )

            val set100 = baseSet.copy(delayMillis = 100L)
            val set150 = baseSet.copy(delayMillis = 150L)
            val set200 = baseSet.copy(delayMillis = 200L)
            val set300 = baseSet.copy(delayMillis = 300L)
            val set400 = baseSet.copy(delayMillis = 400L)
            val set500 = baseSet.copy(delayMillis = 500L)
            val set800 = baseSet.copy(delayMillis = 800L)
            val set1100 = baseSet.copy(delayMillis = 1100L)
            val set1600 = baseSet.copy(delayMillis = 1600L)

            // Start each delayed set
            baseSet.scheduleBallUpdate()
            set100.scheduleBallUpdate()
            set150.scheduleBallUpdate()
            set200.scheduleBallUpdate()
            set300.scheduleBallUpdate()
            set400.scheduleBallUpdate()
            set500.scheduleBallUpdate()
            set800.scheduleBallUpdate()
            set1100.scheduleBallUpdate()
            set1600.scheduleBallUpdate()

            val editor = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The field, the label and "INT_KEY" are changed together, so a balance of 1 becomes 0
            // everywhere and the next press shows the toast.
            tokenCount--

            tokenText.text = getString(R.string.token_string).format(tokenCount)

            editor.putInt("INT_KEY", tokenCount)
            editor.apply( )

        } else {
            Toast.makeText(this, this.resources.getString(R.string.toast_string), Toast.LENGTH_LONG).show()
        }

        // Sits outside the token check, so presses with an empty balance still lower the
        // countdown.
        val editor = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount--

        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()

    }

    /**
     * A ready ad is shown with MixedGameTokenAward(this, 5) as its reward listener; with no ad
     * ready, the press requests one instead.
     */
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view : View) {
        if (rewardedAd != null) {

            rewardedAd?.show(this, MixedGameTokenAward(this, 5))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        // After a failed load the button is disabled and the next start loads again. After a
        // successful load it is enabled and this screen's callback is attached.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // self gives the nested MegabucksCallback access to the private button and
                // loadRewardedAd of this activity.
                rewardedAd?.setFullScreenContentCallback(MegabucksCallback(self))
            }
        })
    }

    /**
     * Adds amount to the field, the label and "INT_KEY" in the same way a play subtracts one.
     */
    private fun addTokens(amount: Int) {
        val editor = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()

        tokenCount += amount

        tokenText.text = getString(R.string.token_string).format(tokenCount)

        editor.putInt("INT_KEY", tokenCount)
        editor.apply( )

    }

    /**
     * ind 0 asks for the 10-token pack and ind 1 for the 25-token pack; the same index reaches
     * WisconsinMegabucksProductIdCallback and PurchaseCallback.
     */
    private fun purchaseTokens(ind: Int) {

        // Holder that starts as an empty string and is passed to the product-id callback; its
        // element is what Qonversion.purchase receives as the product id.
        val tokenProductId = Ref.ObjectRef<String>()

        tokenProductId.element = ""

        Qonversion.offerings(WisconsinMegabucksProductIdCallback(tokenProductId, ind, self))

        Qonversion.purchase(self, tokenProductId.element!!, PurchaseCallback(ind, this, self))

    }

    /**
     * purchaseTokens passes the same activity for both activity and megabucks.
     */
    class PurchaseCallback( private val amount: Int, private val activity: WisconsinMegabucks, private val megabucks: WisconsinMegabucks) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(this.activity, error.getDescription(), Toast.LENGTH_LONG).show()
        }
        /**
         * Maps amount 0 to 10 tokens and amount 1 to 25 tokens, each with its own toast; other
         * values change nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {

            if (this.amount == 0){
                val userBought = this.megabucks.getResources().getString(R.string.bought_10_tokens)
                Toast.makeText(this.activity, userBought, Toast.LENGTH_LONG).show()
                megabucks.addTokens(10)
            }

            if (this.amount == 1){
                val userBought = this.megabucks.getResources().getString(R.string.bought_25_tokens)
                Toast.makeText(this.activity, userBought, Toast.LENGTH_LONG).show()
                megabucks.addTokens(25)
            }
        }
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        this.purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        this.purchaseTokens(1)
    }



    public override fun onStart() {
        super.onStart()
        // The stored balance wins when present, so tokens spent or earned on another game screen
        // show up here on return; otherwise the field keeps its value.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }


        // Checks the field set in onCreate and lowered by play presses, not a fresh read from
        // storage.
        if (adReviewCount < 0){
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = this.findViewById(R.id.spinner)
        // Attached only after onCreate's preselection; each choice is forwarded with this screen's
        // index to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                LotteryHelper.launchLotteryActivity(position, spinnerPosition, self)



            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    override fun onDestroy() {
        // Frees the MediaPlayer created in onCreate before calling super.
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        val url = "https://play.google.com/store/apps/details?id=" + getPackageName()
        // The leading "\n" leaves a blank first line, which trimIndent removes along with any
        // shared indent, leaving the message, an empty line and the store URL.
        var shareMessage = "\n" + getString(R.string.share_message) + "\n\n"
        shareMessage += url
        shareMessage = shareMessage.trimIndent()

        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)

        // Fixed package-name list handed to ShareChooserFactory.createChooser with the send intent
        // and the chooser title.
        val packagesToExclude: MutableList<String> = mutableListOf(*arrayOf<String>("com.whatsapp",  "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"))

        val intent: Intent = ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), packagesToExclude)


        startActivity(intent)
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class MegabucksCallback(private val activity: WisconsinMegabucks) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays disabled until the new load reaches onAdLoaded.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the field null, the next reward press loads a new ad instead of reusing the one
            // just shown.
            activity.rewardedAd = null
        }
    }
}
