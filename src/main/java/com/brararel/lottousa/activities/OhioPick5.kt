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
import app.ball.BallSet5Sep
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
import kotlin.jvm.internal.Ref
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.OhioPick5ProductIdCallback
import app.tokens.TokenBonusActionB
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Screen for one game. The token balance and the review countdown live in the preferences file
 * "tokenCount", so every screen using the same keys sees the same balance.
 */
class OhioPick5 : AppCompatActivity() {

    var rewardedAd: RewardedAd? = null;
    private var adLoadFailed = false
    var adReviewCount: Int = 0;
    lateinit var rewardButton: Button;
    /**
     * Mirrors "INT_KEY". Every change here is followed by a write back to preferences and a
     * refresh of tokenText.
     */
    @JvmField var tokenCount: Int = 0; // Gets set in onCreate()
    lateinit var ball01View: TextView;
    lateinit var ball02View: TextView;
    lateinit var ball03View: TextView;
    lateinit var ball04View: TextView;
    lateinit var ball05View: TextView;
    lateinit var mediaPlayer: MediaPlayer;
    lateinit var tokenText: TextView; // Gets set in onCreate()

    // Rewarded ad unit id
    val adUnitId = "ca-app-pub-0000000000000000/0000000000";
    val activity = this; // This is used for launching activities based on the choice selected in the spinner
    /**
     * Position of this game in R.array.lotto_choices. onCreate selects it, so it must be smaller
     * than that array's length.
     */
    val spinnerIndex = 156; // This is also used for launching activities based on the choice selected in the spinner
    val layoutRes = R.layout.ohiopick5; // This is the specific layout in the /res/layout folder

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        rewardButton = findViewById(R.id.rewardButton);
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound);
        ball01View = findViewById(R.id.Ball01);
        ball02View = findViewById(R.id.Ball02);
        ball03View = findViewById(R.id.Ball03);
        ball04View = findViewById(R.id.Ball04);
        ball05View = findViewById(R.id.Ball05);

        MobileAds.initialize(this);
        loadRewardedAd();

        // Sets up the spinner widget with the array of different lottos
        val spinner: Spinner = findViewById(R.id.spinner);
        ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // The selection is set before any listener exists, because the listener is attached only
        // in onStart.
        spinner.setSelection(spinnerIndex);

        // When this app is first opened, it will initialize tokenCount to zero
        val sharedPref = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
        // Defaults to 0 when the key has never been written, so a fresh install cannot play until
        // tokens are added.
        tokenCount = sharedPref.getInt("INT_KEY", 0);

        // Gets the value of how many times the play button has been pressed
        // until it hits -1, which is when an application review prompt will show
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11);

        // Update the textbox with the current number of tokens specified by variable tokenCount
        tokenText = findViewById(R.id.token_text);
        val tokenFormat = getString(R.string.token_string);
        tokenText.text = String.format(tokenFormat, tokenCount);
    }

    // This function runs when the play button is pressed
    fun playButtonPressed(view: View)  {
        // If there are tokens available, run the lottery ball animation
        if (tokenCount > 0) {
            mediaPlayer.start();

            // Ten panels share the same five views and differ only in time: 50, 100, 150, 200,
            // 300, 400, 500, 800, 1100 and 1600 ms. The early gaps are 50 to 100 ms and the last
            // ones 300 to 500 ms.
            val ballTuple = BallSet5Sep(
                ball01View, ball02View, ball03View, ball04View, ball05View, 50L
            );

            val ballUpdate100 = ballTuple.copy(time = 100L);
            val ballUpdate150 = ballTuple.copy(time = 150L);
            val ballUpdate200 = ballTuple.copy(time = 200L);
            val ballUpdate300 = ballTuple.copy(time = 300L);
            val ballUpdate400 = ballTuple.copy(time = 400L);

            val ballUpdate500 = ballTuple.copy(time = 500L);
            val ballUpdate800 = ballTuple.copy(time = 800L);
            val ballUpdate1100 = ballTuple.copy(time = 1100L);
            val ballUpdate1600 = ballTuple.copy(time = 1600L);
            ballTuple.scheduleUpdates();
            ballUpdate100.scheduleUpdates();
            ballUpdate150.scheduleUpdates();
            ballUpdate200.scheduleUpdates();
            ballUpdate300.scheduleUpdates();
            ballUpdate400.scheduleUpdates();
            ballUpdate500.scheduleUpdates();
            ballUpdate800.scheduleUpdates();
            ballUpdate1100.scheduleUpdates();
            ballUpdate1600.scheduleUpdates();

            //Subtract one token
            val sharedPref = getSharedPreferences(
                "tokenCount", Context.MODE_PRIVATE
            );
            val editor = sharedPref.edit();
            // The tokenCount > 0 guard keeps this from going below zero. For example, 1 becomes 0,
            // and the next press shows the toast instead.
            tokenCount -= 1;
            val tokenFormat = getString(R.string.token_string);
            tokenText.text = String.format(tokenFormat, tokenCount);
            editor.putInt("INT_KEY", tokenCount);
            // apply writes in the background, so later reads on this screen rely on the in-memory
            // tokenCount.
            editor.apply();
        } else {
            // Notifies the user that there are no tokens available
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show();
        }

        // Subtract 1 from adReviewCount
        // once it hits -1, it will show an application review prompt
        val sharedPref = getSharedPreferences(
            "tokenCount", Context.MODE_PRIVATE
        );
        val editor = sharedPref.edit();
        // Runs on every press, with or without tokens. From the default 11, the twelfth press
        // stores -1. The prompt then appears at the next onStart, not during this press. Nothing
        // here resets the value, so every later start shows the prompt again.
        adReviewCount -= 1;
        editor.putInt("AD_REVIEW_KEY", adReviewCount);
        editor.apply();
    }

    // This function runs when the reward button is pressed
    fun rewardButtonPressed(view: View)  {
        if (rewardedAd != null) {
            // With no ad loaded, the press only starts a new load, and the user has to press again
            // once it arrives.
            rewardedAd?.show(this, TokenBonusActionB(this, 3));
        } else {
            loadRewardedAd();
        }
    }

    // Handles the result of a Qonversion product purchase
    class PurchaseCallback(
        val productIndex: Int,
        val activity: OhioPick5,
        val context: OhioPick5
    ) : QonversionPermissionsCallback {
        // Called when the user successfully buys a product
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // The value of productIndex corresponds to the product id, and if they purchase
            // the product id that corresponds to the in-app purchase product, then
            // add a specific number of tokens based on the product id (10 or 25).
            if (productIndex == 0) {
                Toast.makeText(
                    activity, context.getResources().getString(R.string.bought_10_tokens), Toast.LENGTH_LONG
                ).show();
                // Adds 10 tokens
                addTokens(context, 10);
            }

            if (productIndex == 1) {
                Toast.makeText(
                    activity, context.getResources().getString(R.string.bought_25_tokens), Toast.LENGTH_LONG
                ).show();
                // Adds 25 tokens
                addTokens(context, 25);
            }
        }

        // Called when the purchase of a product returned an error
        override fun onError(error: QonversionError) {
            // Displays an error toast message if the purchase returned an error
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show();
        }
    }

    // This function purchases tokens depending on the value of productIndex (10 tokens or 25 tokens)
    fun purchaseTokens(productIndex: Int) {
        // The offerings callback gets this same holder, so a value it stores in element is the one
        // handed to purchase below.
        val offeringId = Ref.ObjectRef<String?>()
        offeringId.element = ""
        Qonversion.offerings(OhioPick5ProductIdCallback(offeringId, productIndex, this));
        // The same productIndex goes to both calls, so the grant in PurchaseCallback matches the
        // product that was looked up.
        Qonversion.purchase(this, offeringId.element!!, PurchaseCallback(productIndex, this, this));
    }


    // Runs when someone clicks on the button to buy 10 tokens
    fun btnBuyClicked10(view: View)  {
        purchaseTokens(0);
    }


    // Runs when someone clicks on the button to buy 25 tokens
    fun btnBuyClicked25(view: View)  {
        purchaseTokens(1);
    }

    // This function loads the rewarded ad that is shown when the user clicks on the
    // "Rewarded Ad" button; the reward is handled by TokenBonusActionB(this, 3)
    fun loadRewardedAd() {
        var adRequest = AdRequest.Builder().build();

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // This is called if the ad did not load successfully
            override fun onAdFailedToLoad(adError: LoadAdError) {
                // Retries on the next start. The button stays disabled until a load
                // succeeds.
                rewardedAd = null;
                rewardButton.isEnabled = false;
                adLoadFailed = true
            }

            // This is called if the ad loaded successfully
            override fun onAdLoaded(rewAd: RewardedAd) {
                rewardedAd = rewAd;
                rewardButton.isEnabled = true;
                rewardedAd?.setFullScreenContentCallback(OhioPick5Listener(this@OhioPick5));
            }
        });
    }


    // This function runs when the activity starts
    override fun onStart() {
        super.onStart();
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Shows an application review prompt once adReviewCount drops below zero
        if (adReviewCount < 0) {
            // Reads the count loaded in onCreate. A decrement made during this visit counts toward
            // the next onStart.
            val reviewPrompt = ReviewPrompt(this);
            reviewPrompt.show();
        }

        // Spinner for the different types of lottery games
        val spinner: Spinner = findViewById(R.id.spinner);
        // A new listener replaces the old one on each start. launchLotteryActivity receives both
        // the chosen position and this screen's own spinnerIndex.
        spinner.setOnItemSelectedListener(
            object : AdapterView.OnItemSelectedListener {
                // This function runs when the spinner item is selected
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    // After you select an item, this will launch a different activity in the proposed value
                    LotteryHelper.launchLotteryActivity(position, spinnerIndex, activity);
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            })
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    // This is the Android sharesheet with a link to the app
    fun shareAppLink(view: View)  {
        val appPackage = packageName;
        val shareMessage = getString(R.string.share_message);
        val appLink = "https://play.google.com/store/apps/details?id=${appPackage}";
        val sendIntent = Intent(Intent.ACTION_SEND);
        sendIntent.type = "text/plain";
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        // trimIndent drops the leading blank line and any common indent. For example,
        // "\nHi\n\nlink" becomes "Hi\n\nlink".
        sendIntent.putExtra(Intent.EXTRA_TEXT, ("\n" + shareMessage + "\n\n" + appLink).trimIndent());

        // Passed unchanged to createChooser along with the send intent.
        val packagesToFilter = listOf( // This is a list of commonly installed packages on your smartphone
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
        );

        startActivity(ShareChooserFactory.createChooser(packageManager, sendIntent, getString(R.string.share_app_button_string), packagesToFilter));
    } // End of shareAppLink

    companion object {
        const val DEFAULT_INDEX = 0
        /**
         * Must run after onCreate, because it writes tokenText, a lateinit set there. It adds to
         * the in-memory count and stores that result under "INT_KEY", replacing the stored value.
         * For example, 4 plus 25 stores 29.
         */
        fun addTokens(activity: OhioPick5, reward: Int) {
            // Updates the token count when buying tokens using In-App Purchase
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
            val editor = sharedPref.edit();
            activity.tokenCount += reward;
            val tokenFormat = activity.getString(R.string.token_string);
            activity.tokenText.text =
                String.format(tokenFormat, activity.tokenCount);
            editor.putInt("INT_KEY", activity.tokenCount);
            editor.apply();
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OhioPick5Listener(private val activity: OhioPick5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false;
            activity.loadRewardedAd();
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false;
            activity.loadRewardedAd();
        }

        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null;
        }
    }
}
