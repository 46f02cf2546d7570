/*
 * Runs a four-ball Pick 4 number screen where each play spends one token from a count kept in the
 * private SharedPreferences file "tokenCount" under INT_KEY. onCreate loads the tokens and the
 * AD_REVIEW_KEY counter, then starts the Mobile Ads SDK and requests a rewarded ad. onStart
 * re-reads the tokens, retries a failed ad load and may show ReviewPrompt. A play press runs a
 * sound and two animation groups, then spends and saves a token. The rewarded ad, handled by
 * TokenBonusListener5, and two Qonversion purchases, credited through addTokens, add tokens back.
 */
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
import androidx.appcompat.app.AppCompatActivity
import app.animation.AnimationRunner
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IdahoOfferingCallback
import app.tokens.TokenBonusListener5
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

class IdahoPick4 : AppCompatActivity() {

    /**
     * Every change made in this class is saved under INT_KEY at once, so the field matches the
     * stored count.
     */
    @JvmField var tokens: Int = initialCount
    /**
     * Loaded from AD_REVIEW_KEY with a default of 11 and lowered by one on each play press;
     * onStart shows ReviewPrompt once it is negative.
     */
    private var adReviewCount: Int = 0
    /**
     * Holds the loaded ad until it is shown; while it is null, the reward button requests a new ad
     * instead.
     */
    @JvmField var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed load, so onStart retries it and clears the flag before doing so.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Lets the anonymous callbacks pass the activity rather than themselves.
     */
    private val self = this
    /**
     * This screen's position in the spinner list: it is preselected in onCreate and sent to
     * LotteryHelper with each selection.
     */
    private val spinnerSelection = 51

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    lateinit var tokenText: TextView
    lateinit var rewardButton: Button

    private val layoutId = R.layout.idahopick4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Assigned before loadRewardedAd, because both load callbacks enable or disable this
        // button.
        rewardButton = findViewById<Button?>(R.id.rewardButton) as Button
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById<TextView>(R.id.Ball01)
        ball02 = findViewById<TextView>(R.id.Ball02)
        ball03 = findViewById<TextView>(R.id.Ball03)
        ball04 = findViewById<TextView>(R.id.Ball04)
        MobileAds.initialize(this)
        // The request completes later, through the callback in loadRewardedAd.
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerSelection)

        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        // Defaults to initialCount, 0, when nothing is saved, so a first run cannot play until
        // tokens are added.
        tokens = sp.getInt("INT_KEY", initialCount)
        adReviewCount = sp.getInt("AD_REVIEW_KEY", 11)

        // Must be set here because onStart, which follows onCreate, updates it immediately.
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    fun playButtonPressed(view: View) {
        // With zero tokens nothing is animated or spent, and only the toast appears.
        if (tokens > 0) {
            mediaPlayer.start()
            // The base set has time 50; its copies use 100, 150, 200 and 300 for the first animate
            // call, and 400, 500, 800, 1100 and 1600 for the second.
            val baseBallset = BallSet4(ball01, ball02, ball03, ball04, 50)
            AnimationRunner.animate(
                baseBallset,
                baseBallset.copy(time = 100),
                baseBallset.copy(time = 150),
                baseBallset.copy(time = 200),
                baseBallset.copy(time = 300))
            AnimationRunner.animate(
                baseBallset.copy(time = 400),
                baseBallset.copy(time = 500),
                baseBallset.copy(time = 800),
                baseBallset.copy(time = 1100),
                baseBallset.copy(time = 1600))
            val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val edit = sp.edit()
            // For example, 1 token becomes 0, which is shown and saved, so the next press only
            // shows the toast.
            tokens -= 1
            tokenText.text = getString(R.string.token_string).format(tokens)
            edit.putInt("INT_KEY", tokens).apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Runs on both branches, so presses made without tokens also count toward the review
        // prompt.
        val sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val edit = sp.edit()
        adReviewCount -= 1
        edit.putInt("AD_REVIEW_KEY", adReviewCount).apply()
    }

    fun rewardButtonPressed(view: View) {
        // show returns Unit, so loadRewardedAd runs only when no ad is held; the award listener is
        // given the count 1.
        rewardedAd?.show(this, TokenBonusListener5(this, 1)) ?: loadRewardedAd()
    }

    /**
     * Returns at once; on success the callback stores the ad, enables the button and attaches
     * IdahoPick4Listener, and on failure it clears the ad, disables the button and flags a retry
     * for onStart.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // Each failure triggers another request on the next start. The button stays disabled
                // until a load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    rewardedAd?.fullScreenContentCallback = IdahoPick4Listener(self)
                }
            })
    }


    /**
     * Index 0 is the 10-token product and 1 is the 25-token product, matching the credits in
     * TokenPurchaseCallback.
     */
    fun purchaseTokens(productIndex: Int) {
        // Shared holder so the offerings callback can set the product id
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        Qonversion.offerings(IdahoOfferingCallback(productId, productIndex, self))
        Qonversion.purchase(this,
            productId.element!!, TokenPurchaseCallback(productIndex, self, self)
        )
    }

    //Shares a link to this app
        fun shareAppLink(view: View) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // trimIndent removes the blank first line made by the leading newline, along with any
            // indent that all lines share.
            intent.putExtra(
                Intent.EXTRA_TEXT,
                (
                    "\n"
                            + getString(R.string.share_message)
                            + "\n\n"
                            + "https://play.google.com/store/apps/details?id="
                            + packageName
                ).trimIndent()
            )

            // These package names are handed, together with the intent and title, to
            // ShareChooserFactory as excludedPackages.
            val excludedPackages = (
                arrayOf(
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
            ).asList()

            startActivity(
                ShareChooserFactory.createChooser(
                    packageManager, intent,
                    getString(R.string.share_app_button_string), excludedPackages
                )
            )
        }
    
    /**
     * Both activity and pick receive this same activity; index 0 credits 10 tokens, index 1
     * credits 25, and any other index shows and credits nothing.
     */
    private class TokenPurchaseCallback(
        private val productIndex: Int,
        private val activity: IdahoPick4,
        private val pick: IdahoPick4
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                IdahoPick4.addTokens(pick, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                IdahoPick4.addTokens(pick, 25)
            }
        }
    }
    /**
     * Index 0, which TokenPurchaseCallback credits with 10 tokens.
     */
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    /**
     * Index 1, which TokenPurchaseCallback credits with 25 tokens.
     */
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    companion object {
        const val initialCount: Int = 0
        /**
         * Works through pick.run, so the preferences, tokens and tokenText all belong to that
         * activity; for example, 0 tokens plus 10 become 10, which is shown and saved under
         * INT_KEY.
         */
        private fun addTokens(pick: IdahoPick4, int: Int) {
            pick.run {
                var sp = getSharedPreferences("tokenCount", MODE_PRIVATE)
                var edit = sp.edit()
                tokens += int
                tokenText.text = getString(R.string.token_string).format(tokens)
                edit.putInt("INT_KEY", tokens)
                edit.apply()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Uses the current field as the fallback, so a value saved while the screen was stopped
        // replaces the in-memory count.
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        // A failed load gets one retry on each start until a load succeeds.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // From the default of 11, the twelfth play press brings the count to -1, and the prompt
        // then shows on the next start.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }
        // Each selection passes the chosen position, this screen's own position and the activity
        // to LotteryHelper.
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    adapterView: AdapterView<*>?,
                    view: View?, position: Int, id: Long
                ) {
                    LotteryHelper.launchLotteryActivity(position, spinnerSelection, self)
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {
                }
            }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity is destroyed.
        mediaPlayer.release()
        super.onDestroy()
    }
}
