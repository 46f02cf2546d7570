/*
 * Runs one lottery screen that animates a draw across three ball views and charges one token per
 * draw. The balance lives under INT_KEY in the private preferences file "tokenCount" and is
 * mirrored in the tokens field. Tokens are added either by a rewarded ad, whose load and
 * full-screen callbacks switch the reward button on and off, or by a Qonversion purchase, whose
 * PurchaseCallback calls addTokens with 10 or 25. onCreate sets up the views, starts the first ad
 * load and reads the stored counters. onStart reloads the balance, retries a failed ad load, may
 * show the review prompt and attaches the spinner listener.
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
import android.content.SharedPreferences
import androidx.appcompat.app.AppCompatActivity
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.tokens.NewJerseyPick3OfferingCallback
import app.tokens.TokenBonusAction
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

class NewJerseyPick3 : AppCompatActivity() {

    private val layoutId = R.layout.newjerseypick3;
    /**
     * Lets the anonymous spinner listener in onStart, where this would mean the listener, pass the
     * screen to LotteryHelper.
     */
    private val activity: NewJerseyPick3 = this;

    /**
     * A plain JVM field, so addTokens and other classes holding this activity can change it
     * directly; every change is saved back to INT_KEY.
     */
    @JvmField var tokens = 0;
    /**
     * Lowered by one on each play press, starting from 11, which is also the default when
     * AD_REVIEW_KEY is absent. A value below 0 makes onStart show the review prompt.
     */
    private var reviewCounter = 11;

    /**
     * Non-null only between a successful load and the ad being shown. While it is null,
     * rewardButtonPressed loads instead of showing.
     */
    private var rewardedAd: RewardedAd? = null;
    /**
     * Marks a failed load, so that the retry waits for the next onStart.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * Position of this screen's entry in R.array.lotto_choices. It is used for the initial spinner
     * selection and passed to LotteryHelper on every pick.
     */
    val defaultSelection = 134;
    lateinit var tokenText: TextView;
    lateinit var rewardButton: Button;
    lateinit var mediaPlayer: MediaPlayer;
    lateinit var Ball01: TextView;
    lateinit var Ball02: TextView;
    lateinit var Ball03: TextView;

    //region StartupAndDestruction
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        //region InitializeUIElements
        rewardButton = findViewById(R.id.rewardButton);

        // A single sound player serves every draw; onDestroy releases it.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound);
        Ball01 = findViewById(R.id.Ball01);
        Ball02 = findViewById(R.id.Ball02);
        Ball03 = findViewById(R.id.Ball03);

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
        // Preselects this screen's game; no selection listener exists yet, because onStart
        // attaches it.
        spinner.setSelection(defaultSelection);
        //endregion

        //region SetTokenText
        var settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
        // The balance is loaded here and again on every start. Every later save writes this
        // in-memory copy.
        tokens = settings.getInt("INT_KEY", 0);
        // The review counter is loaded only here. Later checks in onStart use the in-memory value,
        // which play presses save back.
        reviewCounter = settings.getInt("AD_REVIEW_KEY", 11);
        tokenText = findViewById(R.id.token_text);
        tokenText.setText(getString(R.string.token_string).format(tokens));
        //endregion
    }
    //endregion

    //region Button_Methods
    fun playButtonPressed(view: View) {
        // At least one token is required, so the balance cannot go negative here. A press with 1
        // token leaves 0, and a press with 0 only shows the toast.
        if (this.tokens > 0) {
            mediaPlayer.start();
            // Ten sets use the same three views and differ only in time: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600 ms. AnimatorComposerPick3 receives them in two groups
            // of five, the first up to 300 ms and the second from 400 ms.
            val ballSet = BallSet3Sep(Ball01, Ball02, Ball03,50L);
            val ballSet1 = ballSet.copy(time = 100L);
            val ballSet2 = ballSet.copy(time = 150L);
            val ballSet3 = ballSet.copy(time = 200L);
            val ballSet4 = ballSet.copy(time = 300L);
            val ballSet5 = ballSet.copy(time = 400L);
            val ballSet6 = ballSet.copy(time = 500L);
            val ballSet7 = ballSet.copy(time = 800L);
            val ballSet8 = ballSet.copy(time = 1100L);
            val ballSet9 = ballSet.copy(time = 1600L);
            AnimatorComposerPick3.animate(ballSet, ballSet1, ballSet2, ballSet3, ballSet4);
            AnimatorComposerPick3.animate(ballSet5, ballSet6, ballSet7, ballSet8, ballSet9);

            var settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
            var editor: SharedPreferences.Editor = settings.edit();
            // Decrements before updating the label and INT_KEY, so both show the balance after the
            // draw. apply commits the write in the background.
            this.tokens--;
            tokenText.setText(getString(R.string.token_string).format(this.tokens));
            editor.putInt("INT_KEY", tokens);
            editor.apply()
        } else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }

        // Runs whether or not a draw happened. Starting from 11, the twelfth press makes the
        // counter -1, and the following onStart shows the review prompt.
        var settings = getSharedPreferences("tokenCount", Context.MODE_PRIVATE);
        var editor: SharedPreferences.Editor = settings.edit();
        reviewCounter--;
        editor.putInt("AD_REVIEW_KEY", reviewCounter);
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Copying the var property into a local allows the smart cast after the null check.
        val ad = rewardedAd;
        if (ad != null) {
            // TokenBonusAction is given this activity and the value 3. What happens after the ad
            // is shown or closed is handled by the listener set in onAdLoaded.
            ad.show(this, TokenBonusAction(this, 3))
        } else {
            // Nothing is loaded, so a new load begins. Only a successful load turns the button
            // back on.
            loadRewardedAd();
        }
    }
    //endregion

    //region PurchaseTokens
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build();

        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                // The button stays off until a load succeeds. Another attempt begins on the next
                // start of the screen.
                rewardButton.setEnabled(false);
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.setEnabled(true);
                // The listener disables the button and starts the next load when the ad is closed
                // or fails to show.
                rewardedAd?.setFullScreenContentCallback(NewJerseyPick3Listener(this@NewJerseyPick3))
            }
        });
    }

    /**
     * Handles the result of Qonversion.purchase. amount is the pack code, 0 for 10 tokens and 1
     * for 25. purchaseTokens passes this screen for both activity and pick.
     */
    class PurchaseCallback(private val amount: Int, private val activity: NewJerseyPick3, private val pick: NewJerseyPick3) : QonversionPermissionsCallback {

        /**
         * On failure only the error text is shown; no tokens change.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(
                activity,
                error.description,
                Toast.LENGTH_LONG
            ).show()
        }

        /**
         * permissions is ignored. A code other than 0 or 1 leads to no toast and no tokens.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if(amount == 0) {
                Toast.makeText(
                    activity,
                    pick.getResources().getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 10)
            }
            if(amount == 1) {
                Toast.makeText(
                    activity,
                    pick.getResources().getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(pick, 25)
            }
        }
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewJerseyPick3Listener(private val activity: NewJerseyPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Once the field is null, a press before the next load completes starts a load rather
            // than reusing the shown ad.
            activity.rewardedAd = null
        }
    }

    fun purchaseTokens(amount: Int) {
        // A shared reference that starts as an empty string. It is passed with the pack code to
        // the offerings callback, and its element is read right after offerings returns and given
        // to purchase.
        val productId = Ref.ObjectRef<String?>();
        productId.element = "";

        Qonversion.offerings(NewJerseyPick3OfferingCallback(productId, amount, this));

        Qonversion.purchase(this,
            productId.element!!,
            PurchaseCallback(amount,this, this)
        );
    }

    companion object {
        /**
         * Raises the in-memory balance, updates the label and stores INT_KEY. For example, 2
         * tokens plus the 25-token pack shows and saves 27. Being in the companion lets the nested
         * PurchaseCallback call it on the screen it holds.
         */
        fun addTokens(pick: NewJerseyPick3, amount: Int){
            var settings = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            var editor: SharedPreferences.Editor = settings.edit();
            pick.tokens += amount;
            pick.tokenText.setText(pick.getString(R.string.token_string).format(pick.tokens));
            editor.putInt("INT_KEY", pick.tokens);
            editor.apply()
        }
    }

    /**
     * The codes 0 and 1 sent by these buttons are the ones PurchaseCallback turns into 10 and 25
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
        // The saved balance takes precedence. The in-memory value serves only as the default when
        // INT_KEY is missing.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            // The flag is reset before the retry, so a new failure raises it again for the
            // following start.
            adLoadFailed = false
            loadRewardedAd()
        }

        // Evaluated on each start, so the prompt appears on every start for as long as the counter
        // stays below 0.
        if(reviewCounter < 0	) {
            ReviewPrompt(this).show();
        }

        //Spinner Stuff
        val spinner = findViewById<Spinner>(R.id.spinner);
        // Attached after the onCreate preselection and replaced on every start. Each pick hands
        // the position, this screen's index and the activity to LotteryHelper.
        spinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity);
            }
        }
    }

    override fun onDestroy() {
        // Releases the player from onCreate before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }
    //endregion

    //region ShareApp
    fun shareAppLink(view: View){
        // A plain-text send whose body is the share message, a blank line and a store address
        // built from packageName. trimIndent removes the empty first line made by the leading
        // newline.
        val myShareIntent = Intent()
            .apply {
                action = Intent.ACTION_SEND
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                putExtra(Intent.EXTRA_TEXT,
                    "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=${packageName}"
                        .trimIndent()
                );
            }

        // This list of package names is handed to ShareChooserFactory along with the intent and
        // the chooser title.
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

        val newIntent = ShareChooserFactory.createChooser(packageManager, myShareIntent, getString(R.string.share_app_button_string), blackList);
        startActivity(newIntent);
    }
    //endregion
}
