/*
 * Runs one lottery screen that animates a draw across five ball views and charges one token per
 * draw. The balance lives in the private preferences file "tokenCount" under INT_KEY and is
 * mirrored in the tokens field. Tokens come in two ways: a rewarded ad, whose load and full-screen
 * callbacks switch the reward button on and off, or a Qonversion purchase, whose PurchaseCallback
 * adds 10 or 25 through addTokens. onCreate builds the views, starts the first ad load and reads
 * the stored counters. onStart reloads the balance, retries a failed ad load, may show the review
 * prompt and wires the game spinner.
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
import androidx.appcompat.app.AppCompatActivity
import app.ball.FiveBallSet43
import app.tokens.NewJerseyCash5ProductIdCallback
import app.tokens.TokenCreditHandler
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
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
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewJerseyCash5 : AppCompatActivity() {

    private val layoutId = R.layout.newjerseycash5;
    /**
     * Kept so the anonymous spinner listener in onStart, where this would mean the listener, can
     * hand over the activity.
     */
    private val activity: NewJerseyCash5 = this;

    @JvmField var tokens = 0;
    /**
     * Drops by one on every play press. 11 is both the starting value and the default when
     * AD_REVIEW_KEY is missing. Once the value is below 0, onStart shows the review prompt.
     */
    private var reviewCounter = 11;

    /**
     * Holds the ad between onAdLoaded and onAdShowedFullScreenContent. Null means nothing is
     * ready, and rewardButtonPressed then starts a load instead of showing an ad.
     */
    private var rewardedAd: RewardedAd? = null;
    /**
     * Set by a failed load so that onStart, and not an immediate retry, begins the next attempt.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Index of this screen's own entry in R.array.lotto_choices. The spinner starts on it, and it
     * is passed to LotteryHelper with every selection.
     */
    val defaultSelection = 131;
    lateinit var tokenText: TextView;
    lateinit var rewardButton: Button;
    lateinit var mediaPlayer: MediaPlayer;
    lateinit var Ball01: TextView;
    lateinit var Ball02: TextView;
    lateinit var Ball03: TextView;
    lateinit var Ball04: TextView;
    lateinit var Ball05: TextView;

    //region StartupAndDestruction
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //region InitializeUIElements
        rewardButton = findViewById(R.id.rewardButton);

        // One player is reused for every draw sound and is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound);
        Ball01 = findViewById(R.id.Ball01);
        Ball02 = findViewById(R.id.Ball02);
        Ball03 = findViewById(R.id.Ball03);
        Ball04 = findViewById(R.id.Ball04);
        Ball05 = findViewById(R.id.Ball05);

        MobileAds.initialize(this);

        loadRewardedAd();
        //endregion

        //region PopulateSpinner
        val spinner = findViewById<Spinner>(R.id.spinner);
        ArrayAdapter.createFromResource(
                this,
                R.array.lotto_choices,
                R.layout.spinner_list
            )
            .also { adapter ->
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(R.layout.spinner_list);
                // Apply the adapter to the spinner
                spinner.setAdapter(adapter);
            }
        // Preselects this screen's game before any selection listener exists; the listener is
        // attached in onStart.
        spinner.setSelection(defaultSelection);
        //endregion

        //region SetTokenText
        var settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
        // The balance is read here and again on every start. Later writes store the in-memory value,
        // so a change made on another screen is kept.
        tokens = settings.getInt("INT_KEY", 0);
        // AD_REVIEW_KEY is read only here. Afterwards onStart checks the in-memory counter, and
        // each play press saves that counter back.
        reviewCounter = settings.getInt("AD_REVIEW_KEY", 11);
        tokenText = findViewById(R.id.token_text);
        tokenText.setText(getString(R.string.token_string).format(tokens));
        //endregion
    }
    //endregion

    //region Button_Methods
    fun playButtonPressed(view: View) {
        // A draw needs at least one token, so this path never takes the balance below zero. With 1
        // token a press leaves 0, and the next press only shows the toast.
        if (tokens > 0) {
            mediaPlayer.start();
            // Ten sets share the same five views and differ only in delayMillis: 50, 100, 150,
            // 200, 300, 400, 500, 800, 1100 and 1600 ms, so the gaps widen from 50 ms to 500 ms.
            // Each set then schedules its own draws.
            val ballSet = FiveBallSet43(Ball01, Ball02, Ball03, Ball04, Ball05, 50L);
            val ballSet1 = ballSet.copy(delayMillis = 100L);
            val ballSet2 = ballSet.copy(delayMillis = 150L);
            val ballSet3 = ballSet.copy(delayMillis = 200L);
            val ballSet4 = ballSet.copy(delayMillis = 300L);
            val ballSet5 = ballSet.copy(delayMillis = 400L);
            val ballSet6 = ballSet.copy(delayMillis = 500L);
            val ballSet7 = ballSet.copy(delayMillis = 800L);
            val ballSet8 = ballSet.copy(delayMillis = 1100L);
            val ballSet9 = ballSet.copy(delayMillis = 1600L);
            ballSet.scheduleDraws();
            ballSet1.scheduleDraws();
            ballSet2.scheduleDraws();
            ballSet3.scheduleDraws();
            ballSet4.scheduleDraws();
            ballSet5.scheduleDraws();
            ballSet6.scheduleDraws();
            ballSet7.scheduleDraws();
            ballSet8.scheduleDraws();
            ballSet9.scheduleDraws();

            var settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            var editor: SharedPreferences.Editor = settings.edit()
            // Decrements first, so the label and the saved INT_KEY both show the new balance.
            // apply writes in the background.
            tokens--;
            tokenText.setText(getString(R.string.token_string).format(tokens));
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        // Runs on every press, with or without tokens. From the default 11, the twelfth press
        // takes the counter to -1, and the next onStart shows the review prompt.
        var settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        var editor: SharedPreferences.Editor = settings.edit()
        reviewCounter--;
        editor.putInt("AD_REVIEW_KEY", reviewCounter)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // The var property is copied into a local so that the null check can smart-cast it.
        val ad = rewardedAd
        if (ad != null) {
            // The handler receives this activity and the value 3. The listener attached in
            // onAdLoaded handles what follows once the ad is shown or closed.
            ad.show(this, TokenCreditHandler(this, 3))
        } else {
            // No ad is ready, so a new load starts. The button is turned back on only when that
            // load succeeds.
            loadRewardedAd();
        }
    }
    //endregion

    //region PurchaseTokens
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button stays disabled until a load succeeds. The next load waits until the
                // next start of the screen.
                rewardButton.setEnabled(false);
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.setEnabled(true);
                // With this listener attached, closing the ad or failing to show it disables the
                // button and fetches the next ad.
                rewardedAd?.setFullScreenContentCallback(NewJerseyCash5Listener(this@NewJerseyCash5))
            }
        });
    }

    /**
     * Result handler for Qonversion.purchase. amount is the pack code: 0 gives 10 tokens and 1
     * gives 25. purchaseTokens passes this screen as both activity and cash.
     */
    class PurchaseCallback(private val amount: Int, private val activity: NewJerseyCash5, private val cash: NewJerseyCash5) : QonversionPermissionsCallback {

        /**
         * A failed purchase only shows the error text and leaves the balance as it is.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(
                activity,
                error.description,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * permissions is not read. Any code other than 0 or 1 shows nothing and grants nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if(amount == 0) {
                Toast.makeText(
                    activity,
                    cash.getResources().getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show();
                addTokens(cash, 10);
            }
            if(amount == 1) {
                Toast.makeText(
                    activity,
                    cash.getResources().getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show();
                addTokens(cash, 25);
            }
        }
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewJerseyCash5Listener(private val activity: NewJerseyCash5) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // With the field null, a press before the next load finishes starts a load and does
            // not reuse the shown ad.
            activity.rewardedAd = null
        }
    }

    fun purchaseTokens(amount: Int) {
        // A shared reference that starts as an empty string. It is handed to the offerings
        // callback with the pack code, and its element is read right after offerings returns and
        // then passed to purchase.
        val productId = Ref.ObjectRef<String?>();
        productId.element = "";

        Qonversion.offerings(NewJerseyCash5ProductIdCallback(productId, amount, this));

        Qonversion.purchase(this,
            productId.element!!,
            PurchaseCallback(amount,this, this)
        );
    }

    companion object {
        /**
         * Adds to the in-memory balance, refreshes the label and saves INT_KEY. For example, 4
         * tokens plus the 10-token pack shows and stores 14. Placing it in the companion lets the
         * nested PurchaseCallback call it on the screen it holds.
         */
        fun addTokens(cash: NewJerseyCash5, amount: Int){
            var settings = cash.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            var editor: SharedPreferences.Editor = settings.edit()
            cash.tokens += amount;
            cash.tokenText.setText(cash.getString(R.string.token_string).format(cash.tokens));
            editor.putInt("INT_KEY", cash.tokens)
            editor.apply()
        }
    }

    /**
     * The codes 0 and 1 sent by these two buttons are the ones PurchaseCallback maps to 10 and 25
     * tokens.
     */
    fun btnBuyClicked10(view: View){
        purchaseTokens(0);
    }

    fun btnBuyClicked25(view: View){
        purchaseTokens(1);
    }
    //endregion

    //region DropDown
    override fun onStart() {
        super.onStart();
        // The stored value wins. The in-memory balance is used only if INT_KEY is missing.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            // The flag is cleared before loading, so a failure of this load sets it again for the
            // next start.
            adLoadFailed = false
            loadRewardedAd()
        }

        // The counter is checked on every start. While it stays below 0, each start shows the
        // prompt again.
        if(reviewCounter < 0	) {
            ReviewPrompt(this).show();
        }

        //Spinner Stuff
        val spinner = findViewById<Spinner>(R.id.spinner);
        // Attached after the onCreate preselection and set again on each start. Each pick passes
        // the chosen position, this screen's index and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity);
            }
        }
    }

    override fun onDestroy() {
        // Frees the sound player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }
    //endregion

    //region ShareApp
    fun shareAppLink(view: View){
        // Builds a plain-text send. The body is the share message, a blank line, then a store
        // address built from packageName. trimIndent removes the empty first line that the leading
        // newline creates.
        val myShareIntent = Intent()
            .apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                putExtra(Intent.EXTRA_TEXT,
                    "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=${packageName}"
                        .trimIndent()
                )
            }

        // These package names go to ShareChooserFactory together with the intent and the chooser
        // title.
        val blackList = listOf(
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

        val newIntent = ShareChooserFactory.createChooser(packageManager, myShareIntent, getString(R.string.share_app_button_string), blackList)
        startActivity(newIntent)
    }
    //endregion
}
