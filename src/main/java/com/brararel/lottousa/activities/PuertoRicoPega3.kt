/*
 * Runs a four-ball draw screen that spends one stored token per play, earns tokens from a rewarded
 * ad or a Qonversion purchase, and counts plays toward a review prompt. The token and review
 * counts are kept in the private preferences file "tokenCount" under INT_KEY and AD_REVIEW_KEY.
 * Each change to the token count updates the field, the on-screen text and the file together.
 * onStart re-reads the token count, so values saved while the screen was away show up. The
 * rewarded ad moves through loadRewardedAd, its load callback and PuertoRicoPega3Listener, which
 * keep rewardButton enabled only while a loaded ad is held. The game spinner starts on entry 178,
 * and its listener, attached in onStart, hands each choice to LotteryHelper.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.LuckyTokenBonusTask
import app.tokens.PuertoRicoPega3ProductCallback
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

class PuertoRicoPega3 : AppCompatActivity() {
    /**
     * Public and lateinit: it is assigned in onCreate, so reading it before then throws. It is
     * rewritten after every change to tokenCount.
     */
    lateinit var tokenText: TextView

    private lateinit var rewardButton: Button

    @JvmField var tokenCount: Int = 0

    /**
     * Play presses left before the review prompt. It starts at 11 when nothing is stored and drops
     * by one on every play press, whether or not a token was spent.
     */
    private var adReviewCounter: Int = 0

    /**
     * Non-null only between a successful load and the moment the ad is shown; rewardButtonPressed
     * uses null to decide between showing and reloading.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load so that the next onStart retries the load once and clears the flag.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Refers to the activity from inside anonymous objects, where this would mean the object
     * itself.
     */
    private val self = this
    /**
     * Position of this screen in R.array.lotto_choices; it is preselected in the spinner and
     * passed to LotteryHelper on every selection.
     */
    private val spinnerSelection = 178
    private val layout = R.layout.puertoricopega3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        this@PuertoRicoPega3.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // Created once here and released in onDestroy; every successful play starts this same
        // player.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)



        // Load the Admob Ad for the Prize Button So the game will give the player prizes
        // for free
        MobileAds.initialize(this)
        // Started before any button is pressed; the button's enabled state is set later by the
        // load callback, not here.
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
            // Shows this screen's own entry as the current choice.
            spinner.setSelection(spinnerSelection)
        }

        // Initialize the Ad Review counter
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Gives 0 when the key has never been written, so a first run starts with no tokens.
        tokenCount = sharedPreferences.getInt("INT_KEY", 0)
        // Read only here; after this the field is the working value, and playButtonPressed writes
        // it back. With the default 11, twelve presses bring it to -1.
        adReviewCounter = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        // Initialize the token count on the UI
        tokenText = findViewById(R.id.token_text)
        // token_string is a format pattern filled with the count; the same line is repeated
        // wherever tokenCount changes.
        tokenText.text = getString(R.string.token_string).format(tokenCount)

    }

    /**
     * Adds to the in-memory count, refreshes the label and saves the new total with an
     * asynchronous apply. PurchaseCallback calls it for bought packs, and no upper bound is
     * checked.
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
     * Spends one token and runs the ball animation when tokenCount is positive; otherwise it only
     * shows a toast. Either way the review counter drops by one and is saved. Example: with 1
     * token, a press leaves 0, and the next press only shows the toast.
     */
    fun playButtonPressed(view: View) {

        if (tokenCount > 0) {
            mediaPlayer.start()
            // The final 50 is the time of the first set. Each copy below changes only time, giving
            // 50, 100, 150, 200, 300 for this call and 400, 500, 800, 1100, 1600 for the second.
            val ballSet = BallSet3Sep(
                ball01View, ball02View, ball03View, 50
            )
            AnimatorComposerPick3.animate(
                ballSet, ballSet.copy(time = 100), ballSet.copy(time = 150),
                ballSet.copy(time = 200), ballSet.copy(time = 300)
            )

            AnimatorComposerPick3.animate(
                ballSet.copy(time = 400), ballSet.copy(time = 500),
                ballSet.copy(time = 800), ballSet.copy(time = 1100),
                ballSet.copy(time = 1600)
            )

            // Deduct 1 token from the tokenCount and update the token count text view on
            // the main screen.
            val sharedPreferencesEditor =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()

            // Reached only with tokenCount above 0, so the saved value stays at zero or above.
            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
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
        // Sits outside the if, so presses made with no tokens also count toward the review prompt.
        adReviewCounter -= 1
        sharedPreferencesEditor2.putInt("AD_REVIEW_KEY", adReviewCounter)
        sharedPreferencesEditor2.apply()
    }

    /**
     * With an ad held, it shows the ad with a LuckyTokenBonusTask built from this activity and 4.
     * With no ad, it only starts a new load, so the player must press again after the ad arrives.
     */
    fun rewardButtonPressed(view: View) {
        rewardedAd?.let { ad ->
            ad.show(this, LuckyTokenBonusTask(this, 4))
        } ?: run {
            loadRewardedAd()
        }
    }

    /**
     * Each call starts a new asynchronous load. The result arrives in the callback below, which
     * sets rewardedAd, rewardButton and adLoadFailed.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this,adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    // Each failure clears the old ad and disables the button; the next start reloads.
                    // The button is enabled again only when a load succeeds.
                    rewardButton.isEnabled = false // Disable button if ad fails to load
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true // Enable button when ad is loaded
                    // The listener is attached to each loaded ad, so the show, dismiss and
                    // show-failure events of that ad reach PuertoRicoPega3Listener.
                    rewardedAd?.fullScreenContentCallback = PuertoRicoPega3Listener(this@PuertoRicoPega3)
                }
            })
    }

    /**
     * packType 0 or 1 goes both to the offerings callback and to PurchaseCallback, which maps it
     * to 10 or 25 tokens.
     */
    private fun purchaseTokenPack(packType: Int) {
        // The holder object is shared with PuertoRicoPega3ProductCallback; purchase reads element
        // at the moment purchase is called.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""

        Qonversion.offerings(PuertoRicoPega3ProductCallback(productId,packType,self))

        Qonversion.purchase(
            this,
            productId.element as String,
            PuertoRicoPega3.PurchaseCallback(packType,this,self)
        )
    }

    /**
     * Receives Qonversion's purchase result. context and receiver are both the calling activity;
     * receiver supplies resources and addTokens.
     */
    class PurchaseCallback(
        private val productSelection: Int,
        private val context: PuertoRicoPega3,
        private val receiver: PuertoRicoPega3
    ) : QonversionPermissionsCallback {
        /**
         * Only selections 0 and 1 are handled; any other value succeeds with no toast and no
         * tokens.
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
         * A failure only shows the error text, and the token count is unchanged.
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
     * Runs on each return to the screen. It reloads tokens, retries a failed ad load, may show the
     * review prompt and reattaches the spinner listener.
     */
    override fun onStart() {
        super.onStart()
        // The current field is the default, so an absent key leaves the in-memory count as it is.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // If the review counter is less than 0, ask for the player to give a review.
        if (adReviewCounter < 0) {
            // Nothing in this class resets the counter, so once it is negative a ReviewPrompt is
            // created and shown on every later onStart.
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
                    // Passes the chosen position together with this screen's own index 178 and the
                    // activity.
                    LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Even if nothing is selected, stay with the current selection.
                }
            }
        // A new listener replaces the previous one on each onStart.
        spinner.onItemSelectedListener = selectedItemListener
    }

    override fun onDestroy() {
        // Released before super; mediaPlayer must not be started after this.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent with the app name as subject and the share message plus this
     * app's store link as body, then opens it through ShareChooserFactory.
     */
    fun shareAppLink(view: View) {
        val sendIntent = Intent(
            Intent.ACTION_SEND
        )
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading empty line, leaving the message, a blank line, then the
        // store URL ending in packageName.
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
        // Package names handed to ShareChooserFactory.createChooser along with packageManager.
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
    class PuertoRicoPega3Listener(private val activity: PuertoRicoPega3) : FullScreenContentCallback() {
        /**
         * The button stays disabled until the new load succeeds, because rewardedAd was already
         * cleared when the ad showed.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Same recovery as dismissal: the held ad is not reused, and only a successful reload
         * re-enables the button.
         */
        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Cleared so a later press cannot show this ad again; with null, rewardButtonPressed
            // loads a new ad instead.
            activity.rewardedAd = null
        }
    }
}
