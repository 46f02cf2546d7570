/*
 * Drives one lottery screen where every play costs a token and starts a six-ball animation. The
 * balance lives in the "tokenCount" preferences under INT_KEY and grows through rewarded ads or
 * Qonversion purchases. onCreate binds the views, requests the first ad and loads the stored
 * balance and review countdown, and onStart reloads the balance and sets the spinner listener that
 * delegates navigation to LotteryHelper. loadRewardedAd and the nested NewYorkLottoCallback pass
 * rewardedAd and the reward button state back and forth as ads load, show and finish.
 * PurchaseResultCallback credits purchases through the companion addTokens.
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
import app.ball.LotteryBoard6Alt
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import kotlin.jvm.internal.Ref
import app.tokens.LotteryTokenAwardListener
import app.tokens.NewYorkLottoOfferingCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewYorkLotto : AppCompatActivity() {
    private val layoutResId: Int = R.layout.newyorklotto
    @JvmField var tokens: Int = 0
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so that the next onStart retries once. onStart resets it before
     * reloading, and another failure marks it again.
     */
    private var adLoadFailed = false
    private lateinit var soundPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06View: TextView
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    /**
     * Decremented by every play press, whether a token was spent or not. It starts from the saved
     * AD_REVIEW_KEY or 11, and a value below zero triggers the review prompt in onStart.
     */
    private var adReviewCounter = 0
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    companion object { const val DEFAULT_VALUE: Int = 0
        /**
         * Raises the activity's balance by tokens_added, updates the label and stores the total
         * with an asynchronous apply. Example: 4 plus 10 displays and saves 14. It relies on
         * tokenText, so it must run after onCreate.
         */
        fun addTokens(activity: NewYorkLotto, tokens_added: Int)
        {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            activity.tokens += tokens_added
            activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    /**
     * Position of this screen's entry in lotto_choices. It is preselected in onCreate and handed
     * to LotteryHelper with each selection.
     */
    private val spinnerPosition: Int = 139
    /**
     * Gives the spinner listener in onStart a handle on the activity, since this inside the
     * anonymous object is the listener.
     */
    private val activity: NewYorkLotto = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must be bound before loadRewardedAd, whose callbacks toggle this button.
        rewardButton  = findViewById(R.id.rewardButton)
        soundPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById<TextView>(R.id.Ball01)
        ball02View = findViewById<TextView>(R.id.Ball02)
        ball03View = findViewById<TextView>(R.id.Ball03)
        ball04View = findViewById<TextView>(R.id.Ball04)
        ball05View = findViewById<TextView>(R.id.Ball05)
        ball06View = findViewById<TextView>(R.id.Ball06)
        // Sets up the ads SDK before the first rewarded ad request.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        spinner.setSelection(spinnerPosition)
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Without saved values, the balance begins at zero and the review countdown at 11.
        tokens = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCounter = sharedPref.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Requires a positive balance. It then plays the sound, schedules ten animation sets,
     * subtracts one token and saves the result; otherwise it only shows a toast. Example: with 3
     * tokens a play leaves 2, stored at once.
     */
    fun playButtonPressed(@Suppress("UNUSED_PARAMETER") view: View)
    {
        if (tokens > DEFAULT_VALUE)
        {
            soundPlayer.start()
            // LotteryBoard6Alt gets the six ball views and a time in ms, and the nine later sets
            // copy it.
            val animTest1 = LotteryBoard6Alt(ball01View, ball02View, ball03View, ball04View,
                ball05View, ball06View, 50L)
            // Only time changes between copies: 50, 100, 150, 200, 300, 400, 500, 800, 1100 and
            // 1600 ms. The spacing grows from 50 ms to 500 ms.
            val animTest2 = animTest1.copy(time = 100L)
            val animTest3 = animTest1.copy(time = 150L)
            val animTest4 = animTest1.copy(time = 200L)
            val animTest5 = animTest1.copy(time = 300L)
            val animTest6 = animTest1.copy(time = 400L)
            val animTest7 = animTest1.copy(time = 500L)
            val animTest8 = animTest1.copy(time = 800L)
            val animTest9 = animTest1.copy(time = 1100L)
            val animTest10 = animTest1.copy(time = 1600L)
            animTest1.scheduleBalls()
            animTest2.scheduleBalls()
            animTest3.scheduleBalls()
            animTest4.scheduleBalls()
            animTest5.scheduleBalls()
            animTest6.scheduleBalls()
            animTest7.scheduleBalls()
            animTest8.scheduleBalls()
            animTest9.scheduleBalls()
            animTest10.scheduleBalls()
            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The guard above keeps this single decrement from taking the balance below zero.
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
        else
        {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPref.edit()
        // Runs on every press, refused ones included. From the default 11, the twelfth press
        // stores -1, so the next onStart shows the review prompt.
        adReviewCounter--
        editor.putInt("AD_REVIEW_KEY", adReviewCounter)
        editor.apply()
    }

    fun rewardButtonPressed(@Suppress("UNUSED_PARAMETER") view: View) {
        // A loaded ad is shown with a listener given this activity and 3. Otherwise a new load
        // starts and the tap shows nothing.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LotteryTokenAwardListener(this, 3))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // The request is asynchronous: one of the two overrides below receives the outcome and
        // updates rewardedAd, the button and adLoadFailed.
        RewardedAd.load(this,adUnitId, adRequest, object: RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Installs the full-screen callback so that the next ad loads after a dismissal or
                // a failed show.
                rewardedAd?.fullScreenContentCallback = NewYorkLottoCallback(this@NewYorkLotto)
            }
            // Forgets the previous ad and loads again on the next start. The button remains disabled
            // until a load succeeds.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
        })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewYorkLottoCallback(private val activity: NewYorkLotto) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropping the shown ad means the next tap requests a new one rather than reusing it.
            activity.rewardedAd = null
        }
    }

    /**
     * Option 0 or 1 picks the package. An empty Ref holder is given to the offerings callback
     * along with the option and activity, and its element is then read as the product id for
     * purchase. The result callback adds tokens when the purchase succeeds.
     */
    fun purchaseTokens(option: Int)
    {
        val productIdText = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(
            NewYorkLottoOfferingCallback(productIdText, option, this))
        //Purchase the desired token package depending on the offering package sent
        Qonversion.purchase(this,productIdText.element, PurchaseResultCallback(option, this, this))
    }

    /**
     * Handler for option 0, credited as 10 tokens by PurchaseResultCallback.
     */
    fun btnBuyClicked10(@Suppress("UNUSED_PARAMETER") view: View)
    {
        purchaseTokens(0)
    }

    /**
     * Handler for option 1, credited as 25 tokens by PurchaseResultCallback.
     */
    fun btnBuyClicked25(@Suppress("UNUSED_PARAMETER") view: View)
    {
        purchaseTokens(1)
    }


    /**
     * Both context and activity receive the same activity from purchaseTokens. Toasts use the
     * first, and resources and crediting use the second.
     */
    class PurchaseResultCallback(private val option: Int, private val context: NewYorkLotto,
                                 private val activity: NewYorkLotto): QonversionPermissionsCallback {
        /**
         * Credits by option without looking at permissions: 0 gives 10 tokens, 1 gives 25, and
         * other values give nothing. A long toast comes before each credit.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (option == (DEFAULT_VALUE))
            {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (option == (DEFAULT_VALUE + 1))
            {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
        /**
         * Shows the error description in a long toast and leaves the balance as it is.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    public override fun onStart() {
        super.onStart()
        // Reloads the saved balance, falling back to the in-memory value, so updates stored by
        // other screens under tokenCount and INT_KEY appear here.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCounter is never reset in this activity, so after it drops below zero the prompt
        // returns on every start.
        if (adReviewCounter < 0){
            ReviewPrompt(this).show()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Set anew on each start. Every selection hands the chosen index, this screen's index and
        // the activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, spinnerPosition, activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

    }

    override fun onDestroy() {
        // Releases the player created in onCreate before super.onDestroy.
        soundPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text with the app name as subject and a store link built from packageName. The
     * chooser is built by ShareChooserFactory from the package manager, the intent, the title
     * string and a list of package names.
     */
    fun shareAppLink(view: View) {
        // This action string equals Intent.ACTION_SEND.
        val intent = Intent("android.intent.action.SEND")
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the blank first line created by the leading newline: "\nHi\n\n<link>"
        // turns into "Hi\n\n<link>", and the blank line before the link stays.
        val shareMessage = "\n"+getString(R.string.share_message)+"\n\n"+
                          "https://play.google.com/store/apps/details?id="+packageName
        intent.putExtra(Intent.EXTRA_TEXT,shareMessage.trimIndent())
        val packages = listOf(
            "com.whatsapp" // Whatsapp
            ,"com.instagram.android" // Instagram
            ,"com.twitter.android" // Twitter
            , "com.facebook.orca" // FB Messanger
            , "com.twitter.android.lite" // Twitter Lite
            , "com.snapchat.android" // Snapchat
            ,"com.facebook.lite" // FB Lite
            , "com.facebook.katana" // Facebook
            , "com.facebook.mlite" // Messanger Lite
            ,"com.viber.voip" // Viber
            ,"com.tumblr" // tumblr
            , "com.skype.raider" // Skype
            , "jp.naver.line.android" // Line
            ,"org.telegram.messenger"  //Telegram
            ,"com.google.android.gm" //Gmail
        )
        startActivity(ShareChooserFactory.createChooser(
            packageManager,
            intent,
            getString(R.string.share_app_button_string),
            packages
        ))
    }
}
