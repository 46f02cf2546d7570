/*
 * Runs one screen of a four-ball number game where each draw spends a stored token, tokens come
 * back through rewarded ads and in-app purchases, and a spinner moves to other game screens. The
 * balance and a review countdown are kept in the "tokenCount" shared preferences under INT_KEY and
 * AD_REVIEW_KEY; onCreate and onStart load them, while playButtonPressed and addTokens save them.
 * loadRewardedAd keeps one ad in rewardedAd, and its load and full-screen callbacks toggle the
 * reward button and reload. For purchases, Qonversion.offerings receives a shared Ref,
 * Qonversion.purchase reads the id held in that Ref, and PurchaseCallback credits tokens through
 * addTokens.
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
import app.animation.AnimationRunner
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.QuadGameTokenAward
import app.tokens.TennesseeCashProductCallback2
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

class TennesseeCash4 : AppCompatActivity() {

    @JvmField var tokenCount = 0
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets the anonymous spinner listener in onStart pass the activity, since this there refers to
     * the listener.
     */
    private val activity = this
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed ad load. onStart resets it and starts one retry.
     */
    private var adLoadFailed = false

    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var tokenText: TextView

    /**
     * This screen's position in the lotto_choices spinner. It is preselected in onCreate and
     * passed to LotteryHelper with each selection.
     */
    private val spinnerDefault = 193
    private val layoutId = R.layout.tennesseecash4
    /**
     * Review countdown, lowered by every play press. onStart shows the prompt once it is under
     * zero. Starting from the default 11, the twelfth press brings it to -1.
     */
    private var adReviewCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // Bound before loadRewardedAd runs, because both load callbacks set the button's enabled
        // state.
        rewardButton = findViewById(R.id.rewardButton)

        mediaPlayer = MediaPlayer.create(
            this,
            R.raw.success_sound
        )

        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)

        // The Mobile Ads SDK is initialised before the first rewarded-ad request below.
        MobileAds.initialize(this)

        loadRewardedAd ()


        val spinner: Spinner = findViewById (
            R.id.spinner
        )


        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )

        adapter.setDropDownViewResource (
            R.layout.spinner_list
        )


        spinner.adapter = adapter


        // Preselects this screen's entry. The selection listener is only attached in onStart.
        spinner.setSelection (spinnerDefault)

        val sharedPreferences = getSharedPreferences (
            "tokenCount",
            Context.MODE_PRIVATE
        )

        // No saved value yields ZERO tokens.
        tokenCount = sharedPreferences.getInt(
            "INT_KEY",
            ZERO
        )

        adReviewCount = sharedPreferences.getInt (
            "AD_REVIEW_KEY",
            11
        )

        tokenText = findViewById(R.id.token_text)

        // Fills token_string's placeholder with the count. A balance of 5 shows 5.
        getTokenText ().text = String.format(
            getString(R.string.token_string),
            tokenCount
        )
    }

    /**
     * With a positive balance it plays the sound, animates the four balls and saves the balance
     * lowered by one. Otherwise it only shows a toast. The review countdown is lowered and saved
     * after either branch, so empty-balance presses count too.
     */
    fun playButtonPressed (view: View) {

        if (tokenCount > ZERO) {

            mediaPlayer.start ()

            // Ten copies of one four-view ball set differ only in time: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100 and 1600. AnimationRunner gets them in two groups of five.
            val ballSet01 = BallSet4 (
                ball01View,
                ball02View,
                ball03View,
                ball04View,
                50
            )

            val ballSet02 = ballSet01.copy (
                time = 100
            )

            val ballSet03 = ballSet01.copy (
                time = 150
            )

            val ballSet04 = ballSet01.copy (
                time = 200
            )

            val ballSet05 = ballSet01.copy (
                time = 300
            )

            val ballSet06 = ballSet01.copy (
                time = 400
            )

            val ballSet07 = ballSet01.copy (
                time = 500
            )

            val ballSet08 = ballSet01.copy (
                time = 800
            )

            val ballSet09 = ballSet01.copy (
                time = 1100
            )

            val ballSet10 = ballSet01.copy (
                time = 1600
            )

            AnimationRunner.animate (
                ballSet01,
                ballSet02,
                ballSet03,
                ballSet04,
                ballSet05
            )

            AnimationRunner.animate (
                ballSet06,
                ballSet07,
                ballSet08,
                ballSet09,
                ballSet10
            )

            val sharedPreferences = getSharedPreferences (
                "tokenCount",
                Context.MODE_PRIVATE
            )

            val editor = sharedPreferences.edit ()

            // Reached only while the balance is positive, so it stops at zero. From 1 it goes to
            // 0, and the next press shows the toast.
            tokenCount --

            getTokenText ().text = String.format (
                getString (R.string.token_string),
                tokenCount
            )

            // apply is chained to the editor and writes in the background, after the label already
            // shows the new count.
            editor.putInt (
                "INT_KEY",
                tokenCount
            ).apply ()

        } else {

            Toast.makeText (
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }


        // Runs after both branches, whether or not a token was spent.
        val sharedPreferences = getSharedPreferences (
            "tokenCount",
            Context.MODE_PRIVATE
        )

        val editor = sharedPreferences.edit ()

        adReviewCount --

        editor.putInt(
            "AD_REVIEW_KEY",
            adReviewCount
        ).apply ()
    }

    /**
     * If an ad is held, shows it with a QuadGameTokenAward built from this screen and 4 as the
     * reward listener. With none held it only starts a load, and a later press can show the
     * result.
     */
    fun rewardButtonPressed(view: View) {

        val ad = rewardedAd

        if (ad != null) {

            ad.show (
                this,
                QuadGameTokenAward (
                    this,
                    4
                )
            )

        } else {

            loadRewardedAd()
        }
    }

    /**
     * Asks for a rewarded ad on adUnitId. One of the two callbacks later sets rewardedAd and the
     * reward button.
     */
    private fun loadRewardedAd() {

        val adRequest = AdRequest.Builder().build()

        RewardedAd.load (
            this,
            adUnitId,
            adRequest,

            object : RewardedAdLoadCallback() {

                // A failed load clears the held ad, disables the button and starts another load
                // on the next start of the screen.
                override fun onAdFailedToLoad(adError: LoadAdError) {

                    rewardedAd = null
                    getRewardButton ().isEnabled = false

                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {

                    val loadedAd = ad
                    // Keeping the ad lets rewardButtonPressed show it. The callback attached next
                    // disables the button and reloads after dismissal or a failed show.
                    rewardedAd = loadedAd
                    getRewardButton ().isEnabled = true

                    rewardedAd?.setFullScreenContentCallback(
                        TennesseeCash4Callback(
                            this@TennesseeCash4
                        )
                    )
                }
            }
        )
    }

    /**
     * productIndex 0 or 1 picks the product. Qonversion.offerings gets the Ref together with the
     * index, then Qonversion.purchase reads the id the Ref holds at that point, and
     * PurchaseCallback handles the outcome.
     */
    private fun startPurchase(productIndex: Int) {

        // Holds the product id that the offerings callback fills in
        val productId = Ref.ObjectRef<String>()
        // The empty preset keeps productId.element non-null, so the !! below cannot throw.
        productId.element = ""

        Qonversion.offerings (
            TennesseeCashProductCallback2 (
                productId,
                productIndex,
                this
            )
        )

        Qonversion.purchase (
            this,
            productId.element!!,
            PurchaseCallback (
                productIndex,
                this,
                this
            )
        )
    }

    /**
     * Layout click handler for index 0, which PurchaseCallback turns into 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        startPurchase (0)
    }

    /**
     * Layout click handler for index 1, which PurchaseCallback turns into 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        startPurchase (1)
    }

    /**
     * Runs on each return to the screen. It reloads the balance, retries a failed ad load, may
     * show the review prompt and wires up the spinner listener.
     */
    override fun onStart() {

        super.onStart()
        // The in-memory balance serves as the default, so a missing key does not wipe it.
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        // Kotlin's String.format extension gives the same text as String.format in onCreate.
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Uses the in-memory countdown. Preferences are read for it only in onCreate.
        if (adReviewCount < 0) {

            val reviewPrompt = ReviewPrompt (
                this
            )

            reviewPrompt.show ()
        }

        val spinner : Spinner = findViewById(
            R.id.spinner
        )

        // The listener is attached after onCreate's setSelection call.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected (
                parent: AdapterView<*>?
            ) {
            }

            override fun onItemSelected (
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Hands the chosen position, spinnerDefault and the activity to LotteryHelper,
                // which decides what to open.
                LotteryHelper.launchLotteryActivity(
                    position,
                    spinnerDefault,
                    activity
                )
            }
        }

    }

    /**
     * Releases the MediaPlayer created in onCreate before the activity is destroyed.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent with the app name as subject and a message that ends with
     * the store listing URL for packageName. ShareChooserFactory then builds a chooser limited to
     * fifteen listed package names.
     */
    fun shareAppLink (
        view: View
    ) {

        val subject = getString(
            R.string.app_name
        )

        val message = "\n" +
                getString(
                    R.string.share_message
                ) +
                "\n\n" +
                "https://play.google.com/store/apps/details?id=" +
                packageName

        val shareIntent = Intent(
            "android.intent.action.SEND"
        ).apply {

            type = "text/plain"

            putExtra(
                Intent.EXTRA_SUBJECT,
                subject
            )

            // trimIndent removes the blank first line produced by the leading "\n".
            putExtra(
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

        startActivity(chooser)
    }

    fun getRewardButton () = rewardButton

    fun getTokenText () = tokenText

    companion object {

        const val ZERO = 0

        /**
         * Adds value to the balance, updates the label and saves it to INT_KEY. PurchaseCallback
         * calls it with 10 or 25, so a balance of 0 plus 25 becomes 25.
         */
        @JvmStatic
        fun addTokens(
            target: TennesseeCash4,
            value: Int
        ) {

            val sharedPreferences = target.getSharedPreferences (
                "tokenCount",
                Context.MODE_PRIVATE
            )

            val editor = sharedPreferences.edit()

            target.tokenCount += value

            target.getTokenText ().text = String.format(
                target.getString(R.string.token_string),
                target.tokenCount
            )

            editor.putInt (
                "INT_KEY",
                target.tokenCount
            ).apply ()
        }

        /**
         * Purchase result handler. startPurchase passes the same screen as both activity and
         * target.
         */
        private class PurchaseCallback(
            private val productIndex: Int,
            private val activity: TennesseeCash4,
            private val target: TennesseeCash4
        ) :
            QonversionPermissionsCallback {

            override fun onError(error: QonversionError) {

                Toast.makeText(
                    activity,
                    error.description,
                    Toast.LENGTH_LONG
                ).show()
            }

            /**
             * Credits by index only, ignoring the permissions: 0 gives 10 tokens, 1 gives 25, and
             * other indexes change nothing.
             */
            override fun onSuccess(permissions: Map<String, QPermission>) {

                if (productIndex == 0) {

                    Toast.makeText(
                        activity,
                        target.resources.getString(
                            R.string.bought_10_tokens
                        ),
                        Toast.LENGTH_LONG
                    ).show()

                    addTokens(
                        target,
                        10
                    )
                }

                if (productIndex == 1) {

                    Toast.makeText(
                        activity,
                        target.resources.getString(
                            R.string.bought_25_tokens
                        ),
                        Toast.LENGTH_LONG
                    ).show()

                    addTokens(
                        target,
                        25
                    )
                }
            }
        }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class TennesseeCash4Callback(private val activity: TennesseeCash4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // A rewarded ad is shown only once. Dropping the reference sends a press made before
            // the reload finishes into loadRewardedAd.
            activity.rewardedAd = null
        }
    }
}
