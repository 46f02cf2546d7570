/*
 * Runs one lottery play screen. Each press of the play button spends one token kept in shared
 * preferences, plays a sound and passes ten BallSet3Sep copies of the three ball views, differing
 * only in time, to AnimatorComposerPick3. Tokens are added in two ways: through a rewarded ad
 * whose listener receives this activity, or through Qonversion purchases that credit 10 or 25
 * tokens via addTokens. onCreate must run first, because it assigns the lateinit views and the
 * player that every other method uses. onStart then reloads the count, retries a failed ad load,
 * may show a review prompt and wires the spinner.
 */
package com.brararel.lottousa.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.DelawareProductIdCallback
import app.tokens.LotteryTokenBonusB

class DelawarePlay3 : AppCompatActivity() {

    /**
     * Tokens left, read from preferences in onCreate and onStart. It is lowered by each paid play,
     * raised by addTokens, and written back after every change.
     */
    @JvmField var tokenCount = 0
    /**
     * Drops by one on every play press, paid or not. It defaults to 11 when nothing is stored, so
     * the twelfth press brings it to -1 and the next onStart shows the review prompt.
     */
    var adReviewCount = 0
    /**
     * Null until a load succeeds, and null again after a failed load; rewardButtonPressed uses it
     * to choose between showing the ad and reloading.
     */
    @JvmField var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared by onStart, which then starts exactly one new load.
     */
    private var adLoadFailed = false
    val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    /**
     * Lets the anonymous spinner listener in onStart pass the activity, since this inside that
     * object refers to the listener.
     */
    val self = this
    /**
     * Selected in onCreate and passed, with each chosen position, to LotteryHelper.
     */
    val defaultSpinnerIndex = 27
    val layoutRes = R.layout.delawareplay3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(layoutRes)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Views and the player are assigned before loadRewardedAd, because both of its callbacks
        // write rewardButton.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        MobileAds.initialize(this)

        loadRewardedAd()

        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
                this, R.array.lotto_choices,
                R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSpinnerIndex)

        val settings = getSharedPreferences(PREFERENCES_TOKENS, Context.MODE_PRIVATE)
        tokenCount = settings.getInt(PREFERENCES_INT_KEY, 0)
        adReviewCount = settings.getInt(PREFERENCES_AD_COUNT_KEY, 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    /**
     * With tokens left, spends exactly one: it plays the sound, makes two animate calls of five
     * sets each, then saves the lowered count. With none left it only shows a toast. In both cases
     * adReviewCount drops by one and is saved, so presses without tokens also bring the review
     * prompt nearer. Example: tokenCount 3 becomes 2, and both the label and the stored value show
     * 2.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // All ten sets share the same views and differ only in time: 50, 100, 150, 200, 300,
            // 400, 500, 800, 1100, 1600.
            val balls1 = BallSet3Sep(Ball01, Ball02, Ball03, 50)
            val balls2 = balls1.copy(time = 100)
            val balls3 = balls1.copy(time = 150)
            val balls4 = balls1.copy(time = 200)
            val balls5 = balls1.copy(time = 300)
            val balls6 = balls1.copy(time = 400)
            val balls7 = balls1.copy(time = 500)
            val balls8 = balls1.copy(time = 800)
            val balls9 = balls1.copy(time = 1100)
            val balls10 = balls1.copy(time = 1600)
            AnimatorComposerPick3.animate(balls1, balls2, balls3, balls4, balls5)
            AnimatorComposerPick3.animate(balls6, balls7, balls8, balls9, balls10)
            val settings: SharedPreferences =
                    getSharedPreferences(PREFERENCES_TOKENS, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = settings.edit()
            // The check above keeps the count from going below zero; the field, label and stored
            // value are updated together.
            tokenCount--
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt(PREFERENCES_INT_KEY, tokenCount)
            editor.apply()
        } else {

            val toast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            toast.show()
        }
        val settings: SharedPreferences =
                getSharedPreferences(PREFERENCES_TOKENS, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = settings.edit()
        adReviewCount--
        editor.putInt(PREFERENCES_AD_COUNT_KEY, adReviewCount)
        editor.apply()
    }

    lateinit var rewardButton: Button

    /**
     * Shows the loaded ad with a LotteryTokenBonusB built from this activity and 0. With no ad
     * loaded, it starts a new load instead, so that press shows nothing.
     */
    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd?.show(this, LotteryTokenBonusB(this, 0))
        } else {
            loadRewardedAd()
        }
    }

    /**
     * Requests one rewarded ad. The callback sets rewardedAd, the button's enabled state and
     * adLoadFailed.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
                this,
                adUnitId,
                adRequest,
                object : RewardedAdLoadCallback() {
                    // Retries on the next start of the screen. The button stays disabled
                    // until a load succeeds.
                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        rewardedAd = null
                        rewardButton.isEnabled = false
                        adLoadFailed = true
                    }

                    override fun onAdLoaded(ad: RewardedAd) {
                        rewardedAd = ad
                        rewardButton.isEnabled = true
                        // The labelled this passes the activity, not the anonymous load callback.
                        rewardedAd?.setFullScreenContentCallback(DelawarePlay3Listener(this@DelawarePlay3))
                    }
                })
    }
    /**
     * Index 0 is for 10 tokens and index 1 is for 25, matching what Play3PurchaseCallback credits.
     * The offerings callback gets the same index and the product holder, and purchase uses
     * whatever string the holder contains at the moment it is called.
     */
    fun purchaseTokens(index: Int) {
        // Holds the product id picked by the offerings callback
        val product = Ref.ObjectRef<String>()
        product.element = ""
        Qonversion.offerings(DelawareProductIdCallback(product, index, this))
        Qonversion.purchase(this, product.element!!, Play3PurchaseCallback(index, this, this))
    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    /**
     * Turns a purchase result into feedback: an error shows its description in a toast, and
     * success credits tokens by index. activity and owner are the same DelawarePlay3 in the
     * construction shown here; toasts use activity, while strings and tokens use owner.
     */
    private class Play3PurchaseCallback(
        private val index: Int,
        private val activity: DelawarePlay3,
        owner: DelawarePlay3
    ) :
        QonversionPermissionsCallback {
        private val owner: DelawarePlay3 = owner
        override fun onError(error: QonversionError) {
            val toast = Toast.makeText(activity, error.description, Toast.LENGTH_LONG)
            toast.show()
        }

        /**
         * The permissions map is not read. Any index other than 0 or 1 credits nothing and shows
         * no toast.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                val toast = Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG)
                toast.show()
                addTokens(owner, 10)
            }
            if (index == 1) {
                val toast = Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG)
                toast.show()
                addTokens(owner, 25)
            }
        }
    }

    /**
     * Created in onCreate, started on every paid play and released in onDestroy.
     */
    lateinit var mediaPlayer: MediaPlayer
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    /**
     * Shows tokenCount through the token_string format; playButtonPressed, onStart and addTokens
     * update it.
     */
    lateinit var tokenText: TextView
    /**
     * Runs on every return to the screen, so a count stored while the screen was away shows up
     * here. The stored value wins, and the in-memory count is used only when nothing is stored.
     */
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences(PREFERENCES_TOKENS, Context.MODE_PRIVATE).getInt(PREFERENCES_INT_KEY, tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            // The flag is cleared before the retry, so a second failure sets it again for the next
            // start.
            adLoadFailed = false
            loadRewardedAd()
        }
        // The counter drops with every play; once below zero, ask for a review
        if (adReviewCount < 0) {
            val reviewPrompt =
                ReviewPrompt(
                    this
                )
            reviewPrompt.show()
        }
        // The listener is attached after onCreate's setSelection and is replaced on every start.
        val spinner = findViewById<Spinner>(R.id.spinner)
        val onItemSelectedListener: AdapterView.OnItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                LotteryHelper.launchLotteryActivity(position, defaultSpinnerIndex, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        spinner.onItemSelectedListener = onItemSelectedListener
    }

    /**
     * The player is released before the superclass teardown.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Builds a plain-text send intent carrying the app name as subject and a message followed by
     * the store link for this package. It then passes the intent, the chooser title and the
     * package list below to ShareChooserFactory, and starts the chooser that comes back.
     */
    fun shareAppLink(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // trimIndent drops the leading line left blank by the first newline.
        intent.putExtra(
            Intent.EXTRA_TEXT,
            ("\n" + getString(R.string.share_message) + "\n\n" +
                    "https://play.google.com/store/apps/details?id=" + packageName)
                .trimIndent()

        )
        val excludedApps = listOf(
            "com" + ".whatsapp",  // WhatsApp
            "com.instagram.android",  // Instagram
            "com" + ".twitter.android",  // Twitter
            "com." + "facebook.orca",  // Facebook Messenger
            "com" + ".twitter.android.lite",  // Twitter Lite
            "com" + ".snapchat.android",  // Snapchat
            "com" + ".facebook.lite",  // Facebook Lite
            "com.facebook.katana",  // Facebook
            "com" + ".facebook.mlite",  // Facebook Messenger Lite
            "com" + ".viber.voip",  // Viber
            "com" + ".tumblr",  // Tumblr
            "com" + ".skype.raider",  // Skype
            "jp" + ".naver.line.android",  // LINE
            "org" + ".telegram.messenger",  // Telegram
            "com" + ".google.android.gm" // Gmail

        )
        val chooserIntent: Intent = ShareChooserFactory.createChooser(
            packageManager,
            intent,
            getString(R.string.share_app_button_string),
            excludedApps
        )
        startActivity(chooserIntent)
    }

    /**
     * Names used by every preferences read and write here: one file, the token key and the play
     * counter key.
     */
    private companion object {
        @JvmStatic
        private val PREFERENCES_TOKENS = "tokenCount"
        @JvmStatic
        private val PREFERENCES_INT_KEY = "INT_KEY"
        @JvmStatic
        private val PREFERENCES_AD_COUNT_KEY = "AD_REVIEW_KEY"

        /**
         * Adds CountToken to the activity's count, refreshes its label and stores the sum.
         * Example: 4 tokens plus a 25 purchase gives 29, both shown and stored. tokenText must
         * already be assigned, so onCreate must have run.
         */
        fun addTokens(activity3: DelawarePlay3, CountToken: Int) {
            val settings = activity3.getSharedPreferences(PREFERENCES_TOKENS, Context.MODE_PRIVATE)
            val editor = settings.edit()
            activity3.tokenCount += CountToken
            activity3.tokenText.text = activity3.getString(R.string.token_string).format(activity3.tokenCount)
            editor.putInt(PREFERENCES_INT_KEY, activity3.tokenCount)
            editor.apply()
        }
    }
}
