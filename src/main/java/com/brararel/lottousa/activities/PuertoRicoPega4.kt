/*
 * Runs a three-ball-plus-one, four-ball draw screen where each play costs one stored token. Tokens
 * come from a rewarded ad or from a Qonversion purchase, and every play press counts toward a
 * review prompt. Tokens and the review counter are kept in the private preferences file
 * "tokenCount" under INT_KEY and AD_REVIEW_KEY. The field, the label and the file change together.
 * onStart reloads the token count. Ad loading, its load callback and PuertoRicoPega4Listener
 * together keep rewardButton enabled only while a loaded ad is held. The spinner starts on entry
 * 177, and the listener added in onStart passes choices to LotteryHelper.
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
import app.animation.AnimationRunner
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.MixedGameTokenAward
import app.tokens.PuertoRicoPega4ProductCallback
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
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class PuertoRicoPega4 : AppCompatActivity() {

    /**
     * Public and lateinit: it is set in onCreate, so touching it earlier throws. It is refreshed
     * after every token change.
     */
    lateinit var tokenText: TextView

    private lateinit var rewardButton: Button

    @JvmField var tokenCount: Int = 0

    /**
     * Presses remaining before the review prompt. The default is 11 when nothing is stored, and it
     * falls by one on each play press, with or without a token.
     */
    private var adReviewCounter: Int = 0

    /**
     * Holds the ad between a successful load and its showing; null makes rewardButtonPressed
     * reload instead of show.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so the next onStart makes one retry and resets the flag.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    /**
     * This screen's position in R.array.lotto_choices; it is used both to preselect the spinner
     * and as an argument to LotteryHelper.
     */
    private val spinnerSelection = 177
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    private val layout = R.layout.puertoricopega4
    /**
     * Lets anonymous objects refer to the activity, since this inside them is the object.
     */
    private val self = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        this@PuertoRicoPega4.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // One player for the screen's lifetime; it is released in onDestroy and started on every
        // successful play.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)



        // Load the Admob Ad for the Prize Button So the game will give the player prizes
        // for free
        MobileAds.initialize(this)
        // The load begins here, but rewardButton is enabled or disabled only by the callback when
        // the result arrives.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        // Create an ArrayAdapter using the string array and the spinner_list layout
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
            // Makes this screen's own entry the visible choice.
            spinner.setSelection(spinnerSelection)
        }

        // Initialize the Ad Review counter
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A missing key yields 0, so a first launch has no tokens.
        tokenCount = sharedPreferences.getInt("INT_KEY", 0)
        // The only read of this key; afterwards the field is authoritative and is saved by
        // playButtonPressed. From the default 11, the twelfth press reaches -1.
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        // Initialize the token count on the UI
        tokenText = findViewById(R.id.token_text)
        // Fills the token_string pattern with the count; the same line appears after every change
        // to tokenCount.
        tokenText.text = getString(R.string.token_string).format(tokenCount)

    }

    /**
     * Raises the in-memory count, updates the label and saves the total asynchronously with apply.
     * It is called by PurchaseCallback with 10 or 25, and no cap is applied.
     */
    private fun addTokens(numberOfTokens: Int) {
        val sharedPreferencesEditor =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        tokenCount += numberOfTokens
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        sharedPreferencesEditor.putInt("INT_KEY", tokenCount)
        sharedPreferencesEditor.apply()
    }

    /**
     * With a positive count, it plays the sound, runs two animation sequences and spends one
     * token; with zero tokens it shows a toast instead. In both cases the review counter falls by
     * one and is saved. Example: starting at 2 tokens, two presses animate and the third only
     * shows the toast.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // The first set uses time 50. The copies change only time: 100, 150, 200, 300 in the
            // first call, then 400, 500, 800, 1100, 1600 in the second.
            val ballSet = BallSet4(
                ball01View, ball02View, ball03View,
                ball04View, 50
            )
            AnimationRunner.animate(
                ballSet, ballSet.copy(time = 100), ballSet.copy(time = 150),
                ballSet.copy(time = 200), ballSet.copy(time = 300)
            )

            AnimationRunner.animate(
                ballSet.copy(time = 400), ballSet.copy(time = 500),
                ballSet.copy(time = 800), ballSet.copy(time = 1100),
                ballSet.copy(time = 1600)
            )
            // Deduct 1 token from the tokenCount and update the token count text view on
            // the main screen.

            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            // Saved after the label update; the editor is opened on the same "tokenCount" file as
            // every other write in this class.
            val sharedPreferencesEditor =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            sharedPreferencesEditor.putInt("INT_KEY", tokenCount)
            sharedPreferencesEditor.apply()
        } else {

            // Don’t have enough tokens? Get more!
            val toast = Toast.makeText(
                this,
                R.string.toast_string, Toast.LENGTH_LONG
            )
            toast.show()
        }
        // Subtract 1 from the Ad Review counter
        val sharedPreferencesEditor2 =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // Outside the if, so presses without tokens still move toward the review prompt.
        adReviewCounter -= 1
        sharedPreferencesEditor2.putInt("AD_REVIEW_KEY", adReviewCounter)
        sharedPreferencesEditor2.apply()
    }

    /**
     * If an ad is held, it is shown with a MixedGameTokenAward built from this activity and 4.
     * Otherwise a new load starts, and a further press is needed after it completes.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, MixedGameTokenAward(this, 4))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Every call issues a fresh asynchronous request; the callback decides rewardedAd, the button
     * state and adLoadFailed.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this,adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // A failed load clears the ad, disables the button and the next start requests
                    // another. Only a successful load re-enables the button.
                    rewardButton.isEnabled = false // Disable button if ad fails to load
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true // Enable button when ad is loaded
                    // Every ad that loads gets PuertoRicoPega4Listener, which handles what happens
                    // after it is shown or fails to show.
                    rewardedAd?.fullScreenContentCallback = PuertoRicoPega4Listener(this@PuertoRicoPega4)
                }
            })
    }

    /**
     * packType 0 or 1 is handed to both the offerings callback and PurchaseCallback; only the
     * latter maps it to a token amount.
     */
    private fun purchaseTokenPack(packType: Int) {
        // The holder object is shared with PuertoRicoPega4ProductCallback; purchase takes whatever
        // element holds when purchase runs.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(PuertoRicoPega4ProductCallback(productId,packType,self))

        Qonversion.purchase(
            this,
            productId.element as String,
            PuertoRicoPega4.PurchaseCallback(packType,this,self)
        )
    }

    /**
     * Handles Qonversion's purchase result. context and receiver are the same activity; receiver
     * provides resources and addTokens.
     */
    class PurchaseCallback(
        private val productSelection: Int,
        private val context: PuertoRicoPega4,
        private val receiver: PuertoRicoPega4
    ) : QonversionPermissionsCallback {
        /**
         * Selection 0 adds 10 tokens and selection 1 adds 25; any other value leaves tokens
         * unchanged and shows nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productSelection == 0) {
                Toast.makeText(
                    context, receiver.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG
                ).show()
                receiver.addTokens(10)
            }
            if (productSelection == 1) {
                Toast.makeText(
                    context, receiver.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG
                ).show()
                receiver.addTokens(25)
            }
        }

        /**
         * Errors only show their description; tokens are not touched.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokenPack(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokenPack(1)
    }

    /**
     * On every return to the screen, it reloads the token count, retries a failed ad load, checks
     * the review counter and installs a fresh spinner listener.
     */
    override fun onStart() {
        super.onStart()
        // The field is the fallback, so a missing key keeps the current count.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // If the review counter is less than 0, ask for the player to give a review.
        if (adReviewCounter < 0) {
            // The counter is never raised in this class, so after it goes negative every onStart
            // builds and shows a ReviewPrompt.
            val manager = ReviewPrompt(this)
            manager.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // This is the listener that listens for the user to select a game mode.
        val selectedItemListener: AdapterView.OnItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?,
                    position: Int, id: Long
                ) {
                    // Hands over the picked position, this screen's own index 177 and the
                    // activity.
                    LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Even if nothing is selected, stay with the current selection.
                }
            }
        // Replaces whatever listener an earlier onStart set.
        spinner.onItemSelectedListener = selectedItemListener
    }

    override fun onDestroy() {
        // Released before super; the player cannot be started after this point.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Sends plain text with the app name as subject and the share message followed by this app's
     * store link as body, using a chooser built by ShareChooserFactory.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent(
            Intent.ACTION_SEND
        )
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent removes the empty first line, so the body is the message, a blank line, then
        // the URL ending in packageName.
        val share_message = (
                """
${getString(R.string.share_message)}

""" + "https://play.google.com/store/apps/details?id="
                        + packageName
                ).trimIndent()
        sendIntent.putExtra(
            Intent.EXTRA_TEXT,
            share_message
        )
        sendIntent.type = "text/plain"
        // Package names given, with packageManager, to ShareChooserFactory.createChooser.
        val list = listOf(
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
        )
        val shareIntent = ShareChooserFactory.createChooser(
            packageManager,
            sendIntent,
            getString(R.string.share_app_button_string),
            list
        )
        startActivity(shareIntent)
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class PuertoRicoPega4Listener(private val activity: PuertoRicoPega4) : FullScreenContentCallback() {
        /**
         * Keeps the button off until the reload succeeds, since rewardedAd was cleared when the ad
         * appeared.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Handled like a dismissal: a new load is requested, and the button waits for it.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Dropped so this ad cannot be shown twice; a press while it is null starts a load
            // instead.
            activity.rewardedAd = null
        }
    }
}
