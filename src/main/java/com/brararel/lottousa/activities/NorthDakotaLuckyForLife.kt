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
import app.ball.LuckyForLifeBalls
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
import app.share.ShareChooserFactory
import app.tokens.DisposeUtil
import app.tokens.NorthDakotaLuckyProductLookup
import app.tokens.TokenBonusListener4
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Silences deprecation warnings for every member of this class, not just for one call.
 */
@Suppress("DEPRECATION")
class NorthDakotaLuckyForLife : AppCompatActivity() {

    /**
     * Both counters mirror the "tokenCount" preferences file (INT_KEY and AD_REVIEW_KEY) and are
     * loaded in onCreate. OhioClassicLotto reads and writes the same file and keys, so the token
     * balance is shared between the two screens.
     */
    @JvmField var tokenCount = ZERO
    private var adReviewCount = ZERO
    private var rewardedAd: RewardedAd? = null
    private var adLoadFailed = false
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    private lateinit var ball05: TextView
    private lateinit var ball06: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button

    private companion object {
        const val ZERO = 0
        // This function is used for awarding tokens to the player.
        fun addTokens(context: NorthDakotaLuckyForLife, tokensToAdd: Int) {
            // Needs an instance that has passed onCreate, because tokenText is lateinit. Memory,
            // label and storage are updated together, and apply() writes in the background.
            // Example: 4 tokens plus a 25-token purchase shows and stores 29.
            val sharedPreferences =
                context.getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            context.tokenCount += tokensToAdd
            context.tokenText.text = String.format(context.getString(R.string.token_string), context.tokenCount)
            sharedPreferences.putInt("INT_KEY", context.tokenCount)
            sharedPreferences.apply()
        }
    }

    // Ad unit of the rewarded ad.
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Inside the anonymous callbacks below, this means the callback object, so this field carries
     * the activity into them.
     */
    private val activity = this

    /**
     * This is this screen's position in the lotto_choices spinner. It is also passed, with the
     * chosen index, to LotteryHelper.launchLotteryActivity.
     */
    private val lottoId = 151

    private val StringXmlLayout = R.layout.northdakotaluckyforlife

    // On create method which the app uses to initialize and assign all components on/off the start of the users' device.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(StringXmlLayout)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must be found before loadRewardedAd runs, because both load callbacks set
        // rewardButton.isEnabled.
        rewardButton = findViewById<Button>(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01 = findViewById<TextView>(R.id.Ball01)
        ball02 = findViewById<TextView>(R.id.Ball02)
        ball03 = findViewById<TextView>(R.id.Ball03)
        ball04 = findViewById<TextView>(R.id.Ball04)
        ball05 = findViewById<TextView>(R.id.Ball05)
        ball06 = findViewById<TextView>(R.id.Ball06)

        // The first rewarded ad is requested during creation so the reward button can be enabled
        // once it arrives.
        MobileAds.initialize(this)
        loadRewardedAd()

        // This code allows the spinner to function as a list of dropdown items
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter

        // Set before the selection listener is attached in onStart.
        spinner.setSelection(lottoId)

        // The code below marries the local variables above to their variable counterparts used in other functions.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A first run starts with zero tokens and a review countdown of 11.
        tokenCount = sharedPreferences.getInt("INT_KEY", ZERO)
        // Each play press lowers this by one, and onStart shows the review prompt once it is below
        // zero. On a fresh install that means after 12 presses (11 down to -1).
        adReviewCount = sharedPreferences.getInt("AD_REVIEW_KEY", 11)
        // tokenText is only assigned here, so addTokens and playButtonPressed must not run before
        // onCreate.
        tokenText = findViewById<TextView>(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    // This function controls the main "play" button.
    fun playButtonPressed(listener: View) {
        // If the user has more than zero tokens, it plays the timed ball animation
        // and takes away a single token shown at the top of the screen.
        if (tokenCount > ZERO) {
            // The sound and the ball configs are used only when a token is spent.
            mediaPlayer.start()
            val sharedPreferences =
                getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()

            // All ten configs share the same six views and differ only in delayMillis, from 50 to
            // 1600 ms.
            val config = LuckyForLifeBalls(
                ball01,
                ball02,
                ball03,
                ball04,
                ball05,
                ball06,
                50
            )
            val config100 = config.copy(delay = 100)
            val config150 = config.copy(delay = 150)
            val config200 = config.copy(delay = 200)
            val config300 = config.copy(delay = 300)
            val config400 = config.copy(delay = 400)
            val config500 = config.copy(delay = 500)
            val config800 = config.copy(delay = 800)
            val config1100 = config.copy(delay = 1100)
            val config1600 = config.copy(delay = 1600)
            DisposeUtil.releaseAll(config, config100, config150, config200, config300)
            DisposeUtil.releaseAll(config400, config500, config800, config1100, config1600)

            // Take away a token and show the new value at the top of the screen.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            sharedPreferences.putInt("INT_KEY", tokenCount)
            sharedPreferences.apply()

            // This else statement is used for when the user doesn't have enough tokens to play.
        } else if (tokenCount < 1) {
            Toast.makeText(this@NorthDakotaLuckyForLife, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Runs on every press, with or without tokens, so the review countdown falls even when the
        // play is refused.
        val sharedPreferences = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        adReviewCount--
        sharedPreferences.putInt("AD_REVIEW_KEY", adReviewCount)
        sharedPreferences.apply()

    }

    // This function controls the reward button for viewing ads.
    fun rewardButtonPressed(listener: View) {
        // Without a loaded ad, the press only starts a new load. The user has to press again once
        // it is ready.
        if (rewardedAd != null) {
            rewardedAd?.show(this, TokenBonusListener4(this, 3))
        } else {
            loadRewardedAd()
        }
    }

    // This function fetches ads from Google ad mob to show users.
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()

        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                // The ad is cleared and the button disabled, then a new load waits for the next start. The
                // button stays disabled until a load succeeds.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(loadedRewardedAd: RewardedAd) {
                    // The ad is kept until shown, and the full-screen callback is attached before
                    // it can be displayed.
                    rewardedAd = loadedRewardedAd
                    rewardButton.isEnabled = true
                    rewardedAd?.fullScreenContentCallback = NorthDakotaLuckyForLifeListener(activity)
                }
            }
        )
    }

    // Callback of a token purchase: on success it shows a message and adds the bought tokens.
    private class PurchaseCallback(
        private val index: Int,
        private val activity: NorthDakotaLuckyForLife,
        private val lottoToken: NorthDakotaLuckyForLife
    ) : QonversionPermissionsCallback {
        /**
         * The error's description is shown to the user as is, and no tokens change.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Index 0 grants 10 tokens and index 1 grants 25, matching btnBuyClicked10 and
         * btnBuyClicked25. Any other index changes nothing, and the permissions map is not read.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(
                    activity,
                    lottoToken.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(lottoToken, 10)
            }
            if (index == 1) {
                Toast.makeText(
                    activity,
                    lottoToken.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(lottoToken, 25)
            }
        }
    }


    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NorthDakotaLuckyForLifeListener(private val activity: NorthDakotaLuckyForLife) : FullScreenContentCallback() {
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

    // This function allows for the purchase of the tokens and specifies what to do on error/success when purchasing.
    private fun purchaseTokens(productId: Int) {
        // productId is the same 0 or 1 index that PurchaseCallback maps to a token amount. The
        // looked-up product id goes through the product holder.
        val product = Ref.ObjectRef<String>()
        product.element = ""
        Qonversion.offerings(NorthDakotaLuckyProductLookup(product, productId, this))

        // The below line of code calls to Qonversion and asks for the tokens that were selected
        Qonversion.purchase(this, product.element!!,
            PurchaseCallback(productId, this, this)
        )
    }

    // This function lets the users buy the 10 tokens product.
    fun btnBuyClicked10(listener: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(listener: View) {
        purchaseTokens(1)
    }

    // On start, the review prompt may be shown and the dropdown menu gets its listener.
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Once the countdown is below zero nothing here resets it, so the prompt is requested on
        // every later start.
        if (adReviewCount < ZERO) {
            val manager = ReviewPrompt(this)
            manager.show()
        }
        // This section controls the dropdown menu to launch the selected activity lotto when dropdown item is clicked.
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Assigned on every start, replacing the previous listener.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                index: Int,
                id: Long,
            ) {
                LotteryHelper.launchLotteryActivity(index, lottoId, activity)
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {}
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    // This function calls a share button that allows the user to share a link with other android users on a variety of apps and saved contacts.
    fun shareAppLink(listener: View) {
        val intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            putExtra(
                Intent.EXTRA_TEXT, ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent())
        }
        val preferredApps = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite",
            "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider",
            "jp.naver.line.android", "org.telegram.messenger",
            "com.google.android.gm"
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                intent,
                getString(R.string.share_app_button_string),
                preferredApps
            )
        )
    }
}
