/*
 * Runs a lottery pick screen with five ball views, using the same token system as the other state
 * screens. All of them read and write the preference file "tokenCount" under INT_KEY and
 * AD_REVIEW_KEY. Plays spend a token and schedule ten BallReveal5A reveals. Purchases through
 * Qonversion and the rewarded ad add tokens back. The ad lifecycle runs through loadRewardedAd,
 * its load callback and TennesseeCashCallback, while onStart retries failed loads, refreshes the
 * balance and decides whether to show ReviewPrompt.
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
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import kotlin.jvm.internal.Ref.ObjectRef
import app.tokens.TennesseeCashProductCallback
import app.tokens.TokenBonusTask
import app.ball.BallReveal5A

class TennesseeCash : AppCompatActivity() {

    /**
     * Balance shown in tokenText and stored under INT_KEY. It is a plain public field, so the
     * companion and the purchase callback can change it.
     */
    @JvmField var tokenCount = 0
    /**
     * Review countdown, defaulting to 11. Each play press subtracts one, so 12 presses give -1 and
     * trigger the prompt in the following onStart.
     */
    private var adReviewCount = 0
    /**
     * Evaluates to 191. It is used for the initial spinner selection and passed to LotteryHelper
     * on every selection.
     */
    private val spinnerPosition: Int = 180 + 11
    private val layoutId = R.layout.tennesseecash

    private var rewardedAd: RewardedAd? = null
    /**
     * Marks a failed ad load so that onStart makes exactly one new request per start.
     */
    private var adLoadFailed = false
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView
    private lateinit var Ball05: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    lateinit var tokenText: TextView

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Needed in the spinner listener, where "this" means the listener object rather than the
     * activity.
     */
    private val self: TennesseeCash = this

    companion object {
        const val defaultValue = 0
        /**
         * Static helper used by PurchaseCallback. It raises the field, updates the label and
         * stores the total. It needs tokenText, which is bound in onCreate.
         */
        fun addTokens(activity: TennesseeCash, value: Int) {
            val sharedPref = activity.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                // Get the current token count and add the specified value to it
                activity.tokenCount += value

                // Save the updated token count to the shared preferences
                activity.tokenText.text = activity.getString(R.string.token_string).format(activity.tokenCount)
                putInt("INT_KEY", activity.tokenCount)
                apply()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // Set the screen orientation to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        // Initialize views and media player
        rewardButton = findViewById(R.id.rewardButton)

        // Sound played on each successful play. It is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)
        Ball05 = findViewById(R.id.Ball05)

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this)

        // Load a new rewarded ad
        loadRewardedAd()

        // The item listener is only attached in onStart, so the setSelection below happens with no
        // listener in place.
        val spinner: Spinner = findViewById(R.id.spinner)

        // Create an ArrayAdapter using the string array and the spinner_list layout
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
        }

        spinner.setSelection(spinnerPosition)

        // Retrieve the current token count and ad review count from shared preferences
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Falls back to 0 tokens and a review countdown of 11 when the keys have never been
        // written.
        sharedPref.apply {
            tokenCount = getInt("INT_KEY", defaultValue)
            adReviewCount = getInt("AD_REVIEW_KEY", 11)
        }

        tokenText = findViewById(R.id.token_text)

        // Update the token count text view
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    /**
     * Spends one token and starts the reveals if the balance is positive, otherwise shows
     * toast_string. The review countdown is decremented after either branch.
     */
    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()
            // The base reveal uses 50. The copies change only timeMillis, producing the schedule
            // 50, 100, 150, 200, 300, 400, 500, 800, 1100 and 1600, all on the same five views.
            val ballRevealA = BallReveal5A(Ball01, Ball02, Ball03, Ball04, Ball05, 50)
            val ballRevealB = ballRevealA.copy(timeMillis = 100)
            val ballRevealC = ballRevealA.copy(timeMillis = 150)
            val ballRevealD = ballRevealA.copy(timeMillis = 200)
            val ballRevealE = ballRevealA.copy(timeMillis = 300)
            val ballRevealF = ballRevealA.copy(timeMillis = 400)
            val ballRevealG = ballRevealA.copy(timeMillis = 500)
            val ballRevealH = ballRevealA.copy(timeMillis = 800)
            val ballRevealI = ballRevealA.copy(timeMillis = 1100)
            val ballRevealJ = ballRevealA.copy(timeMillis = 1600)
            // Each of the ten reveals is scheduled in turn, from the shortest to the longest time.
            ballRevealA.scheduleReveal()
            ballRevealB.scheduleReveal()
            ballRevealC.scheduleReveal()
            ballRevealD.scheduleReveal()
            ballRevealE.scheduleReveal()
            ballRevealF.scheduleReveal()
            ballRevealG.scheduleReveal()
            ballRevealH.scheduleReveal()
            ballRevealI.scheduleReveal()
            ballRevealJ.scheduleReveal()

            val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            with(sharedPref.edit()) {
                // Runs only inside the positive-balance branch, so a press with zero tokens never
                // stores a negative value here.
                tokenCount -= 1
                tokenText.text = getString(R.string.token_string).format(tokenCount)
                putInt("INT_KEY", tokenCount)
                apply()
            }
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        // Outside the if, so a refused press still counts toward the review prompt.
        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)

        with(sharedPref.edit()) {
            // Decrement a particular key
            adReviewCount -= 1

            // Save the updated value
            putInt("AD_REVIEW_KEY", adReviewCount)

            // Save the updated value to SharedPrefs
            apply()
        }
    }

    fun rewardButtonPressed(view: View) {
        // show returns Unit, so loadRewardedAd runs only when no ad is currently held.
        // TokenBonusTask receives the activity and 4.
        rewardedAd?.show(this, TokenBonusTask(this, 4))
            ?: loadRewardedAd()
    }

    /**
     * Starts one rewarded ad request. rewardButton must already be bound, which onCreate does
     * before its first call.
     */
    fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            adUnitId,
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    // Lets onStart try again the next time the activity becomes visible.
                    adLoadFailed = true
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // Qualified because the callback parameter has the same name as the field.
                    this@TennesseeCash.rewardedAd = rewardedAd
                    rewardButton.isEnabled = true
                    // With this callback attached, closing the ad or failing to show it starts the
                    // next load.
                    this@TennesseeCash.rewardedAd?.fullScreenContentCallback =
                        TennesseeCashCallback(this@TennesseeCash)
                }
            }
        )
    }

    /**
     * Turns a successful purchase into tokens: index 0 adds 10 and index 1 adds 25, each with a
     * toast. Other indexes change nothing. Both constructor references point to the same activity
     * when built by purchase.
     */
    private class PurchaseCallback(private val index: Int, private val activity: TennesseeCash, private val owner: TennesseeCash) : QonversionPermissionsCallback {

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (index == 0) {
                Toast.makeText(
                    activity,
                    owner.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(owner, 10)
            }

            if (index == 1) {
                Toast.makeText(
                    activity,
                    owner.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(owner, 25)
            }
        }

        /**
         * Only the error description is shown. No tokens are added.
         */
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * TennesseeCashProductCallback receives the holder, the index and the activity, so it can
     * store a product id in the holder. That id is then passed to Qonversion.purchase.
     */
    fun purchase(index: Int) {
        // Holds the product id that the offerings callback picks
        val id = ObjectRef<String>()
        id.element = ""
        Qonversion.offerings(TennesseeCashProductCallback(id, index, this))
        Qonversion.purchase(this, id.element!!, PurchaseCallback(index, this, this))
    }

    /**
     * The two buy buttons map to indexes 0 and 1, which PurchaseCallback turns into 10 and 25
     * tokens.
     */
    fun btnBuyClicked10(view: View) {
        purchase(0)
    }

    fun btnBuyClicked25(view: View) {
        purchase(1)
    }

    override fun onStart() {
        super.onStart()
        // Reloads the balance with the current field as fallback, picking up changes made by other
        // screens that share the file.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }

        // Compares the in-memory countdown. Once it is negative, every start shows the prompt.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Hands the selected index, this screen's index and the activity to LotteryHelper.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Call the helper function to handle the selected item
                LotteryHelper.launchLotteryActivity(position, spinnerPosition, self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Do nothing.
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the superclass finishes destruction.
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // The leading newline produces a blank first line that trimIndent removes, leaving
            // share_message, a blank line and the store link for packageName.
            putExtra(
                Intent.EXTRA_TEXT,
                ("\n" + getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName).trimIndent()
            )
        }

        // Package names that ShareChooserFactory receives with the send intent and the chooser
        // title.
        val shareApps = listOf(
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

        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                shareApps
            )
        )
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class TennesseeCashCallback(private val activity: TennesseeCash) : FullScreenContentCallback() {
        /**
         * Disables the button until the new ad's onAdLoaded re-enables it.
         */
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        /**
         * After the ad starts, the activity holds no ad, so the next press requests a fresh one.
         */
        override fun onAdShowedFullScreenContent() {
            activity.rewardedAd = null
        }
    }
}
