/*
 * Runs a two-ball lottery screen where each play spends one stored token to schedule ten staggered
 * draws over two ball views, with tokens earned from a rewarded ad or bought in packs of 10 or 25.
 * tokenCount mirrors INT_KEY in the "tokenCount" preferences: onCreate and onStart load it, and
 * playButtonPressed and addTokens save it and update tokenText. Every play also lowers the
 * AD_REVIEW_KEY countdown, which onStart checks before showing a review prompt. Ad state passes
 * from loadRewardedAd to its load callback and then to the full-screen callback, which reloads
 * once an ad is dismissed or fails to show.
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
import app.ball.TwoBallSet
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
import kotlin.jvm.internal.Ref.ObjectRef
import app.lottery.util.LotteryHelper
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.Idaho2By2OfferingCallback
import app.tokens.TokenBonusAction
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class Idaho2By2 : AppCompatActivity() {
    @JvmField var tokenCount = DEFAULT_VALUE
    /**
     * Review countdown; it falls to -1 on the 12th play after a fallback start of 11.
     */
    private var adReviewCount = DEFAULT_VALUE

    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button

    /**
     * Cleared by the full-screen callback once shown; while null, rewardButtonPressed loads
     * instead of showing.
     */
    var rewardedAd: RewardedAd? = null

    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView

    /**
     * Used inside the spinner listener, where this would be the listener.
     */
    private val activity = this

    lateinit var tokenText: TextView

    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"

    /**
     * Sent with each selection to LotteryHelper next to the chosen position.
     */
    private val defaultChoice = 54 //Choice #55

    private val layoutId = R.layout.idaho2by2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

        rewardButton = findViewById(R.id.rewardButton)

        // Released in onDestroy and started on each play.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)

        MobileAds.initialize(this)

        // Starts loading early so an ad may be ready at the first reward press.
        loadRewardedAd()

        // Spinner stuff below
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        val adapter = ArrayAdapter.createFromResource(
            this, R.array.lotto_choices, R.layout.spinner_list
        )
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        // Set before the listener exists, which is only attached in onStart.
        spinner.setSelection(defaultChoice)

        val sharedPref = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        tokenCount = sharedPref.getInt("INT_KEY", DEFAULT_VALUE)
        // Countdown falls back to 11 when unset, the token count to 0.
        adReviewCount = sharedPref.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    /**
     * With tokens left, plays the sound, schedules the draws and spends one; with none, shows
     * toast_string; both paths lower the review countdown.
     */
    fun playButtonPressed(view: View) {

        if (tokenCount > 0) {

            mediaPlayer.start()
            val delay = 50L
            // The ten sets reuse Ball01 and Ball02 and differ only in delayMillis, from 50 up to
            // 1600 ms with widening gaps.
            val ball1 = TwoBallSet(Ball01, Ball02, delay)
            val ball2 = ball1.copy(delayMillis = 100)
            val ball3 = ball1.copy(delayMillis = 150)
            val ball4 = ball1.copy(delayMillis = 200)
            val ball5 = ball1.copy(delayMillis = 300)
            val ball6 = ball1.copy(delayMillis = 400)
            val ball7 = ball1.copy(delayMillis = 500)
            val ball8 = ball1.copy(delayMillis = 800)
            val ball9 = ball1.copy(delayMillis = 1100)
            val ball10 = ball1.copy(delayMillis = 1600)

            ball1.scheduleDraws()
            ball2.scheduleDraws()
            ball3.scheduleDraws()
            ball4.scheduleDraws()
            ball5.scheduleDraws()
            ball6.scheduleDraws()
            ball7.scheduleDraws()
            ball8.scheduleDraws()
            ball9.scheduleDraws()
            ball10.scheduleDraws()

            val sharedPref = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            // Keeps the screen and INT_KEY in step: 5 tokens become 4 in both.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }

        val sharedPref = this.getSharedPreferences(
            "tokenCount", Context.MODE_PRIVATE
        )

        val editor = sharedPref.edit()
        // Lowered on every press, even when no token was left.
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        val safeAd = rewardedAd
        if (safeAd != null) {

            // The ready ad is shown with TokenBonusAction and an amount of 1.
            safeAd.show(this, TokenBonusAction(this, 1))

        } else {
            // No ad loaded, so this press only requests one.
            loadRewardedAd()
        }
    }

    /**
     * No retry flag is kept here; after a failed load the button stays usable, and its next press
     * calls back into this method.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // On failure the ad is cleared and the button is left enabled, so the next press
            // requests a new ad.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                this@Idaho2By2.rewardedAd = null
                rewardButton.isEnabled = true
            }

            // Stores the ad, enables the button and attaches the full-screen callback before any
            // show.
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                this@Idaho2By2.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@Idaho2By2.rewardedAd?.fullScreenContentCallback =
                    Idaho2By2FullScreenCallback(this@Idaho2By2)
            }
        })
    }

    /**
     * Index 0 buys the ten-token pack and 1 the twenty-five pack; purchase uses whatever the
     * offerings callback has put in skuDetailsToken.element at the moment it is read.
     */
    private fun purchaseTokens(packIndex: Int) {
        val skuDetailsToken = ObjectRef<String>()
        skuDetailsToken.element = ""
        Qonversion.offerings(Idaho2By2OfferingCallback(skuDetailsToken, packIndex, this@Idaho2By2))
        Qonversion.purchase(this, skuDetailsToken.element!!, Idaho2By2PurchaseCallback(packIndex, this@Idaho2By2, this))

    }

    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)

    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)

    }

    /**
     * On each start, reloads the stored count with the current value as fallback and checks the
     * review countdown; unlike onCreate, it does not request an ad.
     */
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        // True from the 12th play on with the default start of 11, so the prompt shows at each
        // start while the count stays below zero.
        if (adReviewCount < 0) {
            ReviewPrompt(this).show()
        }

        // Set up on item selected listener for spinner
        val spinner = findViewById<View>(R.id.spinner) as Spinner
        // Attached here, after onCreate set the default selection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?, itemSelected: View?,
                selectedItemPosition: Int, selectedId: Long
            ) {

                // Passes the position, defaultChoice and this activity to LotteryHelper.
                LotteryHelper.launchLotteryActivity(selectedItemPosition, defaultChoice, activity)
            }

            override fun onNothingSelected(selectedItem: AdapterView<*>?) {
                // Nothing needed.
            }
        }
    }

    /**
     * Frees the sound player before the activity ends.
     */
    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    fun shareAppLink(view: View) {

        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))

        // Points to this app's store page by its packageName.
        val playStoreLink = "https://play.google.com/store/apps/details?id=" + packageName

        val message = "\n" + getString(R.string.share_message) + "\n\n" + playStoreLink

        // The leading newline becomes a blank first line that trimIndent removes, leaving
        // "Msg\n\nlink".
        share.putExtra(Intent.EXTRA_TEXT, message.trimIndent())

        // store package names of the platforms user should be able to share to
        val includedAppsList = listOf(
            "com.whatsapp", "com.instagram.android",
            "com.twitter.android",
            "com.facebook.orca", "com.twitter.android.lite",
            "com.snapchat.android", "com.facebook.lite",
            "com.facebook.katana", "com.facebook.mlite",
            "com.viber.voip", "com.tumblr",
            "com.skype.raider", "jp.naver.line.android",
            "org.telegram.messenger", "com.google.android.gm"
        )

        // Built from the send intent, title string and package list.
        val moreChooser = ShareChooserFactory.createChooser(
            packageManager,
            share,
            getString(R.string.share_app_button_string),
            includedAppsList
        )

        startActivity(moreChooser)
    }

    /**
     * Both activity and owner receive the same activity from purchaseTokens; one is used as Toast
     * context, the other for strings and credit.
     */
    private class Idaho2By2PurchaseCallback(
        private val packIndex: Int,
        private val activity: Idaho2By2,
        private val owner: Idaho2By2
    ) : QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        /**
         * Ignores the permissions map; packIndex 0 credits 10, 1 credits 25, and other values
         * credit nothing.
         */
        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (packIndex == 0) {
                Toast.makeText(
                    activity, owner.resources.getString(R.string.bought_10_tokens),
                    Toast.LENGTH_LONG
                ).show()

                addTokens(owner, 10)
            }

            if (packIndex == 1) {
                Toast.makeText(
                    activity, owner.resources.getString(R.string.bought_25_tokens),
                    Toast.LENGTH_LONG
                ).show()
                addTokens(owner, 25)
            }
        }
    }

    companion object {

        // Used when there is no value stored for the token count.
        private const val DEFAULT_VALUE = 0

        /**
         * Raises the count by n, refreshes tokenText and saves the sum under INT_KEY; 4 tokens
         * plus a 10-pack gives 14.
         */
        private fun addTokens(a: Idaho2By2, n: Int) {

            val sharedPref = a.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            a.tokenCount += n
            a.tokenText.text = String.format(a.getString(R.string.token_string), a.tokenCount)
            editor.putInt("INT_KEY", a.tokenCount)
            editor.apply()
        }
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class Idaho2By2FullScreenCallback(private val activity: Idaho2By2) : FullScreenContentCallback() {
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
}
