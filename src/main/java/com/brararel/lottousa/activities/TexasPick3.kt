/*
 * Runs a three-ball draw screen that charges one stored token per draw. Tokens come from rewarded
 * ads or from Qonversion purchases. The count is kept in the "tokenCount" preferences file under
 * "INT_KEY", the same file and key TexasLotto uses, and onStart rereads it so changes made
 * elsewhere appear on return. Ad loading enables the reward button only after success, and
 * TexasPick3AdCallback turns it off and requests the next ad after each showing or failed show. A
 * per-press countdown stored under "AD_REVIEW_KEY" decides when onStart opens ReviewPrompt.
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
import app.tokens.TokenBonusActionB

class TexasPick3 : AppCompatActivity() {
    /**
     * Public so the companion's addTokens can update it; kept equal to the persisted "INT_KEY"
     * value.
     */
    @JvmField var tokenCount = DEFAULT_VALUE
    /**
     * Drops by one on every play press and is stored under "AD_REVIEW_KEY"; once it is negative,
     * each onStart shows the review prompt. From the default 11, twelve presses reach -1.
     */
    private var adReviewCount = 0
    /**
     * Reachable from the companion, which refreshes it after a purchase.
     */
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private val adUnitId = "YOUR_AD_UNIT_ID"
    /**
     * Null whenever no ad is ready to show; rewardButtonPressed then requests a load instead.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load so onStart can retry once; onStart resets it first.
     */
    private var adLoadFailed = false
    /**
     * Used by the spinner listener, where `this` would mean the listener object.
     */
    private val activity: TexasPick3 = this
    /**
     * Spinner position selected in onCreate and passed to launchLotteryActivity with each later
     * pick.
     */
    private val defaultSelection = 200
    private val layoutResId = R.layout.texaspick3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        // Initializes the ads SDK ahead of the first rewarded-ad request.
        MobileAds.initialize(this)
        loadRewardedAd()
        val spinner = findViewById<Spinner>(R.id.spinner) as Spinner
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Selected before onStart attaches the item listener.
        spinner.setSelection(defaultSelection)
        val prefs =
            getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // With no stored value the count starts at DEFAULT_VALUE (0).
        tokenCount = prefs.getInt("INT_KEY", DEFAULT_VALUE)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }
    fun playButtonPressed(view: View) {
        // A draw needs at least one token, so the count is never lowered past zero here; otherwise
        // the out-of-tokens toast appears.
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
            // Two animate calls, each given five BallSet3Sep on the same three views; the first
            // covers delays 50 to 300 ms, the second 400 to 1600 ms.
            AnimatorComposerPick3.animate(
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay1
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay2
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay3
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay4
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay5
                )
            )
            AnimatorComposerPick3.animate(
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay6
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay7
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay8
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay9
                ),
                BallSet3Sep(
                    ball01,
                    ball02,
                    ball03,
                    delay10
                )
            )
            val prefs =
                getSharedPreferences(
                    "tokenCount",
                    Context.MODE_PRIVATE
                ).edit()
            // Updates memory and the label, then persists with apply so onStart and other screens
            // read the new total.
            tokenCount -= 1
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            prefs.putInt("INT_KEY", tokenCount)
            prefs.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val sharedPreferences =
            getSharedPreferences(
                "tokenCount",
                Context.MODE_PRIVATE
            ).edit()
        // Counts down on every press, whether or not a draw happened.
        adReviewCount -= 1
        sharedPreferences.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPreferences.apply()
    }
    fun rewardButtonPressed(view: View) {
        // With no ad ready, the press just starts another load; the button is enabled again only
        // by a successful load.
        if (rewardedAd != null) {
            rewardedAd!!.show(
                this,
                TokenBonusActionB(this, 4)
            )
        } else {
            loadRewardedAd()
        }
    }
    /**
     * Loads one rewarded ad. A failure disables the button and requests again on the next start. Only
     * onAdLoaded enables the button.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Dropping the ad sends the next press to reload; adLoadFailed makes onStart
                    // retry.
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(adInstance: RewardedAd) {
                    rewardedAd = adInstance
                    rewardButton.isEnabled = true
                    // Registers the callback that reloads after dismissal or a failed show, and
                    // forgets the ad once it is showing.
                    rewardedAd?.setFullScreenContentCallback(
                        TexasPick3AdCallback(this@TexasPick3)
                    )
                }
            })

    }
    private fun purchaseTokens(productIndex: Int) {
        // Filled in by the offerings callback with the id of the chosen product
        var productId: String? = ""
        // Picks the product at productIndex from the main offering; productId becomes null if the
        // offering or that position is absent.
        Qonversion.offerings(
            object : QonversionOfferingsCallback {
                override fun onSuccess(offerings: QOfferings) {
                    productId = offerings.main?.products?.getOrNull(productIndex)?.qonversionID
                }
                override fun onError(error: QonversionError) {
                    Toast.makeText(
                        this@TexasPick3,
                        error.description, Toast.LENGTH_LONG
                    ).show()
                }
            }
        )
        // The callback receives productIndex to know whether 10 or 25 tokens were bought.
        Qonversion.purchase(
            this,
            productId!!, TexasPick3PurchaseCallback(
                productIndex, this, this
            )
        )
    }

    fun btnBuyClicked10(view: View) {
        // First product of the main offering; credited as 10 tokens.
        val tenTokensIndex = 0
        purchaseTokens(tenTokensIndex)
    }
    fun btnBuyClicked25(view: View) {
        // Second product of the main offering; credited as 25 tokens.
        val twentyFiveTokensIndex = 1
        purchaseTokens(twentyFiveTokensIndex)
    }
    override fun onStart() {
        super.onStart()
        // Falls back to the in-memory count if nothing is stored, and picks up totals written by
        // another screen that uses this preferences file.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // One retry per start after a failed load; a further failure re-arms the flag.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // The counter was read in onCreate and is only lowered by this class afterwards.
        if (adReviewCount < 0) {
            prompt()
        }
        val spinner = findViewById<Spinner>(R.id.spinner) as Spinner
        // Set again on every start; each selection passes its position and defaultSelection to
        // launchLotteryActivity.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>?,
                arg1: View?,
                lotteryIndex: Int,
                id: Long
            ) {
                launchLotteryActivity(
                    lotteryIndex, defaultSelection,
                    activity
                )
            }

            override fun onNothingSelected(arg0: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        // Releases the player from onCreate when the screen is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }

    private fun prompt() {
        val reviewPrompt =
            ReviewPrompt(this)
        reviewPrompt.show()
    }
    fun shareAppLink(view: View) {
        // trimIndent removes the leading blank line, so "\nmsg\n\nlink" is sent as "msg\n\nlink"
        // if the message itself has no indentation. The link points at this package's Play Store
        // page.
        val shareLink =
            "\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareLink.trimIndent())
        // Package names of messaging and social apps passed to ShareChooserFactory with the send
        // intent.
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
         * Receives the same screen twice, used as toast context and as the activity whose tokens
         * are credited.
         */
        private class TexasPick3PurchaseCallback internal constructor(
            private val productIndex: Int,
            private val context: TexasPick3,
            private val activity: TexasPick3
        ) : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                val tenTokens = 10
                val twentyFiveTokens = 25
                // Only indices 0 and 1 grant tokens; other indices end silently.
                if (productIndex == 0) {
                    Toast.makeText(
                        context,
                        activity.resources.getString(
                            R.string.bought_10_tokens
                        ),
                        Toast.LENGTH_LONG
                    ).show()
                    TexasPick3.addTokens(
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
                    context, error.description,
                    Toast.LENGTH_LONG
                ).show()
            }
        }

        /**
         * Adds count in memory, shows the new total and stores it under "INT_KEY"; 5 held tokens
         * plus a 10-token purchase stores 15.
         */
        private fun addTokens(lottery: TexasPick3, count: Int) {
            val prefs = lottery.getSharedPreferences(
                "tokenCount", Context.MODE_PRIVATE
            ).edit()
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
    class TexasPick3AdCallback(private val activity: TexasPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // Kept disabled until the new load succeeds.
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Forgetting the ad once shown keeps it from being shown twice; the next press loads a
            // new one.
            activity.rewardedAd = null
        }
    }
}
