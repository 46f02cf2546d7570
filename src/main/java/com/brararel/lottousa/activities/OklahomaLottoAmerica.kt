/*
 * Runs the six-ball lottery screen: stored tokens are spent on draws scheduled at growing delays
 * and earned back through rewarded ads or Qonversion purchases. The balance sits under INT_KEY and
 * a review countdown under AD_REVIEW_KEY, in the same "tokenCount" preferences file that
 * OklahomaCash5 uses, so both screens read and write one shared balance. onCreate loads the values
 * and requests the first ad; onStart reloads the balance, retries a failed load and attaches the
 * spinner listener. The ad load callback enables the reward button and installs
 * OklahomaLottoAmericaListener, which requests the next ad after each dismissal or show failure.
 * Purchase results come back through OklahomaLottoAmericaPurchaseCallback, which calls addTokens.
 */
package com.brararel.lottousa.activities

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
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.OklahomaLottoAmericaProductIdCallback
import app.tokens.TokenGrantTaskB
import android.content.Intent
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class OklahomaLottoAmerica : AppCompatActivity() {
    //=========================== Variables ==============================//
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Public field without accessors; addTokens changes it on the instance it is given, and
     * onStart overwrites it from storage.
     */
    @JvmField var tokenCount = defaultCount
    /**
     * Counts down from a stored value, or 11 when none is stored, by one per play press. onStart
     * shows ReviewPrompt once it drops below zero, which first happens after twelve presses.
     */
    private var adReviewCount: Int = 0
    /**
     * Holds the ad from onAdLoaded until it is shown or a load fails; while null,
     * rewardButtonPressed only requests a load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Lets onStart know the last load failed, so it retries once and resets the flag.
     */
    private var adLoadFailed = false
    /**
     * Enabled exactly when onAdLoaded has run and no dismissal, show failure or load failure has
     * followed. It is lateinit, so it is valid only after onCreate.
     */
    lateinit var rewardButton: Button
    private lateinit var ball1View: TextView
    private lateinit var ball2View: TextView
    private lateinit var ball3View: TextView
    private lateinit var ball4View: TextView
    private lateinit var ball5View: TextView
    private lateinit var ball6View: TextView
    /**
     * Holds token_string formatted with the balance. addTokens writes to it, so the activity must
     * have finished onCreate before any purchase result arrives.
     */
    lateinit var tokenText: TextView
    private lateinit var successSound: MediaPlayer
    /**
     * Gives the object expression in onStart access to the activity, since this inside it is the
     * listener.
     */
    private val self = this
    private val layoutId = R.layout.oklahomalottoamerica
    /**
     * Spinner index chosen in onCreate, also passed to LotteryHelper together with each selected
     * position.
     */
    private val defaultSpinnerPosition = 159
    //=========================== Companion Object ==============================//
    companion object {
        const val defaultCount = 0
        /**
         * Adds amount to tokenCount, updates the label and stores the new total asynchronously
         * through apply. With 5 tokens and a 25-token purchase, the label and INT_KEY both become
         * 30.
         */
        fun addTokens(lottoAmerica: OklahomaLottoAmerica, amount: Int) {
            val editor = lottoAmerica.getSharedPreferences("tokenCount", 0).edit()
            lottoAmerica.tokenCount += amount
            lottoAmerica.tokenText.text =
                lottoAmerica.getString(R.string.token_string).format(lottoAmerica.tokenCount)
            editor.putInt("INT_KEY", lottoAmerica.tokenCount)
            editor.apply()
        }
    }
    //=========================== OnCreate ==============================//
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        successSound = MediaPlayer.create(this, R.raw.success_sound)
        ball1View = findViewById(R.id.Ball01)
        ball2View = findViewById(R.id.Ball02)
        ball3View = findViewById(R.id.Ball03)
        ball4View = findViewById(R.id.Ball04)
        ball5View = findViewById(R.id.Ball05)
        ball6View = findViewById(R.id.Ball06)
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner : Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // The selection is made while the spinner still has no listener; the listener is attached
        // only in onStart.
        spinner.setSelection(defaultSpinnerPosition)
        val sharedTokens = getSharedPreferences("tokenCount", 0)
        tokenCount = sharedTokens.getInt("INT_KEY", defaultCount)
        adReviewCount = sharedTokens.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }
    /**
     * Spends one token per press when the balance is positive: it plays the sound, schedules ten
     * draw passes and saves the lower balance. Otherwise it only shows toast_string. The review
     * countdown is lowered and saved after either branch.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (tokenCount > 0) {
            successSound.start()
            // The first pass uses delay 50. Each copy keeps all six views and replaces only delay,
            // so the ten passes run at 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600.
            val revealParams = LottoAmericaBalls(ball1View, ball2View, ball3View, ball4View, ball5View, ball6View, 50)
            revealParams.scheduleDraws()
            revealParams.copy(delay = 100).scheduleDraws()
            revealParams.copy(delay = 150).scheduleDraws()
            revealParams.copy(delay = 200).scheduleDraws()
            revealParams.copy(delay = 300).scheduleDraws()
            revealParams.copy(delay = 400).scheduleDraws()
            revealParams.copy(delay = 500).scheduleDraws()
            revealParams.copy(delay = 800).scheduleDraws()
            revealParams.copy(delay = 1100).scheduleDraws()
            revealParams.copy(delay = 1600).scheduleDraws()
            val editor = getSharedPreferences("tokenCount", 0).edit()
            // Reached only with a positive balance, so it stops at zero; a balance of 1 becomes 0,
            // and further presses take the toast branch.
            tokenCount -= 1
            tokenText.text =  getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val editor = getSharedPreferences("tokenCount", 0).edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }
    /**
     * With an ad held, shows it with a TokenGrantTaskB made from this activity and 3; otherwise it
     * starts a new load and leaves the button to onAdLoaded.
     */
    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenGrantTaskB(this,3))
        } else {
            loadRewardedAd()
        }
    }
    /**
     * Asks for one rewarded ad. A failure drops any held ad, disables the button and flags onStart
     * to retry. Success keeps the ad, enables the button and attaches OklahomaLottoAmericaListener
     * so the next load follows this ad's dismissal or failed show.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // Qualified this is required because the callback parameter has the same name as
                // the field.
                this@OklahomaLottoAmerica.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@OklahomaLottoAmerica.rewardedAd?.fullScreenContentCallback =
                    OklahomaLottoAmericaListener(
                        this@OklahomaLottoAmerica
                    )
            }
        })
    }
    /**
     * Index 0 belongs to btnBuyClicked10 and index 1 to btnBuyClicked25. Both the product-id
     * callback and the purchase callback get the same index, and the purchase callback turns it
     * into 10 or 25 tokens.
     */
    private fun purchaseTokens(productIndex: Int) {
        // A mutable box, so OklahomaLottoAmericaProductIdCallback receives a holder whose element
        // it is able to assign.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(
            OklahomaLottoAmericaProductIdCallback(
                productId,
                productIndex,
                this
            )
        )
        Qonversion.purchase(
            this,
            productId.element!!,
            OklahomaLottoAmericaPurchaseCallback(
                productIndex,
                this,
                this
            )
        )
    }
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View) { purchaseTokens(0) }
    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View) { purchaseTokens(1) }
    /**
     * Refreshes the balance from storage, falling back to the current value, so changes made on
     * the other lottery screen appear. It then retries a failed load, shows the review prompt on a
     * negative countdown and re-attaches the spinner listener.
     */
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", 0).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        val spinner : Spinner = findViewById(R.id.spinner)
        // Installed after onCreate's setSelection and again on every onStart. Each selection
        // passes the position, this screen's default index and the activity to
        // LotteryHelper.launchLotteryActivity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    /**
     * Releases the MediaPlayer before the base class tears down the activity.
     */
    override fun onDestroy() {
        successSound.release()
        super.onDestroy()
    }
    /**
     * Builds a text/plain send intent: the subject is app_name, and the body is share_message plus
     * a store link formed from packageName, with trimIndent removing the blank line left by the
     * leading newline. The chooser comes from ShareChooserFactory.createChooser, given the intent,
     * share_app_button_string and the package list.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent().apply {action = Intent.ACTION_SEND; putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)); putExtra(Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()); type = "text/plain"}
        val packages = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        startActivity(ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), packages))
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OklahomaLottoAmericaListener(private val activity: OklahomaLottoAmerica) : FullScreenContentCallback() {
        /**
         * The nested class may call the activity's private loadRewardedAd. Turning the button off
         * first stops taps during the reload from each starting another load.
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
            activity.rewardedAd = null
        }
    }
}
