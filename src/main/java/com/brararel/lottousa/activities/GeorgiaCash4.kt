/*
 * A portrait four-ball version of the same token game: a press with tokens plays a sound and ten
 * timed BallSet4 animations and costs one token, while rewarded ads and Qonversion purchases add
 * tokens. Its balance is the INT_KEY entry of the tokenCount preferences that GeorgiaCash3 also
 * uses, reloaded in onCreate and onStart and saved after each change. Ad state flows from
 * loadRewardedAd into its load callback and then GeorgiaCash4Callback, which together decide when
 * rewardedAd is set and the reward button is enabled. A countdown under AD_REVIEW_KEY, lowered on
 * every play press, triggers a ReviewPrompt in onStart once it is negative.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import androidx.appcompat.app.AppCompatActivity
import app.review.ReviewPrompt
import app.ball.BallSet4
import app.animation.AnimationRunner
import app.share.ShareChooserFactory
import app.tokens.TokenBonusActionC
import app.tokens.GeorgiaCash4ProductIdCallback
import app.lottery.util.LotteryHelper
import kotlin.jvm.internal.Ref

class GeorgiaCash4 : AppCompatActivity() {
    /**
     * Current balance, starting at 0 until onCreate reads INT_KEY; addTokens in the companion
     * writes it directly.
     */
    @JvmField var tokens = initialValue
    /**
     * Both screens save AD_REVIEW_KEY from their own field, and each reads that field only in
     * onCreate, so the stored count is whichever screen saved last. With the default of 11, the
     * twelfth press here makes it -1.
     */
    private var adReviewCount = 0
    private val self: GeorgiaCash4 = this
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    /**
     * Position of this screen in lotto_choices, preselected in onCreate and passed to
     * LotteryHelper on each selection.
     */
    private val spinnerPosition = 45
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load and cleared by onStart, which then loads again.
     */
    private var adLoadFailed = false
    private val layoutResId = R.layout.georgiacash4
    lateinit var rewardButton: Button
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var ball01: TextView
    private lateinit var ball02: TextView
    private lateinit var ball03: TextView
    private lateinit var ball04: TextView
    lateinit var tokenText: TextView

    /**
     * Binds rewardButton early, since both load callbacks use it. It initializes MobileAds before
     * the first load and reads the balance before the token text is set.
     */
    @SuppressLint("SourceLockedOrientationActivity", "SetTextI18n")
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this@GeorgiaCash4, R.raw.success_sound)
        ball01 = findViewById(R.id.Ball01)
        ball02 = findViewById(R.id.Ball02)
        ball03 = findViewById(R.id.Ball03)
        ball04 = findViewById(R.id.Ball04)
        MobileAds.initialize(this@GeorgiaCash4)
        loadRewardedAd()
        val spinner: Spinner = findViewById(R.id.spinner)
        val adapter =
            ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(spinnerPosition)
        val tokencount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokens = tokencount.getInt("INT_KEY", initialValue)
        adReviewCount = tokencount.getInt("AD_REVIEW_KEY", 11)
        tokenText = findViewById<View>(R.id.token_text) as TextView
        tokenText.text = getString(R.string.token_string).format(tokens)
    }

    /**
     * With tokens, the sound plays, the ten animations run and one token is spent and saved; at
     * zero only toast_string appears. The review countdown is lowered and saved after both
     * branches.
     */
    @Suppress("UNUSED_PARAMETER")
    @SuppressLint("SetTextI18n")
    fun playButtonPressed(view: View) {
        if (tokens > 0) {
            mediaPlayer.start()
            val animationDuration = 50L
            // Preparing animation AnimatorSet
            val animatorSet1 = BallSet4(
                ball01,
                ball02,
                ball03,
                ball04,
                animationDuration
            )
            // Each copy keeps animatorSet1's balls and changes only the time, so the sets run from
            // 50 up to 1600.
            val animatorSet2 = animatorSet1.copy(time = 100L)
            val animatorSet3 = animatorSet1.copy(time = 150L)
            val animatorSet4 = animatorSet1.copy(time = 200L)
            val animatorSet5 = animatorSet1.copy(time = 300L)
            val animatorSet6 = animatorSet1.copy(time = 400L)
            val animatorSet7 = animatorSet1.copy(time = 500L)
            val animatorSet8 = animatorSet1.copy(time = 800L)
            val animatorSet9 = animatorSet1.copy(time = 1100L)
            val animatorSet10 = animatorSet1.copy(time = 1600L)
            // playing the AnimatorSet
            AnimationRunner.animate(
                animatorSet1,
                animatorSet2,
                animatorSet3,
                animatorSet4,
                animatorSet5
            )
            // AnimationRunner gets the later five sets, with times from 400 to 1600, as a second
            // batch.
            AnimationRunner.animate(
                animatorSet6,
                animatorSet7,
                animatorSet8,
                animatorSet9,
                animatorSet10
            )
            val tokencount = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokencount.edit()
            // Example: with 2 tokens, the text shows 1 right away and INT_KEY holds 1; apply saves
            // without blocking the press.
            tokens--
            tokenText.text = getString(R.string.token_string).format(tokens)
            editor.putInt("INT_KEY", tokens)
            editor.apply()
        } else {
            Toast.makeText(this@GeorgiaCash4, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val tokencount = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val editor = tokencount.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    @Suppress("UNUSED_PARAMETER")
    fun rewardButtonPressed(view: View) {
        // With an ad loaded, it is shown with TokenBonusActionC as the reward listener. show
        // yields Unit, so run executes only for a null ad and starts a load.
        rewardedAd?.show(this, TokenBonusActionC(this, 0))
        ?: run {
            loadRewardedAd()
        }
    }

    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // Clears the ad and disables the button. The next start of the screen retries the
            // load.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.setEnabled(false)
                adLoadFailed = true
            }

            // Enables the button only now that an ad exists, and attaches GeorgiaCash4Callback so
            // that closing the ad or failing to show it loads the next one.
            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.setEnabled(true)
                rewardedAd?.fullScreenContentCallback = GeorgiaCash4Callback(self)
            }
        })
    }

    /**
     * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
     * button and load the next ad; shown clears rewardedAd.
     */
    class GeorgiaCash4Callback(private val activity: GeorgiaCash4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * Nulling the ad as soon as it shows means a later press requests a new load instead of
         * reusing this one.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }

    /**
     * Index 0 adds 10 tokens, 1 adds 25, and other indices only fall through; errors show the
     * library's description in a toast.
     */
    class PurchaseCallback (private val productIndex: Int, val activity: GeorgiaCash4, val cash4: GeorgiaCash4) :
        QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (productIndex == 0) {
                Toast.makeText(activity,cash4.resources.getString(R.string.bought_10_tokens),Toast.LENGTH_LONG).show()
                addTokens(cash4, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity,cash4.resources.getString(R.string.bought_25_tokens),Toast.LENGTH_LONG).show()
                addTokens(cash4, 25)
            }
        }
        override fun onError(error: QonversionError) {
            Toast.makeText(activity,error.description,Toast.LENGTH_LONG).show()
        }
    }

    @SuppressLint("SetTextI18n")
    fun purchaseTokens(productIndex: Int) {
        val offeringId = Ref.ObjectRef<String>()
        offeringId.element = ""
        // GeorgiaCash4ProductIdCallback gets the holder, index and activity; purchase then takes
        // the holder's string as it stands when this line runs. Index 0 comes from btnBuyClicked10
        // and 1 from btnBuyClicked25.
        Qonversion.offerings(GeorgiaCash4ProductIdCallback(offeringId, productIndex,this))
        Qonversion.purchase(this, offeringId.element!!, PurchaseCallback(productIndex, this,this))
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    @Suppress("UNUSED_PARAMETER")
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    /**
     * Reloads the balance each time the screen becomes visible, with the field as fallback, so
     * tokens spent or bought on GeorgiaCash3 show here. It also retries one failed ad load and
     * shows the prompt while the count is negative.
     */
    override fun onStart() {
        super.onStart()
        tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
        tokenText.text = getString(R.string.token_string).format(tokens)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner: Spinner = findViewById(R.id.spinner)
        // Selections hand both the picked position and spinnerPosition to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(pos, spinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

    }

    /**
     * Releases the player created in onCreate before the superclass teardown.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    @Suppress("UNUSED_PARAMETER", "DEPRECATION")
    fun shareAppLink(view: View) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        val shareMessage = "\n" +
                getString(R.string.share_message) +
                "\n\n" + "https://play.google.com/store/apps/details?id=" + this.packageName
        // The message starts with a newline, which makes a blank first line that trimIndent drops;
        // the two newlines before the address leave one blank line.
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage.trimIndent())

        val blacklist = listOf(
            "com.whatsapp", "com.instagram.android", "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
            "com.facebook.lite", "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr", "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm"
        )

        val chooserTitle = getString(R.string.share_app_button_string)
        val chooserIntent = ShareChooserFactory.createChooser(
            this.packageManager,
            shareIntent,
            chooserTitle,
            blacklist
        )
        startActivity(chooserIntent)
    }

    companion object {
        const val initialValue = 0
        /**
         * Credits i onto the field value rather than re-reading INT_KEY, refreshes tokenText and
         * stores the sum; for example, buying 10 on top of 4 stores 14.
         */
        fun addTokens(cash4: GeorgiaCash4, i: Int) {
            val tokencount = cash4.getSharedPreferences("tokenCount", MODE_PRIVATE)
            val editor = tokencount.edit()
            cash4.tokens = cash4.tokens + i
            cash4.tokenText.text = cash4.getString(R.string.token_string).format(cash4.tokens)
            editor.putInt("INT_KEY", cash4.tokens)
            editor.apply()
        }
    }
}
