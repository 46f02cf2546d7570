/*
 * Runs a six-ball lottery draw screen. Each draw spends one stored token, rewarded ads earn tokens
 * and Qonversion offerings sell them. Tokens live in the "tokenCount" preferences file under
 * "INT_KEY", so onCreate, onStart, playButtonPressed and addTokens all work on the same number
 * that TexasPick3 also reads and writes. A rewarded ad is requested at creation, and its load
 * callback enables the reward button. TexasLottoAdCallback disables the button and requests the
 * next ad after a showing. Every draw press also counts down a review counter, which onStart
 * checks to decide when to show ReviewPrompt.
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
import app.ball.LotteryBoard6
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionOfferingsCallback
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.qonversion.android.sdk.dto.offerings.QOfferings
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper.launchLotteryActivity
import app.tokens.TokenCreditHandlerB

class TexasLotto : AppCompatActivity() {
    /**
     * Public so the companion's addTokens can change it; mirrors the persisted "INT_KEY" value and
     * is reloaded from it in every onStart.
     */
    @JvmField var tokenCount = DEFAULT_VALUE
    /**
     * Lowered once per play press and stored under "AD_REVIEW_KEY"; onStart shows the review
     * prompt while it is below zero. With the stored default of 11, the twelfth press leaves it at
     * -1.
     */
    private var adReviewCount = 0
    /**
     * Not private because addTokens in the companion refreshes this label after a purchase.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private val adUnitId = "YOUR_AD_UNIT_ID"
    /**
     * Holds a loaded ad until it is shown; null means none is ready, which sends
     * rewardButtonPressed down the reload path.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a load fails so the next onStart retries once; onStart clears it before that retry.
     */
    private var adLoadFailed = false
    /**
     * Lets the spinner listener pass the screen along, since inside that anonymous object `this`
     * is the listener.
     */
    private val activity: TexasLotto = this
    /**
     * Spinner position preselected in onCreate and handed to launchLotteryActivity together with
     * whatever position is picked.
     */
    private val defaultSelection = 195
    private val layoutResId = R.layout.texaslotto

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        ball05 = findViewById(R.id.Ball05)
        ball06 = findViewById(R.id.Ball06)
        // The ads SDK is initialized before the first rewarded-ad request on the next line.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Preselects defaultSelection before any listener exists; the listener is only attached in
        // onStart.
        spinner.setSelection(defaultSelection)
        val prefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Falls back to DEFAULT_VALUE (0) when nothing is stored yet, so a first launch has no
        // tokens until some are earned or bought.
        tokenCount = prefs.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }
    fun playButtonPressed(view: View) {
        // Draws only with at least one token left, so this path never takes the count below zero;
        // with none left the toast is shown instead.
        if (tokenCount > 0) {
            mediaPlayer.start()
            val delay1 = 50L
            val delay2 = 100L
            val delay3 = 150L
            val delay4 = 200L
            val delay5 = 300L
            val delay6 = 400L
            val delay7 = 500L
            val delay8 = 800L
            val delay9 = 1100L
            val delay10 = 1600L
            // Ten boards share the same six ball views and differ only in their start delay, which
            // rises from 50 to 1600 milliseconds.
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay1
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay2
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay3
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay4
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay5
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay6
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay7
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay8
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay9
            ).scheduleBalls()
            LotteryBoard6(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                delay10
            ).scheduleBalls()
            val prefs =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // Spends the token in memory and on the label first, then saves with apply, which
            // writes in the background, so the next onStart reads the lowered value.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            prefs.putInt("INT_KEY", tokenCount)
            prefs.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val sharedPreferences =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // Runs on every press, including presses refused for lack of tokens.
        adReviewCount -= 1
        sharedPreferences.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPreferences.apply()
    }
    fun rewardButtonPressed(view: View) {
        // Showing needs a loaded ad; without one, the press only requests a new load, and the
        // button stays as it is until a load callback changes it.
        if (rewardedAd != null) {
            rewardedAd!!.show(
                this,
                TokenCreditHandlerB(this, 4)
            )
        } else {
            loadRewardedAd()
        }
    }
    /**
     * Requests one rewarded ad. A failure disables the button; the next start requests again. Only a
     * successful load enables the button.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Clearing the ad makes the next reward press request a load instead of
                    // showing; adLoadFailed lets onStart retry.
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
                override fun onAdLoaded(adInstance: RewardedAd) {
                    rewardedAd = adInstance
                    rewardButton.isEnabled = true
                    // The content callback disables the button and reloads after dismissal or a
                    // failed show, and clears rewardedAd once the ad is on screen.
                    rewardedAd?.setFullScreenContentCallback(
                        TexasLottoAdCallback(this@TexasLotto)
                    )
                }
            })

    }
    private fun purchaseTokens(productIndex: Int) {
        // Filled in by the offerings callback with the id of the chosen product
        var productId: String? = ""
        // Looks up the product id by position in the main offering; getOrNull leaves productId
        // null when the offering is missing or has too few products, for example index 1 with a
        // single product.
        Qonversion.offerings(
            object : QonversionOfferingsCallback {
                override fun onSuccess(offerings: QOfferings) {
                    productId = offerings.main?.products?.getOrNull(productIndex)?.qonversionID
                }
                override fun onError(error: QonversionError) {
                    Toast.makeText(
                        this@TexasLotto,
                        error.description, Toast.LENGTH_LONG
                    ).show()
                }
            }
        )
        // Passes productIndex to the purchase callback, which uses it to decide how many tokens to
        // credit.
        Qonversion.purchase(
            this,
            productId!!, TexasLottoPurchaseCallback(
                productIndex, this, this
            )
        )
    }
    fun btnBuyClicked10(view: View) {
        // Position 0 in the main offering's products; TexasLottoPurchaseCallback credits 10 tokens
        // for it.
        val tenTokensIndex = 0
        purchaseTokens(tenTokensIndex)
    }
    fun btnBuyClicked25(view: View) {
        // Position 1; the purchase callback credits 25 tokens for it.
        val twentyFiveTokensIndex = 1
        purchaseTokens(twentyFiveTokensIndex)
    }
    override fun onStart() {
        super.onStart()
        // Rereads the stored count with the in-memory value as fallback, so tokens saved by
        // another screen sharing this preferences file show here on return.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // Retries a failed ad load once per start; if that load fails too, the flag is set again
        // for the next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Uses the in-memory counter, read from preferences in onCreate and only lowered by this
        // class since then.
        if (adReviewCount < 0) {
            prompt()
        }
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Replaced on every start; picking an entry hands its position and defaultSelection to
        // launchLotteryActivity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                lotteryIndex: Int,
                arg3: Long
            ) {
                launchLotteryActivity(lotteryIndex, defaultSelection, activity)
            }
            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the activity is torn down.
        mediaPlayer.release()
        super.onDestroy()
    }
    private fun prompt() {
        val reviewPrompt =
            ReviewPrompt(this)
        reviewPrompt.show()
    }
    fun shareAppLink(view: View) {
        // trimIndent below drops the leading blank line, so "\nmsg\n\nlink" becomes "msg\n\nlink"
        // when the message has no indentation of its own. The link is the Play Store page for this
        // app's package name.
        val shareLink =
            "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink.trimIndent())
        // Package names of messaging and social apps, handed to ShareChooserFactory together with
        // the send intent.
        val sharePackages = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite", "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger", "com.google.android.gm"
        )
        val chooser = ShareChooserFactory.createChooser(
            packageManager, sendIntent, getString(R.string.share_app_button_string), sharePackages
        )
        startActivity(chooser)
    }
    companion object {
        private const val DEFAULT_VALUE = 0
        /**
         * Takes the same screen twice, as context for toasts and as activity for resources and
         * token updates.
         */
        private class TexasLottoPurchaseCallback internal constructor(
            private val productIndex: Int,
            private val context: TexasLotto,
            private val activity: TexasLotto
        ) : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                val tenTokens = 10
                val twentyFiveTokens = 25
                // Only indices 0 and 1 are handled; any other index succeeds with no toast and no
                // tokens.
                if (productIndex == 0) {
                    Toast.makeText(
                        context,
                        activity.resources.getString(
                            R.string.bought_10_tokens
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    TexasLotto.addTokens(
                        activity,
                        tenTokens
                    )
                }
                if (productIndex == 1) {
                    Toast.makeText(
                        context,
                        activity.resources.getString(
                            R.string.bought_25_tokens
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    addTokens(
                        activity,
                        twentyFiveTokens
                    )
                }
            }
            override fun onError(error: QonversionError) {
                Toast.makeText(
                    context,
                    error.description, Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Adds count to the screen's in-memory total, refreshes its label and persists the sum
         * under "INT_KEY"; for example, 3 stored tokens plus a 25-token purchase stores 28.
         */
        private fun addTokens(lottery: TexasLotto, count: Int) {
            val prefs =
                lottery.getSharedPreferences(
                    "tokenCount", Context.MODE_PRIVATE
                )
                    .edit()
            lottery.tokenCount += count
            lottery.tokenText.text =
                String.format(lottery.getString(R.string.token_string), lottery.tokenCount)
            prefs.putInt("INT_KEY", lottery.tokenCount)
            prefs.apply()
        }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class TexasLottoAdCallback(private val activity: TexasLotto) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Stays disabled until onAdLoaded for the new request enables it again.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Cleared once the ad is on screen, so a later press cannot show the same ad again and
            // requests a new one instead.
            activity.rewardedAd = null
        }
    }
}
