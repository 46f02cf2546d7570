/*
 * Runs a three-ball draw screen where each play spends one token. The token balance and a review
 * countdown are kept in the "tokenCount" preferences file. onCreate loads both, playButtonPressed
 * and addTokens write them back, and onStart reloads the balance each time the screen becomes
 * visible. A rewarded ad moves through loadRewardedAd, its load callback, rewardButtonPressed and
 * MichiganDaily3Listener, each of which sets or clears rewardedAd and turns rewardButton on or
 * off. Spinner choices go to LotteryHelper, and onDestroy frees the sound player.
 */
package com.brararel.lottousa.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LotteryTokenBonusA
import app.tokens.MichiganDaily3OfferingCallback
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Every lateinit view is assigned in onCreate, so no method that reads one may run before onCreate
 * has finished.
 */
class MichiganDaily3 : AppCompatActivity() {
    /**
     * Alias for this, passed wherever a Context or the activity itself is needed.
     */
    val self: MichiganDaily3 = this
    lateinit var ball01View: TextView
    lateinit var ball02View: TextView
    lateinit var ball03View: TextView
    /**
     * Countdown toward the review prompt. It is loaded in onCreate with 11 as the fallback,
     * lowered on every play press and tested in onStart.
     */
    private var adReviewCount: Int = 0
    /**
     * Index into R.array.lotto_choices that is selected on creation. The same value is passed to
     * LotteryHelper.launchLotteryActivity with every selection.
     */
    val defaultSpinnerPosition: Int = 101
    lateinit var tokenText: TextView
    @JvmField var tokens: Int = 0
    lateinit var rewardButton: Button
    /**
     * The loaded ad waiting to be shown, or null when none is loaded or the last one has already
     * been shown.
     */
    var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart retries the load.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    val layoutId: Int = R.layout.michigandaily3
    companion object {
        /**
         * Serves as the fallback balance, the threshold for playing and the product index of the
         * 10-token purchase.
         */
        const val DEFAULT_VALUE = 0

        /**
         * Raises the activity's balance, updates its label and saves the total; it needs
         * tokenText, so it must not run before onCreate. For example, a balance of 3 plus 25 shows
         * and stores 28.
         */
        fun addTokens(activity: MichiganDaily3, tokens: Int) {
            val prefs: SharedPreferences = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = prefs.edit()

            activity.tokens += tokens

            val tokenText: TextView = activity.tokenText
            val tokenString: String = activity.getString(R.string.token_string);
            tokenText.text = String.format(tokenString, activity.tokens)

            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }
    /**
     * rewardButton is found before loadRewardedAd starts, because the load callback enables or
     * disables that button.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        self.setContentView(layoutId)

        self.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        // A prepared player for the success sound, released in onDestroy.
        mediaPlayer = MediaPlayer.create(self, R.raw.success_sound)

        //Balls Textviews
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)


        // Initialize ads and load the first rewarded ad
        MobileAds.initialize(self)
        loadRewardedAd()

        // The lotto picking spinner
        val spinner: Spinner = findViewById(R.id.spinner)
        //start the spinner adapter

        ArrayAdapter.createFromResource(
            self,
            R.array.lotto_choices,
            R.layout.spinner_list

        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)

            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }
        //set spinner position
        spinner.setSelection(defaultSpinnerPosition)

        //Token Counter
        val sharedPreference =  getSharedPreferences("tokenCount",Context.MODE_PRIVATE)
        // A missing key gives 0, so a first play press shows the out-of-tokens toast.
        tokens = sharedPreference.getInt("INT_KEY",DEFAULT_VALUE)
        // With the fallback of 11, twelve presses bring the count to -1, which is the first value
        // that triggers the prompt.
        adReviewCount = sharedPreference.getInt("AD_REVIEW_KEY", 11)

        //Token Text Handler
        tokenText = findViewById(R.id.token_text)
        val tokenSTRING = getString(R.string.token_string);
        tokenText.text = String.format(tokenSTRING, tokens)
    }

    /**
     * Only a positive balance draws and spends a token, but the review countdown drops on every
     * press, with or without tokens.
     */
    fun playButtonPressed(view: View) {
        if (tokens > DEFAULT_VALUE) {
            mediaPlayer.start()
            // Ten copies of this set differ only in time: 50, 100, 150, 200, 300, 400, 500, 800,
            // 1100 and 1600, with the gaps growing toward the end.
            val ballGroup = BallSet3Sep(
                ball01View,
                ball02View,
                ball03View,
                50

            )
            val ballSet1: BallSet3Sep = ballGroup
            val ballSet2: BallSet3Sep = ballGroup.copy(time = 100)
            val ballSet3: BallSet3Sep = ballGroup.copy(time = 150)
            val ballSet4: BallSet3Sep = ballGroup.copy(time = 200)
            val ballSet5: BallSet3Sep = ballGroup.copy(time = 300)
            val ballSet6: BallSet3Sep = ballGroup.copy(time = 400)
            val ballSet7: BallSet3Sep = ballGroup.copy(time = 500)
            val ballSet8: BallSet3Sep = ballGroup.copy(time = 800)
            val ballSet9: BallSet3Sep = ballGroup.copy(time = 1100)
            val ballSet10: BallSet3Sep = ballGroup.copy(time = 1600)

            // The sets are passed in two batches of five: times 50 to 300 first, then 400 to 1600.
            AnimatorComposerPick3.animate(
                ballSet1, ballSet2, ballSet3, ballSet4, ballSet5,
            )

            AnimatorComposerPick3.animate(
                ballSet6, ballSet7, ballSet8, ballSet9, ballSet10
            )

            // Spend one token
            val tokenPrefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val tokenEditor = tokenPrefs.edit()
            // This is reached only when the balance is at least 1, so it never goes below zero;
            // for example, 1 becomes 0 and the next press shows the toast.
            tokens -= 1
            val tokenString = getString(R.string.token_string)
            tokenText.text = String.format(tokenString, tokens)
            tokenEditor.putInt("INT_KEY", tokens)
            tokenEditor.apply()
        } else {
            Toast.makeText(self, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Use SharedPreferences to keep the ad review count
        // This should always run regardless of tokens

        val prefs: SharedPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = prefs.edit()
        // Works on the count held in memory, not a fresh read, so the value loaded in onCreate
        // minus these presses decides the prompt.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Shows the loaded ad with a LotteryTokenBonusA built from this activity and 2. With no ad
        // loaded it only starts a load, and the user must press again once the ad arrives.
        rewardedAd?.show(self, LotteryTokenBonusA(self, 2))
            ?: run {
                loadRewardedAd()
            }
    }

    fun loadRewardedAd() {
        RewardedAd.load(
            self,
            adUnitId,
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                // Every failure clears the stored value, disables the button and requests again at
                // the next start of the screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false

                    // Ad reloads automatically on the next start
                    adLoadFailed = true
                }
                override fun onAdLoaded(ad: RewardedAd) {
                    // A listener is attached to each new ad, so dismissing it or failing to show
                    // it starts the next load.
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.setFullScreenContentCallback(MichiganDaily3Listener(self))
                }
            }
        )
    }

    // Make in App Purchase possible
    fun purchaseTokens(tokenNumber:Int){
        // A holder shared with MichiganDaily3OfferingCallback, which also gets the product index;
        // purchase reads the element as it is at the moment purchase is called.
        val tokenPurchaseIdName = Ref.ObjectRef<String>()
        tokenPurchaseIdName.element = ""
        Qonversion.offerings(MichiganDaily3OfferingCallback(tokenPurchaseIdName, tokenNumber, self))
        Qonversion.purchase(self, tokenPurchaseIdName.element , PurchaseCallback(tokenNumber, context = self, activity = self))
    }
    /**
     * onSuccess turns index 0 into 10 tokens and index 1 into 25; any other index adds nothing,
     * and the permissions map is not read.
     */
    class PurchaseCallback(private val tokenNumber: Int, private val context: MichiganDaily3, private val activity: MichiganDaily3) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (tokenNumber == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (tokenNumber == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }

        override fun onError(error: QonversionError) {
            // Shows the library's error text and leaves the balance unchanged.
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(DEFAULT_VALUE)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

     /**
      * Reloads the balance with the field as fallback, so a missing key keeps the value held in
      * memory.
      */
     override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
           // The flag is cleared before the retry so that a further failure sets it again.
           adLoadFailed = false
           loadRewardedAd()
        }

        // Request an app review if the app has met certain requirements.
        if (adReviewCount < 0) {
            // The count only goes down in this class, so once it is below zero every later start
            // shows the prompt.
            ReviewPrompt(self).show()
        }

        // Initialize the spinner
        val spinner: Spinner = findViewById(R.id.spinner)


        // The listener is attached after onCreate has already selected position 101. Each
        // selection passes the chosen position and that default to LotteryHelper.
        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // do nothing
            }
        }
    }

     override fun onDestroy() {
        // Frees the player before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
     }

    /**
     * Builds a plain-text send intent: the subject is the app name, and the text is the share
     * message followed by this package's store page address.
     */
    fun shareAppLink(view: View) {
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val shareMessage =
            "\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName
        // trimIndent drops the blank first line that the leading "\n" creates, so "\nHi\n\nURL"
        // becomes "Hi\n\nURL".
        val shareApp = shareMessage.trimIndent()
        // The chooser is built from the package manager, this intent, a title and a fixed list of
        // package names.
        intent.putExtra(Intent.EXTRA_TEXT, shareApp)

        // create an intent list holding a list of all shareable apps
        val shareableApps = arrayOf(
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
        ).toList()

        // Create the chooser for the share intent with the listed apps

        startActivity(
            ShareChooserFactory.createChooser(packageManager,
                intent,getString(R.string.share_app_button_string),shareableApps))
    }

    /**
     * Attached to each loaded ad. It reaches back into the activity to clear the stored ad and
     * start the next load.
     */
    class MichiganDaily3Listener(private val activity: MichiganDaily3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Stays disabled until the next onAdLoaded enables it again.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Cleared as soon as the ad appears, so a second press cannot show the same ad again.
            activity.rewardedAd = null
        }
    }
}
