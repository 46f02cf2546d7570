/*
 * Runs a three-ball pick screen that spends one stored token per play, earns tokens through
 * rewarded ads and in-app purchases, and hands spinner choices to LotteryHelper to open other
 * lottery screens. The count lives both in the tokens field and in the "tokenCount" preferences
 * under INT_KEY. Every change to the field is written straight back, and onStart re-reads it so
 * changes made while the activity was stopped show up. onCreate must run first because it binds
 * the views, the media player and the counters that play, ads and onStart use. The load and
 * full-screen callbacks toggle the reward button and the adLoadFailed flag to drive the reload
 * cycle.
 */
package com.brararel.lottousa.activities

import android.content.Intent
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
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref.ObjectRef
import app.lottery.util.LotteryHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.NebraskaProductIdCallback
import app.tokens.TokenAwardListenerFlorida
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NebraskaPick3 : AppCompatActivity() {

    /**
     * Public JVM field so code outside this class can read and change the count; addTokens and
     * playButtonPressed keep it equal to the stored INT_KEY value.
     */
    @JvmField var tokens  = 0
    /**
     * Counts down by one on every play press, and once it is below zero onStart shows the review
     * prompt; it is loaded from AD_REVIEW_KEY.
     */
    private var adReviewCounter  = 0
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton    : Button
    lateinit var tokenText      : TextView
     private lateinit var ball01          : TextView
     private lateinit var ball02          : TextView
     private lateinit var ball03          : TextView
   /**
    * Holds the loaded ad until it is shown; null makes rewardButtonPressed start a new load
    * instead of showing.
    */
   private var rewardedAd: RewardedAd? = null
   /**
    * Set when a load fails so that the next onStart retries the load once.
    */
   private var adLoadFailed = false



private val  adUnitId          = "ca-app-pub-0000000000000000/0000000000"

    private val layoutId = R.layout.nebraskapick3

    /**
     * initialTokens is the count used on a first run, when no INT_KEY value is stored.
     */
    companion object { const val initialTokens = 0


        /**
         * Adds number to the activity's count, refreshes the label and saves the new total under
         * INT_KEY. apply writes in the background, so the in-memory field is the value other
         * methods see at once. It reads tokenText, so it only works after onCreate has bound the
         * label.
         */
        fun addTokens(activity: NebraskaPick3, number: Int) {
            val sharedPreferences = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            activity.tokens +=  number
            activity. tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY",activity.tokens)
            editor.apply()
        }

    }

     override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)



      ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)

        // The SDK is initialized before the first ad request that loadRewardedAd makes on the next
        // line.
        MobileAds.initialize(this)
        loadRewardedAd()


        val spinner: Spinner = findViewById(R.id.spinner)

        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Preselects the entry at index 124; onStart passes the same number to
        // launchLotteryActivity.
        spinner.setSelection(124)

        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sharedPreferences.getInt("INT_KEY", initialTokens)
        // With no stored value the counter starts at 11, so the twelfth play press takes it to -1
        // and the next onStart shows the review prompt.
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        // With no tokens nothing animates or is charged; a toast is shown instead.
        if (tokens > 0) {
            mediaPlayer.start()

            // Builds a base ball set with time 50 and nine copies with later times from 100 up to
            // 1600. They go to the animator in two groups of five: the base plus four copies, then
            // the other five.
            with(BallSet3Sep(ball01, ball02, ball03, 50)){
                val cellView02 = copy(time = 100)
                val cellView03 = copy(time = 150)
                val cellView04 = copy(time = 200)
                val cellView05 = copy(time = 300)
                val cellView06 = copy(time = 400)
                val cellView07 = copy(time = 500)
                val cellView09 = copy(time = 800)
                val cellView10 = copy(time = 1100)
                val cellView11 = copy(time = 1600)

                AnimatorComposerPick3.animate(this, cellView02,cellView03,cellView04, cellView05)
                AnimatorComposerPick3.animate(cellView06, cellView07,cellView09,cellView10, cellView11)
            }

            val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPreferences.edit()

            // The count only drops after the check above, so this path never takes it below zero.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs whether or not a token was spent, so empty presses also bring the review prompt
        // closer.
        val sharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()

    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            // Shows the held ad with a listener built from this activity and the number 2.
            rewardedAd?.show(this, TokenAwardListenerFlorida(this,2))
        } else {
            // With no ad held, a load is requested, and onAdLoaded enables the button when it
            // arrives.
            loadRewardedAd()
        }
    }


    fun loadRewardedAd() {
        val adRequest : AdRequest
        val adRequestBuilder = AdRequest.Builder()

        adRequest = adRequestBuilder.build()



        RewardedAd.load(this, adUnitId,
            adRequest, object : RewardedAdLoadCallback() {
                // A failed load clears the held ad and disables the button. It then asks for a new
                // ad on the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                // A loaded ad enables the button and gets the full-screen callback, which reloads
                // once the ad closes.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.setFullScreenContentCallback(NebraskaPick3FullScreenCallback(this@NebraskaPick3))
                }
            })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NebraskaPick3FullScreenCallback(private val activity: NebraskaPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Clearing the ad here means a press before the next load finishes starts a load rather
         * than reusing the shown ad.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    /**
     * Handles a purchase result. On success, index 0 grants 10 tokens and index 1 grants 25, each
     * with a toast, and any other index does nothing. On error it only shows the error
     * description.
     */
    class PurchaseCallback(private val index:Int,private val activity: NebraskaPick3, private val owner: NebraskaPick3):
        QonversionPermissionsCallback{
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()}

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show();addTokens(owner,10)}
            if (index == 1) {Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show();addTokens(owner,25)}
        }}

    /**
     * The product id holder starts as an empty string and is shared with the offerings callback.
     * Its element is then read for the purchase call, which reports back through PurchaseCallback
     * with the same index.
     */
    fun  purchaseTokens(index:Int){
        val productId = ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(NebraskaProductIdCallback(productId,index,this))
        Qonversion.purchase(this,productId.element!!,PurchaseCallback(index,this,this))
    }


    fun btnBuyClicked10(view: View) {purchaseTokens(0)}

    fun btnBuyClicked25(view: View) {purchaseTokens(1)}


    override fun onStart(){
        super.onStart()
        // Re-reads the stored count, falling back to the current field, so tokens added while the
        // activity was stopped are shown.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            // The flag is cleared before reloading so that a repeated failure sets it again for
            // the next start.
            adLoadFailed = false
            loadRewardedAd()
        }

        // Checks the in-memory counter, which is not reset here, so the prompt shows on every
        // start while the counter stays negative.
        if(adReviewCounter < 0) {

            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()

        }


        val self = this
        val spinner: Spinner = findViewById(R.id.spinner)
        // Set on each start; every selection passes its position together with 124 to
        // LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position,124,self)}
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }






    }

    override fun onDestroy() {
        // Frees the player created in onCreate, so no sound may be played after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"

        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // trimIndent drops the leading blank line, so the text starts with the share message, then
        // a blank line, then the store link built from this package name.
        val temp = "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=${packageName}".trimIndent()

        intent.putExtra(Intent.EXTRA_TEXT, temp)


        // A fixed list of package names, handed to the chooser factory together with the send
        // intent and the chooser title.
        val packages = listOf("com.whatsapp",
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
            // GMAIL
            "com.google.android.gm")

        val chosenOne = ShareChooserFactory.createChooser(packageManager,intent, getString(R.string.share_app_button_string), packages)
        startActivity(chosenOne) }

}
