/*
 * Runs one lottery screen whose token balance lives in the "tokenCount" preferences and is
 * mirrored in tokens and tokenText. playButtonPressed, addTokens and onStart keep the field, the
 * label and the stored value in step. A rewarded ad is requested in onCreate and shown from
 * rewardButtonPressed. ArizonaPick3Listener requests another after the ad closes or fails to show,
 * and onStart requests one after a failed load. Purchases go through buyTokens, whose
 * PurchaseCallback credits tokens through addTokens, while a review countdown stored beside the
 * balance falls on each play press and is checked in onStart.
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
import app.lottery.util.LotteryHelper.launchLotteryActivity
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.ArizonaPick3OfferingCallback
import app.tokens.TokenCreditHandler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Quick pick for Arizona Pick 3: three digits 0..9. Spends stored tokens on a three-ball draw
 * animation, earns tokens from rewarded ads and purchases, and switches games through the spinner.
 */
class ArizonaPick3 : AppCompatActivity() {
    /**
     * Used by the spinner listener in onStart, where this would mean the anonymous listener object
     * rather than the activity.
     */
    private val self: ArizonaPick3 = this
    /**
     * Index of this screen's entry in lotto_choices. onCreate preselects it, and the listener
     * passes it to launchLotteryActivity along with the chosen position.
     */
    private val spinnerSelection: Int = 5
    private val adUnitId: String = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Null until a load succeeds and again once the ad has been shown, so rewardButtonPressed
     * treats null as "load one" and non-null as "show it".
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by the load-failure callback and cleared by onStart just before it retries, so one
     * failure leads to one retry per start.
     */
    private var adLoadFailed = false
    /**
     * Created in onCreate, started on every paid draw and released in onDestroy.
     */
    private lateinit var mediaPlayer: MediaPlayer
    private val layoutId: Int = R.layout.arizonapick3
    lateinit var rewardButton: Button
    /**
     * In-memory copy of INT_KEY. Each change here is followed by a label update and a write, and
     * onStart reloads it from storage.
     */
    @JvmField var tokens: Int = 0
    lateinit var tokenText: TextView
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private var adReviewCount: Int = 0

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must be set before loadRewardedAd runs, because both load callbacks write
        // rewardButton.isEnabled.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        MobileAds.initialize(this)
        loadRewardedAd()

        val spinner = this.findViewById<Spinner>(R.id.spinner)
        val adapter =
            ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        // Both keys live in the "tokenCount" file, so the token balance and review countdown are
        // shared with every screen that opens it.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A first run with no stored balance starts at zero tokens.
        tokens = sharedPreferences.getInt("INT_KEY", 0)
        // Starts at 11 when never saved. Twelve presses of play take it to -1, and the next
        // onStart then shows the review prompt.
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        // token_string is used as a format pattern with the balance as its one argument. The same
        // call refreshes the label wherever the balance changes.
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * Costs one token per draw. The review countdown falls on every press, even when there are no
     * tokens.
     */
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            // The sound plays only for a paid draw, never on the toast path.
            mediaPlayer.start()

            // Base holder for the three digit views with a 50 ms step. The copies below differ
            // only in that step.
            val ballsKeeper =
                BallSet3Sep(ball01, ball02, ball03, 50)

            // Same balls with longer step times. The two sequences use 50, 100, 150, 200, 300 ms,
            // then 400, 500, 800, 1100, 1600 ms.
            val ba100milliseconds = ballsKeeper.copy(time = 100)
            val ba150milliseconds = ballsKeeper.copy(time = 150)
            val ba200milliseconds = ballsKeeper.copy(time = 200)
            val ba300milliseconds = ballsKeeper.copy(time = 300)
            val ba400milliseconds = ballsKeeper.copy(time = 400)
            val ba500milliseconds = ballsKeeper.copy(time = 500)
            val ba800milliseconds = ballsKeeper.copy(time = 800)
            val ba1100milliseconds = ballsKeeper.copy(time = 1100)
            val ba1600milliseconds = ballsKeeper.copy(time = 1600)

            // Ten holders in rising step order, split across two calls of five, with the faster
            // five first.
            AnimatorComposerPick3.animate(ballsKeeper, ba100milliseconds, ba150milliseconds, ba200milliseconds, ba300milliseconds)
            AnimatorComposerPick3.animate(ba400milliseconds, ba500milliseconds, ba800milliseconds, ba1100milliseconds, ba1600milliseconds)

            val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The in-memory count and the label change at once. apply() writes to disk in the
            // background.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(
                this,
                R.string.toast_string,
                Toast.LENGTH_LONG
            ).show()
        }
        // Outside the if, so a press with zero tokens still counts toward the review prompt.
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // Each press lowers the stored countdown by one, e.g. 0 becomes -1, which onStart then
        // treats as due.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    /**
     * With an ad loaded, shows it with a TokenCreditHandler built from this screen and 0. The !!
     * holds because that branch runs only after the null check on the same field.
     */
    fun rewardButtonPressed(view: View) {
        // With no ad loaded, a press only starts a new load and shows nothing.
        if (rewardedAd == null) {
            loadRewardedAd()
        } else
            rewardedAd!!.show(this, TokenCreditHandler(this, 0))
    }

    /**
     * The load is asynchronous, and only one of the two callbacks below sets rewardedAd, the
     * button state and adLoadFailed. It is called from onCreate, from the reward button when no ad
     * is ready, from onStart after a failure, and from ArizonaPick3Listener after a dismissal or a
     * failed show.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // Retries on the next start. The button stays disabled until a later load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    // In this class the button is enabled only here, so presses that reach show
                    // happen while a fresh ad is held.
                    rewardButton.isEnabled = true
                    // Set on every newly loaded ad, because each load returns a new RewardedAd.
                    rewardedAd?.fullScreenContentCallback = ArizonaPick3Listener(this@ArizonaPick3)
                }
            })
    }

    /**
     * productIndex goes both to ArizonaPick3OfferingCallback and to PurchaseCallback, which
     * credits 10 tokens for 0 and 25 for 1.
     */
    private fun buyTokens(productIndex: Int) {
        // Product id, filled in by the offerings callback
        val creditValue = Ref.ObjectRef<String?>()
        // Non-null from the start, so the !! read below cannot throw.
        creditValue.element = ""

        // The callback holds the same Ref instance, so whatever it stores in element is what the
        // purchase call reads.
        Qonversion.offerings(ArizonaPick3OfferingCallback(creditValue, productIndex, this))

        Qonversion.purchase(this, creditValue.element!!, PurchaseCallback(productIndex, this, this))
    }

    /**
     * Holds addTokens so that callbacks outside the activity can credit a given screen.
     */
    companion object {

        /**
         * Adds to the balance of the given screen, updates its label, and persists the new total
         * under INT_KEY.
         */
        fun addTokens(pick: ArizonaPick3, tokensToAdd: Int) {
            val editor = pick.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Adds to the current balance rather than replacing it, e.g. 3 tokens plus a 25-token
            // purchase gives 28 on screen and in INT_KEY.
            pick.tokens += tokensToAdd
            pick.tokenText.text = pick.getString(R.string.token_string).format(pick.tokens)
            editor.putInt("INT_KEY", pick.tokens)
            editor.apply()
        }

        /**
         * Product index of the 10-token purchase. Index 1 is the 25-token purchase.
         */
        private const val zero: Int = 0
    }

    fun btnBuyClicked10(view: View) {
        // Product index 0, which PurchaseCallback credits with 10 tokens.
        buyTokens(zero)
    }

    fun btnBuyClicked25(view: View) {
        // Product index 1, which PurchaseCallback credits with 25 tokens.
        buyTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the screen, so a balance changed by another screen that shares
        // "tokenCount" shows here. The field's current value is only the fallback when the key is
        // absent.
        tokens = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // Retries only after a recorded failure, so a start with an ad already loaded sends no new
        // request.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Checked only on start, so a countdown that goes below zero mid-visit prompts on the next
        // start.
        if (adReviewCount < 0) {
            // Shows on every start while the countdown is below zero, because nothing in this
            // class raises it again.
            ReviewPrompt(this).show()
        }
        val spinner = this.findViewById<Spinner>(R.id.spinner)

        // Replaced on each onStart, after onCreate has already applied the preselection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, view: View?,
                position: Int, id: Long
            ) {
                // Passes the picked position, this screen's own index and the activity.
                launchLotteryActivity(position, spinnerSelection, self)

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
    }

    override fun onDestroy() {
        // Frees the player before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the blank first line, so the text is "message", a blank line, then the
        // store link.
        val e: String = ("\n" + getString(R.string.share_message) + "\n\n" +
                "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()

        intent.putExtra(Intent.EXTRA_TEXT, e)
        val targetedShare = intent

        // Package names passed to ShareChooserFactory as exclusions from the share chooser.
        val excludedApps: List<String> = listOf(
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

        // Builds the chooser from the package manager, the share intent, the chooser title and the
        // excluded packages.
        val chooserIntent: Intent = ShareChooserFactory.createChooser(
            this.packageManager,
            targetedShare,
            getString(R.string.share_app_button_string),
            excludedApps
        )
        startActivity(chooserIntent)

    }

    /**
     * Both ArizonaPick3 arguments are the same instance at the one call site shown.
     */
    private class PurchaseCallback(private val productIndex: Int, private val context: ArizonaPick3, private val activity: ArizonaPick3) : QonversionPermissionsCallback {

        /**
         * A failed purchase only shows the error text, and the balance is unchanged.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Only indexes 0 and 1 grant tokens. Any other index succeeds without changing the
            // balance.
            if (productIndex == 0) {
                // These are separate ifs, but productIndex holds one value, so at most one credit
                // runs.
                Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(activity, 25)
            }
        }
    }

    /**
     * Dismissed or failed to show: the reward button is disabled and the next ad loads. Shown: the
     * ad is used up.
     */
    class ArizonaPick3Listener(private val screen: ArizonaPick3) : FullScreenContentCallback() {
        /**
         * It can call the private loadRewardedAd because a nested class may reach the private
         * members of its outer class.
         */
        override fun onAdDismissedFullScreenContent() {
            screen.rewardButton.isEnabled = false
            screen.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            screen.rewardButton.isEnabled = false
            screen.loadRewardedAd()
        }

        /**
         * Clearing the ad here makes the next reward press start a load instead of reusing an ad
         * that has already been shown.
         */
        override fun onAdShowedFullScreenContent() {
            screen.rewardedAd = null
        }
    }
}
