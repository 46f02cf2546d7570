package com.brararel.lottousa.activities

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
import app.ball.FourBallPanel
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
import app.tokens.OregonWinForLifeOfferingCallback
import app.tokens.TokenAwardListenerFlorida
import app.share.ShareChooserFactory
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * OregonWinForLife combines the lottery activity base class with specific behaviors
 * like token management and sharing logic.  It supports playing for lottery numbers,
 * launching neighbouring lottery screens via a spinner and interacting with ads and purchases.
 */
class OregonWinForLife : AppCompatActivity() {

    /**
     * The companion function takes the activity explicitly so helper classes without an instance
     * reference can still add tokens.
     */
    companion object {
        /**
         * This is both the field value before onCreate and the balance used when no count has been
         * saved yet.
         */
        const val DEFAULT_VALUE = 0
        /**
         * Adds a number of tokens to the store and persists the change to SharedPreferences.
         */
        @JvmStatic
        fun addTokens(activity: OregonWinForLife, amount: Int) {
            // This uses the same preferences file and "INT_KEY" that onCreate reads, so bought
            // tokens survive a restart. It reads tokenText, so it may only run after onCreate has
            // assigned it; before that the lateinit access throws. Example: a balance of 4 plus 10
            // shows and stores 14.
            val sp = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sp.edit()
            // The field is updated first and the stored value is taken from it, so the field, the
            // label and the preferences agree.
            activity.tokens += amount
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    // Mutable state that tracks the number of available lottery tokens and the
    // countdown until the review prompt is displayed.
    @JvmField var tokens = DEFAULT_VALUE
    lateinit var tokenText: TextView
    var adReviewCount = DEFAULT_VALUE
    var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false

    // UI widgets handled by this activity. They are initialised
    // in onCreate once the content view is inflated.
    lateinit var mediaPlayer: MediaPlayer
    lateinit var firstBall: TextView
    lateinit var secondBall: TextView
    lateinit var thirdBall: TextView
    lateinit var fourthBall: TextView
    lateinit var rewardButton: Button

    // Unit ID used for rewarded ads. The self reference is handed to the
    // spinner listener.
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Inside the anonymous spinner listener `this` is the listener, so this field supplies the
     * activity.
     */
    val self = this

    // Index of the OregonWinForLife entry in the lotto_choices array. Used by the
    // spinner to know the starting selection when the user navigates
    // between lottery activities.
    val defaultSpinnerPosition = 164
    val layoutId = R.layout.oregonwinforlife

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // rewardButton has to be assigned before loadRewardedAd runs, because both load callbacks
        // set its enabled state.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        firstBall = findViewById(R.id.Ball01)
        secondBall = findViewById(R.id.Ball02)
        thirdBall = findViewById(R.id.Ball03)
        fourthBall = findViewById(R.id.Ball04)

        // The ads SDK is initialised before the first rewarded load request.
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
        // This selects this screen's own entry. If lotto_choices is reordered,
        // defaultSpinnerPosition must change with it.
        spinner.setSelection(defaultSpinnerPosition)

        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sp.getInt("INT_KEY", DEFAULT_VALUE)
        // With no saved value the review countdown starts at 11. Play presses reach 0 on the
        // eleventh press and -1 on the twelfth, and onStart shows the prompt from then on.
        adReviewCount = sp.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
    }

    /**
     * Handler for the large play button.  If the user has at least one token the
     * lottery is animated, otherwise a toast informs them they need more tokens.
     * The method also decrements the adReviewCount that counts down to the
     * review prompt.
     */
    fun playButtonPressed(view: View) {
        // Only a positive balance plays, so this path never takes the count below zero.
        if (tokens > 0) {
            mediaPlayer.start()
            // Ten updates share the same four balls, with delays of 50, 100, 150, 200, 300, 400,
            // 500, 800, 1100 and 1600 ms. The gaps widen from 50 to 500 ms, so the draw slows down
            // before stopping at 1.6 s.
            val baseTask = FourBallPanel(
                firstBall,
                secondBall,
                thirdBall,
                fourthBall,
                50
            )
            val task1 = baseTask.copy(delayMillis = 100)
            val task2 = baseTask.copy(delayMillis = 150)
            val task3 = baseTask.copy(delayMillis = 200)
            val task4 = baseTask.copy(delayMillis = 300)
            val task5 = baseTask.copy(delayMillis = 400)
            val task6 = baseTask.copy(delayMillis = 500)
            val task7 = baseTask.copy(delayMillis = 800)
            val task8 = baseTask.copy(delayMillis = 1100)
            val task9 = baseTask.copy(delayMillis = 1600)
            baseTask.scheduleUpdates()
            task1.scheduleUpdates()
            task2.scheduleUpdates()
            task3.scheduleUpdates()
            task4.scheduleUpdates()
            task5.scheduleUpdates()
            task6.scheduleUpdates()
            task7.scheduleUpdates()
            task8.scheduleUpdates()
            task9.scheduleUpdates()
            val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sp.edit()
            // The token is spent when the updates are scheduled, not when the last one has run.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()

        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // This runs on every press, including the no-token branch, so taps without tokens also
        // count toward the review prompt.
        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = sp.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Called when the user taps the button to watch a rewarded video.  If an
     * ad has already been loaded it is displayed immediately, otherwise the
     * activity attempts to load a new ad.  A TokenAwardListenerFlorida instance is
     * passed to handle reward events.
     */
    fun rewardButtonPressed(view: View) {
        // With no ad loaded, a press only starts a new load, and the user must tap again once it
        // arrives.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenAwardListenerFlorida(this, 3))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Loads a rewarded ad asynchronously. When the ad loads the
     * rewardButton becomes enabled; conversely if an error occurs the
     * reference is cleared, the button disabled and a new load left to the next start.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        // The load result arrives later. On failure another load waits for the next start, and the button
        // stays disabled until some load succeeds.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // The full-screen callback is attached to each newly loaded ad, because every load
                // delivers a new RewardedAd.
                rewardedAd?.fullScreenContentCallback = OregonWinForLifeCallback(this@OregonWinForLife)
            }
        })
    }

    /**
     * Helper that marshals purchase calls to the Qonversion SDK.  The first
     * parameter indicates which SKU to request (0 for 10 tokens, 1 for 25).
     * After a successful purchase the PurchaseCallback adds the appropriate
     * number of tokens.
     */
    fun purchaseTokens(skuIndex: Int) {
        // A mutable holder is passed so the offering callback can set its element.
        val skuId = Ref.ObjectRef<String>()
        skuId.element = ""
        Qonversion.offerings(OregonWinForLifeOfferingCallback(skuId, skuIndex, this))
        Qonversion.purchase(this, skuId.element, PurchaseCallback(skuIndex, this, this))
    }

    /**
     * PurchaseCallback notifies the user of success or failure and grants
     * tokens when appropriate.  The SKU index is passed from the
     * purchaseTokens call.  A reference to the activity and its
     * context are supplied in order to show toasts and modify preferences.
     */
    class PurchaseCallback(
        val skuNumber: Int,
        val context: OregonWinForLife,
        val activity: OregonWinForLife
    ) : QonversionPermissionsCallback {
        /**
         * A failure only shows the SDK's description, and the balance is unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * The permissions map is not inspected, and the grant depends only on skuNumber. Any index
         * other than 0 or 1 grants nothing and shows no toast.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (skuNumber == 0) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (skuNumber == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
    }

    /* Click handlers for the two purchase buttons. */
    fun btnBuyClicked10(v: View) { purchaseTokens(0) }
    fun btnBuyClicked25(v: View) { purchaseTokens(1) }

    /**
     * Called when the activity becomes visible to the user.  Shows the review
     * prompt once the countdown has run out and sets up the spinner listener.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = String.format(getString(R.string.token_string), tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The countdown is checked only here, so reaching -1 during play takes effect on the next
        // start of the activity.
        if (adReviewCount < 0) {
            val manager = ReviewPrompt(this)
            manager.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // A new listener replaces the old one on each start. It is attached after onCreate's
        // setSelection call.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // This screen's own index is passed along with the chosen position.
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { /* no-op */ }
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a share intent restricted to a subset of packages.
     */
    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // Share text: message followed by the store link of this app.
        val shareBody = "\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody.trimIndent())
        // Restrict available apps for sharing to those explicitly desired.
        val allowed = arrayOf(
                "com.whatsapp", "com.instagram.android", "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite",
                "com.snapchat.android", "com.facebook.lite", "com.facebook.katana",
                "com.facebook.mlite", "com.viber.voip", "com.tumblr",
                "com.skype.raider", "jp.naver.line.android", "org.telegram.messenger",
                "com.google.android.gm"
                )
        val allowedList: List<String> = allowed.toList()
        startActivity(ShareChooserFactory.createChooser(
            packageManager,
            shareIntent,
            getString(R.string.share_app_button_string),
            allowedList
        ))
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class OregonWinForLifeCallback(private val activity: OregonWinForLife) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
