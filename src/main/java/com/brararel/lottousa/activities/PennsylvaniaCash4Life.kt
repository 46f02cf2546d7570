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
import app.animation.AnimationSequencer
import app.ball.SixBallCashSet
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
import app.tokens.LotteryTokenBonusC
import app.tokens.PennsylvaniaCash4LifeOfferingCallback
import app.share.ShareChooserFactory
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * This screen plays a six-ball draw for one token, sells tokens through Qonversion, grants tokens
 * through rewarded ads and switches lotteries through the spinner. Its balance and review
 * countdown use the same "tokenCount" preferences and keys as OregonWinForLife, so both screens
 * share one balance.
 */
class PennsylvaniaCash4Life : AppCompatActivity() {

    // ---------------------------------------------------------------------
    // Companion helpers
    // ---------------------------------------------------------------------
    companion object {
        /**
         * This is the field value before onCreate runs and the balance used when nothing has been
         * saved.
         */
        const val DEFAULT_VALUE = 0

        /**
         * Increments the token balance, persists the new value to preferences and
         * updates the visible text.  The instance is passed explicitly so that
         * helper classes may call it.
         */
        @JvmStatic
        fun addTokens(activity: PennsylvaniaCash4Life, tokens: Int) {
            // The file and key are the ones onCreate reads back. tokenText is lateinit, so calling
            // this before onCreate throws. Example: a balance of 2 plus 25 displays and stores 27.
            val sp = activity.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sp.edit()
            // The field changes first and the persisted value is copied from it, keeping field,
            // label and preferences in step.
            activity.tokens += tokens
            activity.tokenText.text = String.format(activity.getString(R.string.token_string), activity.tokens)
            editor.putInt("INT_KEY", activity.tokens)
            editor.apply()
        }
    }

    // ---------------------------------------------------------------------
    // Instance fields
    // ---------------------------------------------------------------------
    // Mutable state that tracks the number of available lottery tokens and the
    // countdown until the review prompt is displayed.
    @JvmField var tokens = DEFAULT_VALUE
    lateinit var tokenText: TextView
    var adReviewCount = DEFAULT_VALUE

    // Instances used during rewarded ad display.  Null when no ad has been
    // successfully loaded yet.
    var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false

    // View references.  These are set in onCreate().
    lateinit var mediaPlayer: MediaPlayer
    lateinit var firstBall: TextView
    lateinit var secondBall: TextView
    lateinit var thirdBall: TextView
    lateinit var fourthBall: TextView
    lateinit var fifthBall: TextView
    lateinit var sixthBall: TextView
    lateinit var rewardButton: Button

    // The unit ID used to load rewarded ads.
    val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    // Instance reference used in the OnItemSelectedListener to avoid implicit
    // capture of `this` from within the anonymous inner class.
    val self = this
    // Index of the PennsylvaniaCash4Life entry inside the lotto_choices array.  Used to
    // determine the initial spinner position when returning to the screen.
    val defaultSpinnerPosition = 169
    val layoutId = R.layout.pennsylvaniacash4life

    // ---------------------------------------------------------------------
    // Lifecycle callbacks
    // ---------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply the layout defined for this lottery.
        setContentView(layoutId)
        // Ensure the orientation is forced to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Initialise view references.
        rewardButton = findViewById(R.id.rewardButton)
        // A single player is created per activity and started again on each play press.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        firstBall = findViewById(R.id.Ball01)
        secondBall = findViewById(R.id.Ball02)
        thirdBall = findViewById(R.id.Ball03)
        fourthBall = findViewById(R.id.Ball04)
        fifthBall = findViewById(R.id.Ball05)
        sixthBall = findViewById(R.id.Ball06)

        // The ads SDK is initialised before the first load. rewardButton is already assigned here,
        // which the load callbacks rely on.
        MobileAds.initialize(this)
        loadRewardedAd()

        // Prepare the spinner (drop‑down) that allows the user to switch between
        // lotteries.  The adapter is populated with the lotto_choices array.
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            adapter.setDropDownViewResource(R.layout.spinner_list)
            spinner.adapter = adapter
        }
        // Index 169 must stay the position of this lottery in lotto_choices; reordering the array
        // means updating it.
        spinner.setSelection(defaultSpinnerPosition)

        // Retrieve persisted state from SharedPreferences.
        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = sp.getInt("INT_KEY", DEFAULT_VALUE)
        // The review countdown starts at 11 when unsaved. The twelfth play press takes it to -1,
        // which onStart treats as the trigger for the prompt.
        adReviewCount = sp.getInt("AD_REVIEW_KEY", 11)
        // Resolve the TextView and display the current token count.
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
        // Playing requires a positive balance, so the decrement below never goes under zero from
        // here.
        if (tokens > 0) {
            mediaPlayer.start()
            // Set up multiple delayed animations for the balls to create a
            // cascading effect.
            val baseTask = SixBallCashSet(
                firstBall,
                secondBall,
                thirdBall,
                fourthBall,
                fifthBall,
                sixthBall,
                50
            )
            // All ten updates drive the same six balls and differ only in delay. baseTask through
            // task4 (50 to 300 ms) form the first sequence and task5 through task9 (400 to 1600
            // ms) the second, so spacing grows from 50 ms to 500 ms toward the end.
            val task1 = baseTask.copy(time = 100)
            val task2 = baseTask.copy(time = 150)
            val task3 = baseTask.copy(time = 200)
            val task4 = baseTask.copy(time = 300)
            val task5 = baseTask.copy(time = 400)
            val task6 = baseTask.copy(time = 500)
            val task7 = baseTask.copy(time = 800)
            val task8 = baseTask.copy(time = 1100)
            val task9 = baseTask.copy(time = 1600)
            // Start the animations in two groups using the AnimationSequencer helper.
            AnimationSequencer.animate(baseTask, task1, task2, task3, task4)
            AnimationSequencer.animate(task5, task6, task7, task8, task9)

            val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = sp.edit()
            // The token is charged as soon as the updates are set up, not after the draw
            // completes.
            tokens--
            tokenText.text = String.format(getString(R.string.token_string), tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Each press also reduces the review countdown.
        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // This also runs in the no-token branch, so every tap brings the review prompt closer.
        val editor = sp.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * Called when the user taps the button to watch a rewarded video.  If an
     * ad has already been loaded it is displayed immediately, otherwise the
     * activity attempts to load a new ad.  A LotteryTokenBonusC instance is
     * passed to handle reward events.
     */
    fun rewardButtonPressed(view: View) {
        // Without a loaded ad the tap only requests one, and the user taps again once the button
        // is enabled.
        if (rewardedAd != null) {
            rewardedAd?.show(this, LotteryTokenBonusC(this, 3))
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
        // The result is delivered asynchronously. A failure requests another ad on the next start, and
        // the button remains disabled until a load succeeds.
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Each loaded RewardedAd is a new object and gets its own full-screen callback.
                rewardedAd?.fullScreenContentCallback = PennsylvaniaCash4LifeCallback(this@PennsylvaniaCash4Life)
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
        // A mutable holder is handed to the offering callback so it can set the element.
        val skuId = Ref.ObjectRef<String>()
        skuId.element = ""
        Qonversion.offerings(PennsylvaniaCash4LifeOfferingCallback(skuId, skuIndex, this))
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
        val context: PennsylvaniaCash4Life,
        val activity: PennsylvaniaCash4Life
    ) : QonversionPermissionsCallback {
        /**
         * Errors only surface the SDK description, and no tokens are added.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * The grant depends only on skuNumber, not on the permissions map. Indices other than 0
         * and 1 give neither tokens nor a toast.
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

    /**
     * Called when the user clicks the button to purchase 10 tokens.
     */
    fun btnBuyClicked10(v: View) {
        // Index 0 maps to the 10-token grant in PurchaseCallback.
        purchaseTokens(0)
    }

    /**
     * Called when the user clicks the button to purchase 25 tokens.
     */
    fun btnBuyClicked25(v: View) {
        // Index 1 maps to the 25-token grant in PurchaseCallback.
        purchaseTokens(1)
    }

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
        // The countdown is tested only on start, so reaching -1 mid-session shows the prompt the
        // next time the activity starts.
        if (adReviewCount < 0) {
            val manager = ReviewPrompt(this)
            manager.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        // Each start installs a fresh listener over the previous one, after onCreate has already
        // applied setSelection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Both the chosen position and this screen's own index are handed to the helper.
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
    class PennsylvaniaCash4LifeCallback(private val activity: PennsylvaniaCash4Life) : FullScreenContentCallback() {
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
