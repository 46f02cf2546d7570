/*
 * Runs the Lotto America screen, which animates six balls per play and keeps a token balance that
 * rewarded ads and purchases top up. The count is loaded from the "tokenCount" preferences into
 * tokens and tokenText and saved under INT_KEY after every change. That happens after each play
 * and through addTokens when a purchase succeeds. The rewarded ad loaded in onCreate is kept in
 * rewardedAd and requested again after it closes or fails to show. If loading failed, the request
 * is repeated by the next onStart. That start also reloads the balance, checks the review
 * countdown and attaches the game picker listener.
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
import app.tokens.DelawareLottoAmericaProductIdCallback
import app.tokens.TokenBonusListener4
import app.tokens.NullChecks
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory

class DelawareLottoAmerica: AppCompatActivity() {

    private lateinit var ball1 : TextView
    private lateinit var ball2 : TextView
    private lateinit var ball3 : TextView
    private lateinit var ball4 : TextView
    private lateinit var ball5 : TextView
    private lateinit var ball6 : TextView

    private val layoutId = R.layout.delawarelottoamerica
    /**
     * This game's position in lotto_choices; onCreate selects it, and the picker listener passes
     * it on with the chosen position.
     */
    private val spinnerSelection = 23
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton : Button
    /**
     * Null whenever no ad is ready, both before the first load completes and after an ad has been
     * shown.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Only onStart reads this flag, so after a failed load no new request is made until the screen
     * starts again.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Mirrors the saved INT_KEY value; play, addTokens and onStart each keep the two equal.
     */
    @JvmField var tokens = 0
    private var adReviewCount = 0
    /**
     * Gives the picker listener a reference to the activity, since `this` there is the listener.
     */
    private val self = this
    lateinit var tokenText : TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball1 = findViewById(R.id.Ball01)
        ball2 = findViewById(R.id.Ball02)
        ball3 = findViewById(R.id.Ball03)
        ball4 = findViewById(R.id.Ball04)
        ball5 = findViewById(R.id.Ball05)
        ball6 = findViewById(R.id.Ball06)

        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->

            adapter.setDropDownViewResource(R.layout.spinner_list)

            spinner.adapter = adapter
        }
        spinner.setSelection(spinnerSelection)

        // Both values come from the same "tokenCount" file, with 0 tokens and a countdown of 11 as
        // the defaults.
        val savedDate = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokens = savedDate.getInt("INT_KEY", 0)
        // Counts down with every play; below zero the review prompt is shown
        adReviewCount = savedDate.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    @Suppress("UNUSED_PARAMETER")
    fun playButtonPressed(view: View) {
        // Zero or fewer tokens skips the play and only shows the toast, so the balance is never
        // decremented past zero here.
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten copies of the six balls that differ only in delay, from 50 through 100, 150,
            // 200, 300, 400, 500, 800 and 1100 up to 1600, passed to disposeAll in two groups of
            // five.
            val lottoAmericaBallSet1 = LottoAmericaBalls(ball1, ball2, ball3, ball4, ball5, ball6,50)
            val lottoAmericaBallSet2 = lottoAmericaBallSet1.copy(delay = 100)
            val lottoAmericaBallSet3 = lottoAmericaBallSet1.copy(delay = 150)
            val lottoAmericaBallSet4 = lottoAmericaBallSet1.copy(delay = 200)
            val lottoAmericaBallSet5 = lottoAmericaBallSet1.copy(delay = 300)
            val lottoAmericaBallSet6 = lottoAmericaBallSet1.copy(delay = 400)
            val lottoAmericaBallSet7 = lottoAmericaBallSet1.copy(delay = 500)
            val lottoAmericaBallSet8 = lottoAmericaBallSet1.copy(delay = 800)
            val lottoAmericaBallSet9 = lottoAmericaBallSet1.copy(delay = 1100)
            val lottoAmericaBallSet10 = lottoAmericaBallSet1.copy(delay = 1600)
            NullChecks.disposeAll(lottoAmericaBallSet1, lottoAmericaBallSet2, lottoAmericaBallSet3, lottoAmericaBallSet4, lottoAmericaBallSet5)
            NullChecks.disposeAll(lottoAmericaBallSet6, lottoAmericaBallSet7, lottoAmericaBallSet8, lottoAmericaBallSet9, lottoAmericaBallSet10)
            val tokenDeductor = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            // Field, label and saved value are updated together so that the other screens and the
            // next start see the same count.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            val edit = tokenDeductor.edit()
            edit.putInt("INT_KEY", tokens)
            edit.apply()
        }else{
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val reviewCountDown = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Decremented on every press, even when no token was spent; starting at 11, the twelfth
        // press brings it to -1.
        adReviewCount--
        val edit = reviewCountDown.edit()
        edit.putInt("AD_REVIEW_KEY", adReviewCount)
        edit.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // Shows the held ad with the bonus handler if there is one, otherwise asks for a new ad.
        rewardedAd?.let { ad ->
            ad.show(this, TokenBonusListener4(this, 0))
        } ?: run {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Drops the held ad, disables the button and requests a new ad on the next start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            // Stores the new ad, enables the button and attaches the listener that clears or
            // reloads the ad after it is used.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@DelawareLottoAmerica.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@DelawareLottoAmerica.rewardedAd?.setFullScreenContentCallback(DelawareLottoAmericaListener(this@DelawareLottoAmerica))
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class DelawareLottoAmericaListener(private val activity: DelawareLottoAmerica) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * The shown ad is dropped at once, so pressing again cannot show it twice.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    companion object {
        /**
         * Shared by the purchase callbacks: adds int to the screen's balance, refreshes its label
         * and saves the sum under INT_KEY; for example, 3 tokens plus a 25 purchase are stored as
         * 28.
         */
        fun addTokens(america: DelawareLottoAmerica, int: Int){
            val tokenRewarder = america.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            america.tokens += int
            america.tokenText.text = america.getString(R.string.token_string).format(america.tokens)
            val edit = tokenRewarder.edit()
            edit.putInt("INT_KEY", america.tokens)
            edit.apply()
        }
    }

    /**
     * Receives the index from purchaseTokens; 0 adds 10 tokens and 1 adds 25 after a toast, and
     * other values do nothing on success.
     */
    class PurchaseCallback(private val index: Int, private val activity: DelawareLottoAmerica, private val owner: DelawareLottoAmerica) :
        QonversionPermissionsCallback {

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {

                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 10)
            }
            if (index == 1) {

                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(owner, 25)
            }
        }
        /**
         * Only reports the error, so a failed purchase never changes the balance.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    private fun purchaseTokens(index: Int) {
        // The offerings callback stores the product id to purchase in this reference
        val purchaseOfferingRef = Ref.ObjectRef<String>()
        // Begins as an empty string; the offerings callback gets the reference and index, and
        // purchase takes the product id from element.
        purchaseOfferingRef.element = ""
        Qonversion.offerings(DelawareLottoAmericaProductIdCallback(purchaseOfferingRef, index, this))
        Qonversion.purchase(this, purchaseOfferingRef.element!!, PurchaseCallback(index, this, this))
    }

    /**
     * The 10-token button passes index 0, which PurchaseCallback maps to 10 tokens.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View){
        purchaseTokens(0)
    }

    /**
     * The 25-token button passes index 1, which PurchaseCallback maps to 25 tokens.
     */
    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View){
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the stored count, keeping the in-memory value as the fallback, so balances
        // changed on another screen are picked up.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // Resetting the flag first means a new failure sets it again for the following start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Nothing in this code raises the countdown, so after it passes zero the prompt is
        // requested on every start.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        // A fresh listener is set on every start; each selection sends the position,
        // spinnerSelection and the activity to the helper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * Releases the sound player from onCreate so that it does not outlive the screen.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER")
    fun shareAppLink(view: View) {

        // Shares the app name as subject and the share message with this package's store link as
        // body.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the empty first line left by the leading newline.
        shareIntent.putExtra(Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        // Fifteen package names are converted to a list and given to the chooser factory with the
        // title string; the resulting intent is then started.
        val packageList = arrayOf( "com.whatsapp", "com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite", "com.viber.voip",
            "com.tumblr", "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm")
        val packageListArray = packageList.toList()
        val clientIntent = ShareChooserFactory.createChooser(packageManager, shareIntent, getString(R.string.share_app_button_string), packageListArray)
        startActivity(clientIntent)
    }
}
