/*
 * Runs one screen of a three-ball number game where each draw spends a stored token, tokens come
 * back through rewarded ads and in-app purchases, and a spinner switches to other game screens.
 * The token balance and a review countdown live in the "tokenCount" shared preferences under
 * INT_KEY and AD_REVIEW_KEY; onCreate and onStart read them, while playButtonPressed and addTokens
 * write them back. loadRewardedAd keeps one rewarded ad in rewardedAd, and its load and
 * full-screen callbacks enable or disable the reward button and reload. For purchases,
 * Qonversion.offerings receives a shared Ref, Qonversion.purchase reads the id held in that Ref,
 * and PurchaseCallback credits tokens through addTokens.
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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.TennesseeCash3OfferingCallback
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

class TennesseeCash3 : AppCompatActivity() {

    @JvmField var tokenCount = 0
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Self reference for the spinner listener below, because inside that anonymous object this
     * means the listener, not the activity.
     */
    private val activity = this
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed ad load. onStart clears it before starting one new load, so each start
     * retries only once.
     */
    private var adLoadFailed = false

    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var tokenText: TextView

    /**
     * Position of this screen's entry in the lotto_choices spinner. It is selected on create and
     * handed to LotteryHelper on every selection.
     */
    private val spinnerDefault = 194
    private val layoutId = R.layout.tennesseecash3
    /**
     * Drops by one on every play press, and onStart shows the review prompt once it is below zero.
     * It is seeded from preferences with a default of 11, so a fresh install reaches -1 after 12
     * presses.
     */
    private var adReviewCount = 0

    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate (savedInstanceState)
        setContentView (layoutId)

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // The reward button has to be bound before loadRewardedAd runs below, because both load
        // callbacks set its enabled state.
        rewardButton = findViewById (R.id.rewardButton)

        mediaPlayer = MediaPlayer.create (
            this,
            R.raw.success_sound
        )

        ball01View = findViewById (R.id.Ball01)
        ball02View = findViewById (R.id.Ball02)
        ball03View = findViewById (R.id.Ball03)

        // Initialises the Mobile Ads SDK before the first rewarded-ad request.
        MobileAds.initialize(this)

        loadRewardedAd ()


        val spinner: Spinner = findViewById (R.id.spinner)

        val adapter = ArrayAdapter.createFromResource (
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )

        adapter.setDropDownViewResource (R.layout.spinner_list)

        spinner.adapter = adapter

        // Preselects this screen's own entry. The listener that reacts to selections is attached
        // later, in onStart.
        spinner.setSelection (spinnerDefault)

        val sharedPreferences = getSharedPreferences (
            "tokenCount",
            Context.MODE_PRIVATE
        )

        // The balance defaults to ZERO when nothing has been saved yet.
        tokenCount = sharedPreferences.getInt ("INT_KEY", ZERO)

        adReviewCount = sharedPreferences.getInt ("AD_REVIEW_KEY", 11)

        tokenText = findViewById (R.id.token_text)

        // token_string is a format string that takes the count. A balance of 3 fills its
        // placeholder with 3.
        getTokenText ().text = String.format (
            getString (R.string.token_string),
            tokenCount
        )
    }

    /**
     * Spends one token per draw while the balance is positive: it plays the success sound, starts
     * the ball animation and saves the lowered count. With no tokens it only shows a toast. In
     * both cases the review countdown is lowered and saved, so presses without tokens also move
     * toward the prompt.
     */
    fun playButtonPressed(view : View) {

        if (tokenCount > ZERO) {

            mediaPlayer.start()

            // Ten ball sets share the same three views and differ only in time: 50, 100, 150, 200,
            // 300, 400, 500, 800, 1100 and 1600. copy keeps the views and swaps time, and the sets
            // go to the animator in two groups of five.
            val ballSetData01 = BallSet3Sep(
                ball01View,
                ball02View,
                ball03View,
                50
            )

            val ballSetData02 = ballSetData01.copy (
                time = 100
            )

            val ballSetData03 = ballSetData01.copy (
                time = 150
            )

            val ballSetData04 = ballSetData01.copy (
                time = 200
            )

            val ballSetData05 = ballSetData01.copy (
                time = 300
            )

            val ballSetData06 = ballSetData01.copy (
                time = 400
            )

            val ballSetData07 = ballSetData01.copy (
                time = 500
            )

            val ballSetData08 = ballSetData01.copy (
                time = 800
            )

            val ballSetData09 = ballSetData01.copy (
                time = 1100
            )

            val ballSetData10 = ballSetData01.copy (
                time = 1600
            )

            AnimatorComposerPick3.animate (
                ballSetData01,
                ballSetData02,
                ballSetData03,
                ballSetData04,
                ballSetData05
            )

            AnimatorComposerPick3.animate (
                ballSetData06,
                ballSetData07,
                ballSetData08,
                ballSetData09,
                ballSetData10
            )

            val sharedPreferences = getSharedPreferences (
                "tokenCount",
                Context.MODE_PRIVATE
            )

            val editor = sharedPreferences.edit ()

            // The decrement sits only inside the positive branch, so the balance does not go below
            // zero here. A balance of 1 becomes 0, and the next press takes the toast path.
            tokenCount --

            getTokenText ().text = String.format (
                getString (R.string.token_string),
                tokenCount
            )

            editor.putInt (
                "INT_KEY",
                tokenCount
            )

            // apply writes in the background. The in-memory tokenCount and the label are already
            // updated, so nothing waits on disk.
            editor.apply ()

        } else {

            Toast.makeText (
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show ()
        }


        // Runs after both branches, whether or not a token was spent.
        val sharedPreferences = getSharedPreferences (
            "tokenCount",
            Context.MODE_PRIVATE
        )

        val editor = sharedPreferences.edit ()

        adReviewCount --

        editor.putInt (
            "AD_REVIEW_KEY",
            adReviewCount
        )

        editor.apply ()
    }

    /**
     * If an ad is loaded, shows it with a TokenBonusAction3 built from this screen and 4 as the
     * reward listener. With no ad held it starts a new load instead, so that press shows nothing.
     */
    fun rewardButtonPressed (view: View) {

        val ad = rewardedAd

        if (ad != null) {

            ad.show (
                this,
                TokenBonusAction3 (
                    this,
                    4
                )
            )

        } else {

            loadRewardedAd()
        }
    }

    /**
     * Requests a rewarded ad for adUnitId. The result arrives later on one of the two callbacks
     * below, which update rewardedAd and the reward button.
     */
    private fun loadRewardedAd () {

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load (
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback () {

                // On a failed load the button is disabled and the load restarts on the next start of
                // the screen.
                override fun onAdFailedToLoad (adError: LoadAdError) {

                    rewardedAd = null
                    getRewardButton ().isEnabled = false

                    adLoadFailed = true
            }

                override fun onAdLoaded (ad: RewardedAd) {

                    val rewardedAdTest = ad
                    // Storing the ad lets rewardButtonPressed show it. The full-screen callback
                    // attached next disables the button and reloads after the ad closes or fails
                    // to show.
                    rewardedAd = rewardedAdTest
                    getRewardButton ().isEnabled = true
                    rewardedAd?.setFullScreenContentCallback (
                        TennesseeCash3Callback (
                            this@TennesseeCash3
                        )
                    )
                }
            }
        )
    }

    /**
     * productIndex 0 or 1 selects the product. Qonversion.offerings gets the Ref together with the
     * index, then Qonversion.purchase reads whatever id the Ref holds at that moment, and
     * PurchaseCallback credits tokens on success.
     */
    private fun startPurchase (
        productIndex: Int
    ) {

        // Holds the product id that the offerings callback fills in
        val product = Ref.ObjectRef<String> ()
        // The empty preset keeps product.element non-null, so the !! below cannot throw.
        product.element = ""

        Qonversion.offerings (
            TennesseeCash3OfferingCallback (
                product,
                productIndex,
                this
            )
        )

        Qonversion.purchase (
            this,
            product.element!!,
            PurchaseCallback (
                productIndex,
                this,
                this
            )
        )
    }

    /**
     * Bound from the layout. Index 0 is the product that PurchaseCallback credits as 10 tokens.
     */
    fun btnBuyClicked10 (view: View) {
        startPurchase (0)
    }

    /**
     * Index 1 is the product that PurchaseCallback credits as 25 tokens.
     */
    fun btnBuyClicked25 (view: View) {
        startPurchase (1)
    }

    /**
     * Runs on every return to the screen. It rereads the balance, retries a failed ad load, shows
     * the review prompt once the countdown is negative and attaches the spinner listener.
     */
    override fun onStart () {

        super.onStart ()

        // The current field is the fallback, so a missing key keeps the balance in memory instead
        // of resetting it to zero.
        tokenCount = getSharedPreferences ("tokenCount", Context.MODE_PRIVATE).getInt ("INT_KEY", tokenCount)

        getTokenText ().text = String.format (getString (R.string.token_string), tokenCount)

        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd ()
        }

        // adReviewCount is read from preferences only in onCreate. Here the in-memory value,
        // lowered by each play press, decides whether the prompt appears.
        if (adReviewCount < 0) {

            val reviewPrompt = ReviewPrompt (this)

            reviewPrompt.show ()
        }

        val spinner : Spinner = findViewById (R.id.spinner)

        // Attached here rather than in onCreate, after setSelection has already run.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected (parent: AdapterView<*>?) {
            }

            override fun onItemSelected (
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Passes the picked position, this screen's spinnerDefault and the activity to
                // LotteryHelper, which decides what to open.
                LotteryHelper.launchLotteryActivity(
                    position,
                    spinnerDefault,
                    activity
                )
            }
        }
    }

    /**
     * Releases the MediaPlayer created in onCreate before the activity is torn down.
     */
    override fun onDestroy () {
        mediaPlayer.release ()
        super.onDestroy ()
    }

    /**
     * Builds a plain-text send intent whose subject is the app name and whose message ends with
     * the store listing URL built from packageName. ShareChooserFactory then builds a chooser with
     * a fixed list of fifteen package names.
     */
    fun shareAppLink(view: View){

        val subject = getString (R.string.app_name)

        val message = "\n" +
                getString (R.string.share_message) +
                "\n\n" +
                "https://play.google.com/store/apps/details?id=" +
                packageName

        val shareIntent = Intent (
            "android.intent.action.SEND"
        ).apply {

            type = "text/plain"

            putExtra (
                Intent.EXTRA_SUBJECT,
                subject
            )

            // trimIndent drops the blank first line made by the leading "\n", so the text starts
            // with the share_message line.
            putExtra (
                Intent.EXTRA_TEXT,
                message.trimIndent()
            )
        }

        val targetPackages = arrayOf(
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

        val title = getString (
            R.string.share_app_button_string
        )

        val chooser = ShareChooserFactory.createChooser (
            packageManager,
            shareIntent,
            title,
            targetPackages
        )

        startActivity (chooser)
    }

    fun getRewardButton () = rewardButton

    fun getTokenText () = tokenText

    companion object {

        const val ZERO = 0

        /**
         * Adds value to the target's balance, refreshes its label and saves it under INT_KEY.
         * PurchaseCallback calls it with 10 or 25, so a balance of 2 plus 10 becomes 12.
         */
        @JvmStatic
        fun addTokens (target: TennesseeCash3, value: Int) {

            val sharedPreferences = target.getSharedPreferences (
                "tokenCount",
                Context.MODE_PRIVATE
            )

            val editor = sharedPreferences.edit ()

            target.tokenCount += value

            target.getTokenText ().text = String.format (
                target.getString (R.string.token_string),
                target.tokenCount
            )

            editor.putInt ("INT_KEY", target.tokenCount)
            editor.apply ()
        }

        /**
         * Handles a purchase result. startPurchase passes the same screen as both activity and
         * target.
         */
        private class PurchaseCallback (
            private val productIndex: Int,
            private val activity: TennesseeCash3,
            private val target: TennesseeCash3
        ) :
            QonversionPermissionsCallback {

            override fun onError (error: QonversionError) {

                Toast.makeText (
                    activity,
                    error.description,
                    Toast.LENGTH_LONG
                ).show()
            }

            /**
             * Ignores the permissions map and credits by index alone: 0 gives 10 tokens, 1 gives
             * 25, and any other index does nothing.
             */
            override fun onSuccess (permissions: Map<String, QPermission>) {

                if (productIndex == 0) {

                    Toast.makeText (
                        activity,
                        target.resources.getString(
                            R.string.bought_10_tokens
                        ),
                        Toast.LENGTH_LONG
                    ).show()

                    addTokens (target, 10)
                }

                if (productIndex == 1) {

                    Toast.makeText (
                        activity,
                        target.resources.getString(
                            R.string.bought_25_tokens
                        ),
                        Toast.LENGTH_LONG
                    ).show()

                    addTokens (target, 25)
                }
            }
        }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class TennesseeCash3Callback(private val activity: TennesseeCash3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A rewarded ad can be shown only once. Clearing the reference makes a press before
            // the reload finishes request a new ad instead of reusing this one.
            activity.rewardedAd = null
        }
    }
}
