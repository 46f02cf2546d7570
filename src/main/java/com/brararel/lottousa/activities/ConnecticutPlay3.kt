/*
 * Drives the Play3 lottery screen: a play spends a token stored under INT_KEY, starts a sound, and
 * hands ten timed copies of a three-view ball set to AnimatorComposerPick3. The balance and a
 * review countdown live in the "tokenCount" preferences. onCreate and onStart read them, while
 * playButtonPressed and addTokens write them after changing the in-memory field. One rewarded ad
 * is kept loaded: it is reloaded after being dismissed or failing to show, and a failed load is
 * retried at the next onStart. Qonversion purchases credit 10 or 25 tokens through
 * PurchaseCallback and addTokens.
 */
package com.brararel.lottousa.activities

import androidx.appcompat.app.AppCompatActivity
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ConnecticutProductLookup
import app.tokens.TokenBonusAction3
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

class ConnecticutPlay3 : AppCompatActivity() {
    /**
     * Gives the anonymous callbacks a reference to the activity, because `this` inside them names
     * the callback object.
     */
    private val activity: ConnecticutPlay3 = this
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * A public field so the companion's addTokens can change it directly. It is kept equal to
     * INT_KEY after each write.
     */
    @JvmField var tokens = ZERO
    /**
     * Drops by one on each play press. The first onStart after it goes below zero shows
     * ReviewPrompt, which from the default 11 is after twelve presses.
     */
    private var adReviewCount = ZERO
    private  var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed ad load for onStart. It is reset there before the single retry.
     */
    private var adLoadFailed = false
    /**
     * addTokens updates this label, so it must be assigned in onCreate before any purchase
     * completes.
     */
    lateinit var tokenText: TextView
    private val layoutResId = R.layout.connecticutplay3
    /**
     * This screen's index in lotto_choices. It is used as the spinner's starting position and
     * passed with every selection.
     */
    private val defaultSelection = 22
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Public so the full-screen listener can disable it between ads.
     */
    lateinit var rewardButton: Button
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)

        //Initialize AdMob
        MobileAds.initialize(this)
        // The ad callbacks write rewardButton, which was already looked up above.
        loadRewardedAd()

        //Initiate Spinner
        val phoneSpinner = findViewById<Spinner>(R.id.spinner)
        val phoneAdapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices,R.layout.spinner_list)
        phoneAdapter.setDropDownViewResource(R.layout.spinner_list)
        phoneSpinner.adapter = phoneAdapter
        // The initial selection happens before onStart attaches the listener.
        phoneSpinner.setSelection(defaultSelection)


        //Shared Preferences
        val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sharedPref.getInt("INT_KEY", ZERO)
        // 11 is the countdown's starting value when nothing is stored.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        //textViewToken
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }


    
    fun playButtonPressed(view: View) {
        // Without a token, only the toast is shown. The review countdown below is still lowered.
        if (tokens > 0) {
            mediaPlayer.start()

            // The ten sets reuse the same views and differ only in time: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600.
            val set1 = BallSet3Sep(ball01View, ball02View,ball03View, 50)
            val set2 = set1.copy(time = 100)
            val set3 = set1.copy(time = 150)
            val set4 = set1.copy(time = 200)
            val set5 = set1.copy(time = 300)
            val set6 = set1.copy(time = 400)
            val set7 = set1.copy(time = 500)
            val set8 = set1.copy(time = 800)
            val set9 = set1.copy(time = 1100)
            val set10 = set1.copy(time = 1600)

            // The sets are given to AnimatorComposerPick3 in two calls of five.
            AnimatorComposerPick3.animate(set1, set2, set3, set4, set5)
            AnimatorComposerPick3.animate(set6, set7, set8, set9, set10)


            //Shared Preferences
            val sharedPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()
            // The field is changed before the label and preference are written. For example, 2
            // tokens become 1 on screen and in INT_KEY.
            tokens -= 1 //Decrement

            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        }
        else{

            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        //Shared Preferences
        val myNumberPref = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = myNumberPref.edit()
        // Counts every press, even when no token was available.
        adReviewCount -= 1 // decrement
        editor.putInt("AD_REVIEW_KEY", adReviewCount) // save the new value
        editor.apply()
    }


    fun rewardButtonPressed(view: View) {
        // Taking a local copy keeps the null check and show() on the same ad object.
        val ad = rewardedAd
        if (ad != null) {
            // TokenBonusAction3 is passed to show() together with this activity.
            ad.show(this, TokenBonusAction3(activity, 0)
            )
        } else {
            // No loaded ad means this press only starts a load. onAdLoaded re-enables the button.
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val rewardedAdLoadCallback: RewardedAdLoadCallback =
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Every loaded ad gets a fresh listener, which drives the next reload.
                    rewardedAd?.setFullScreenContentCallback(ConnecticutPlay3Listener(activity)
                    )
                }

                // On failure the ad is cleared, the button is disabled and a new load is requested
                // on the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // The button stays off until a later load succeeds.
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
            }

        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, rewardedAdLoadCallback)
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class ConnecticutPlay3Listener(private val activity: ConnecticutPlay3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the field as soon as the ad shows prevents the same ad from being shown
            // again.
            activity.rewardedAd = null
        }
    }

    fun purchaseTokens(option: Int) {
        // Holds the product id, starting empty, and is handed to ConnecticutProductLookup along
        // with option.
        val productId = Ref.ObjectRef<String?>()
        productId.element = ""
        Qonversion.offerings(ConnecticutProductLookup(productId,option, activity)
        )
        // PurchaseCallback receives the same option, which decides whether 10 or 25 tokens are
        // credited.
        Qonversion.purchase(this, productId.element!!, PurchaseCallback(option, activity = activity, owner = activity)
        )
    }

    override fun onStart() {
        super.onStart()
        // Each start reloads the stored balance, with the current field as the fallback value.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val phoneSpinner = findViewById<Spinner>(R.id.spinner)
        // Attached on every start, and each time it replaces the previous listener.
        phoneSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do Nothing
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // LotteryHelper receives the chosen position together with this screen's own
                // index.
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }
        }
    }

    override fun onDestroy() {
        // The sound player is released here and must not be used afterwards.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        // trimIndent removes the leading newline, so the body is the share message, a blank line,
        // and the store address ending in packageName.
        val shareBody = ("""
${getString(R.string.share_message)}

https://play.google.com/store/apps/details?id=""" + packageName).trimIndent()
        sharingIntent. putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)

        // These package names are passed to ShareChooserFactory with the send intent and the
        // chooser title.
        val activities = listOf("com.whatsapp",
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
        val intent = ShareChooserFactory.createChooser(packageManager, sharingIntent, getString(R.string.share_app_button_string), activities)
        startActivity(intent)
    }

    fun btnBuyClicked10(view: View) {
        // Option 0 is the 10-token purchase.
        purchaseTokens(0)
    }


    
    fun btnBuyClicked25(view: View) {
        // Option 1 is the 25-token purchase.
        purchaseTokens(1)
    }

    /**
     * Both activity and owner are this same screen when it is created in purchaseTokens.
     */
    private class PurchaseCallback(
        private val option: Int,
        private  val activity: ConnecticutPlay3,
        private val owner: ConnecticutPlay3
    ) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only options 0 and 1 credit tokens. Any other value does nothing on success.
            if (option == 0) {
                Toast.makeText(
                    activity,
                    owner.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                )
                    .show()
                addTokens(owner,10)
            }
            if (option == 1) {
                Toast.makeText(
                    activity,
                    owner.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                )
                    .show()
                addTokens(owner,25)
            }
        }

        override fun onError(error: QonversionError) {
            // A failed purchase leaves the balance untouched and shows the SDK's description.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val ZERO = 0

        @JvmStatic
        fun addTokens(owner: ConnecticutPlay3, numberToAdd: Int) {
            val sharedPref = owner.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sharedPref.edit()

            owner.tokens += numberToAdd

            owner.tokenText.text = owner.getString(R.string.token_string).format(owner.tokens)
            editor.putInt("INT_KEY", owner.tokens)
            editor.apply()
        }
    }
}
