/*
 * Runs a three-ball lottery screen where each play spends a token, starts the success sound and
 * passes ten ball sets with rising times to AnimatorComposerPick3.animate. The balance is stored
 * under INT_KEY in the private preferences file named tokenCount, the same file and key that
 * NewMexicoLottoAmerica uses, and onStart reads it again on every return. A rewarded ad shown with
 * LuckyTokenBonusTask and Qonversion purchases through NewMexicoPick3PurchaseCallback add tokens,
 * with addTokens saving each change. Ad loading drives the reward button: a loaded ad enables it,
 * and a dismissal or failed show disables it and loads again. Every play press also lowers
 * AD_REVIEW_KEY, and onStart shows ReviewPrompt once that value is negative.
 */
package com.brararel.lottousa.activities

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
import app.animation.AnimatorComposerPick3
import app.ball.BallSet3Sep
import app.lottery.util.LotteryHelper
import app.tokens.LuckyTokenBonusTask
import app.tokens.NewMexicoProductIdCallback3
import com.qonversion.android.sdk.Qonversion
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.share.ShareChooserFactory
import android.content.Intent
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class NewMexicoPick3 : AppCompatActivity() {

    @JvmField var tokenCount = 0
    /**
     * Lowered on every play press whether or not a token was spent; a negative value makes onStart
     * show the review prompt.
     */
    private var adReviewCount = 0
    /**
     * Holds the ad from a successful load until it shows or a later load fails; the reward button
     * path shows it only when it is non-null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set by a failed load; onStart clears it and tries one new load.
     */
    private var adLoadFailed = false
    private lateinit var mediaPlayer: MediaPlayer
    private val adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    private lateinit var ballView1: TextView
    private lateinit var ballView2: TextView
    private lateinit var ballView3: TextView
    lateinit var tokenText: TextView
    private lateinit var rewardButton: Button
    /**
     * Passed from the anonymous objects below in place of this, which there refers to the object,
     * not the activity.
     */
    private val self = this
    private val layoutId = R.layout.newmexicopick3
    /**
     * The spinner starts on this position, and it is passed to LotteryHelper with each selection.
     */
    private val spinnerPosition = 138


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        // Lock the screen to portrait orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Must be assigned before loadRewardedAd, whose callbacks toggle this button; a lateinit
        // read before assignment throws.
        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        //initialize balls
        ballView1 = findViewById(R.id.Ball01)
        ballView2 = findViewById(R.id.Ball02)
        ballView3 = findViewById(R.id.Ball03)
        //initialize ad SDK
        MobileAds.initialize(this)
        loadRewardedAd()

        //initializes spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        val adapter = ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        )

        // Apply the adapter to the spinner
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.setAdapter(adapter)
        spinner.setSelection(spinnerPosition)
        // Missing keys give 0 tokens and a review counter of 11, so with no saved state the
        // twelfth play press brings the counter to -1.
        val tokenPpreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        tokenCount = tokenPpreferences.getInt("INT_KEY", 0)
        adReviewCount = tokenPpreferences.getInt("AD_REVIEW_KEY", 11)
        //sets number of tokens
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    /**
     * The token branch runs only when the balance is above zero, so playing never makes it
     * negative; otherwise the press just shows toast_string.
     */
    fun playButtonPressed(view: View)
    {
        // Play only if there are tokens
        if (tokenCount > 0)
        {
            // Play success sound
            mediaPlayer.start()
            //ball sets with increasing times for the animation
            val balls = BallSet3Sep(ballView1, ballView2, ballView3, 50)
            // Each copy changes only time, giving ten sets at 50, 100, 150, 200, 300, 400, 500,
            // 800, 1100 and 1600, which are passed to AnimatorComposerPick3.animate in two calls
            // of five, shortest first.
            val balls100 = balls.copy(time = 100)
            val balls150 = balls.copy(time = 150)
            val balls200 = balls.copy(time = 200)
            val balls300 = balls.copy(time = 300)
            val balls400 = balls.copy(time = 400)
            val balls500 = balls.copy(time = 500)
            val balls800 = balls.copy(time = 800)
            val balls1100 = balls.copy(time = 1100)
            val balls1600 = balls.copy(time = 1600)
            AnimatorComposerPick3.animate(balls, balls100, balls150, balls200, balls300)
            AnimatorComposerPick3.animate(balls400, balls500, balls800, balls1100, balls1600)
            // The new balance goes to the label and then to INT_KEY through apply, whose in-memory
            // update is what onStart reads later.
            val tokenPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
            val tokenEditor = tokenPreferences.edit()
            //decrement tokenCount
            tokenCount--
            //update token display
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            //update shared preference
            tokenEditor.putInt("INT_KEY", tokenCount)
            tokenEditor.apply()
        } else
        {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Outside the if, so an empty-handed press still lowers the review counter.
        val adReviewPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val adReviewEditor = adReviewPreferences.edit()
        //save adReviewCount
        adReviewCount--
        adReviewEditor.putInt("AD_REVIEW_KEY", adReviewCount)
        adReviewEditor.apply()
    }

    /**
     * A ready ad is shown with LuckyTokenBonusTask, built from this activity and 3, as its reward
     * listener; without one the press only requests a load and leaves the button state to the load
     * callbacks.
     */
    fun rewardButtonPressed(view: View)
    {
        if (rewardedAd != null)
        {
            rewardedAd?.show(this, LuckyTokenBonusTask(this, 3))
        }
        else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest,
            object : RewardedAdLoadCallback() {
                // A failed load clears the ad, disables the button and retries on the next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    // Повторная загрузка при следующем запуске
                    adLoadFailed = true
                }

                // The button is enabled only after the ad is stored.
                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton.isEnabled = true
                    // Attaching the full-screen callback to every loaded ad is what clears it
                    // after it shows and loads the next one.
                    rewardedAd?.setFullScreenContentCallback(NewMexicoPick3Callback(self))
                }
            })
    }

    // Full-screen callback of the rewarded ad: dismissed and failed-to-show turn the reward button off
    // and load the next ad; shown clears the used ad.
    class NewMexicoPick3Callback(private val activity: NewMexicoPick3) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the ad once it is on screen means a later press cannot show the same ad
            // again.
            activity.rewardedAd = null
        }
    }

    /**
     * index picks the pack: 0 is 10 tokens and 1 is 25, as read by NewMexicoPick3PurchaseCallback.
     * NewMexicoProductIdCallback3 also gets the index and writes into productIdRef.
     */
    private fun startPurchase(
        index: Int)
    {
        // The holder is shared: NewMexicoProductIdCallback3 receives it, and Qonversion.purchase
        // reads its element as the product id right after the offerings call.
        val productIdRef = Ref.ObjectRef<String>()
        productIdRef.element = ""
        Qonversion.offerings(NewMexicoProductIdCallback3(productIdRef,
                                                         index,
                                                         this))
        Qonversion.purchase(
            this,
            productIdRef.element!!,
            NewMexicoPick3PurchaseCallback(
            index=index,
            context=this,
            activity=this))
    }

    /**
     * Adds numTokens to the balance, updates the label and persists INT_KEY; a balance of 0 after
     * a 10-token pack reads 10.
     */
    fun addTokens(numTokens: Int)
    {
        val tokenPreferences = getSharedPreferences("tokenCount", MODE_PRIVATE)
        val tokenEditor = tokenPreferences.edit()
        tokenCount += numTokens
        //update token display
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        //update shared preference
        tokenEditor.putInt("INT_KEY", tokenCount)
        tokenEditor.apply()
    }
    fun btnBuyClicked10(view: View) {
        // DEFAULT_INDEX is 0, the index NewMexicoPick3PurchaseCallback maps to 10 tokens.
        startPurchase(DEFAULT_INDEX)
    }

    /**
     * Index 1 is the 25-token pack.
     */
    fun btnBuyClicked25(view: View) {
        startPurchase(index = 1)
    }
    /**
     * INT_KEY is read again with the current count as its default, so tokens saved by another
     * screen using the same file, such as NewMexicoLottoAmerica, appear here. adReviewCount is not
     * read again; the value from onCreate and later presses decides the prompt.
     */
    override fun onStart() {
        super.onStart()
        tokenCount = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        // One retry per start after a failed load; another failure raises the flag again for the
        // next start.
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        //show the review prompt once the counter has dropped below zero
        if(adReviewCount < 0)
        {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        //Start the lottery activity selected by the spinner
        val spinner = findViewById<Spinner>(R.id.spinner)
        // Attached only in onStart, after onCreate selected spinnerPosition; each selection hands
        // the chosen position, spinnerPosition and this activity to LotteryHelper.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?,
                                        position: Int,
                                        id: Long)
            {
                LotteryHelper.launchLotteryActivity(position, spinnerPosition, self)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    override fun onDestroy() {
        // Releases the player created in onCreate before the activity goes away.
        mediaPlayer.release()
        super.onDestroy()
    }

    /**
     * Creates a plain-text send intent and starts the chooser that ShareChooserFactory makes from
     * the package manager, the intent, a title and fifteen package names. Because the first line
     * is blank, trimIndent removes it and strips no indent, so message M yields M, an empty line,
     * then the store URL ending in packageName.
     */
    fun shareAppLink(view: View) {
        val shareIntent: Intent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        // The text is the share message plus the store listing for this package, passed as one
        // string through trimIndent.
        shareIntent.putExtra(Intent.EXTRA_TEXT, (
                                                "\n" + getString(R.string.share_message) + "\n\n" +
                                                "https://play.google.com/store/apps/details?id=" + packageName
                                                ).trimIndent()
        )
        val shareCompatibleApp = arrayOf(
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
            "com.google.android.gm",
        )
        startActivity(
            ShareChooserFactory.createChooser(
                packageManager,
                shareIntent,
                getString(R.string.share_app_button_string),
                listOf(*shareCompatibleApp)
            )
        )
    }

    companion object
    {
        // Used by btnBuyClicked10, so changing it changes which pack that button buys.
        const val DEFAULT_INDEX = 0
    }
}
