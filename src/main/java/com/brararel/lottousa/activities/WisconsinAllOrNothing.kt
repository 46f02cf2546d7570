/*
 * Runs a lottery screen that animates eleven ball views on each play press and spends one token
 * per play. The token count is kept in the "tokenCount" preferences file under INT_KEY. Tokens are
 * added through rewarded ads, whose load, show and reload cycle runs through the RewardedAd.load
 * callbacks and the nested full-screen callback, and through Qonversion purchases chosen by a
 * product index. onCreate must run first, because it binds every lateinit view and the media
 * player. onStart then reloads the token count, retries a failed ad load, may show a review prompt
 * and attaches the lottery spinner listener.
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
import app.ball.BallSet11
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
import app.tokens.TokenGrantTaskA
import app.tokens.WisconsinProductIdCallback
import kotlin.jvm.internal.Ref

class WisconsinAllOrNothing : AppCompatActivity() {

    //Ads-Code
    private final val activity = this
    private final val layoutId = R.layout.wisconsinallornothing
    /**
     * Spinner position of this screen within R.array.lotto_choices. It is preselected in onCreate
     * and also passed to LotteryHelper on every selection.
     */
    private final val defaultSelection = 222
    private final val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private lateinit var ball01View: TextView
    private lateinit var ball02View: TextView
    private lateinit var ball03View: TextView
    private lateinit var ball04View: TextView
    private lateinit var ball05View: TextView
    private lateinit var ball06View: TextView
    private lateinit var ball07View: TextView
    private lateinit var ball08View: TextView
    private lateinit var ball09View: TextView
    private lateinit var ball10View: TextView
    private lateinit var ball11View: TextView
    private lateinit var mediaPlayer: MediaPlayer
    /**
     * Holds a loaded ad until it is shown. While it is null, rewardButtonPressed starts a new load
     * instead of showing anything.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only when a load fails, so that the next onStart retries. onStart clears the flag before
     * retrying, so later starts retry again only if that load also fails.
     */
    private var adLoadFailed = false
    private lateinit var rewardButton: Button
    //Ads Code

    //Token-Code
    @JvmField var tokenCount = 0
    /**
     * Countdown of play presses before the review prompt, persisted under AD_REVIEW_KEY with a
     * default of 11. For example, starting from 11, the twelfth press stores -1, and the next
     * onStart shows the prompt.
     */
    private var adReviewCount = 0
    lateinit var tokenText: TextView
    /**
     * Adds to the in-memory count, refreshes the label and writes the new total with apply(),
     * which does not block. PurchaseCallback calls it with 10 or 25. The file name and key must
     * match those read in onCreate and onStart.
     */
    private fun addTokens(tokensToAdd: Int){
        val sharedPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        tokenCount += tokensToAdd
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        editor.putInt("INT_KEY", tokenCount)
        editor.apply()
    }
    //Token-Code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        rewardButton = findViewById(R.id.rewardButton)
        // The player is created once per activity instance and is released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)
        ball01View = findViewById(R.id.Ball01)
        ball02View = findViewById(R.id.Ball02)
        ball03View = findViewById(R.id.Ball03)
        ball04View = findViewById(R.id.Ball04)
        ball05View = findViewById(R.id.Ball05)
        ball06View = findViewById(R.id.Ball06)
        ball07View = findViewById(R.id.Ball07)
        ball08View = findViewById(R.id.Ball08)
        ball09View = findViewById(R.id.Ball09)
        ball10View = findViewById(R.id.Ball10)
        ball11View = findViewById(R.id.Ball11)
        MobileAds.initialize(this)
        // rewardButton is bound above before this call, because both load callbacks change its
        // enabled state.
        loadRewardedAd()

        //Lotto Selector Code
        val spinner: Spinner = findViewById(R.id.spinner)
        ArrayAdapter.createFromResource(
            this,
            R.array.lotto_choices,
            R.layout.spinner_list
        ).also { adapter ->
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.spinner_list)
            // Apply the adapter to the spinner
            spinner.adapter = adapter
            // The selection is set here, before onStart attaches the item-selected listener.
            spinner.setSelection(defaultSelection)
        }

        //Token Code
        val sharedPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // Falls back to 0 tokens when nothing has been saved yet.
        tokenCount = sharedPrefs.getInt("INT_KEY",0)
        adReviewCount = sharedPrefs.getInt("AD_REVIEW_KEY",11)
        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        //Token Code
    }
    fun playButtonPressed(view: View){
        //Token Code
        if(tokenCount > 0){
            mediaPlayer.start()
            // The ten BallSet11 values share the same eleven views and differ only in bindTime,
            // which runs from 50 up to 1600. Each one is scheduled in turn through scheduleUpdate.
            val blls =
                BallSet11(
                    ball01View,
                    ball02View,
                    ball03View,
                    ball04View,
                    ball05View,
                    ball06View,
                    ball07View,
                    ball08View,
                    ball09View,
                    ball10View,
                    ball11View,
                    50
                )

            val blls2 = blls.copy(bindTime = 100)
            val blls3 = blls.copy(bindTime = 150)
            val blls4 = blls.copy(bindTime = 200)
            val blls5 = blls.copy(bindTime = 300)
            val blls6 = blls.copy(bindTime = 400)
            val blls7 = blls.copy(bindTime = 500)
            val blls8 = blls.copy(bindTime = 800)
            val blls9 = blls.copy(bindTime = 1100)
            val blls10 = blls.copy(bindTime = 1600)

            blls.scheduleUpdate()
            blls2.scheduleUpdate()
            blls3.scheduleUpdate()
            blls4.scheduleUpdate()
            blls5.scheduleUpdate()
            blls6.scheduleUpdate()
            blls7.scheduleUpdate()
            blls8.scheduleUpdate()
            blls9.scheduleUpdate()
            blls10.scheduleUpdate()

            //Subtract tokens from user's account
            val sharedPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val editor = sharedPrefs.edit()
            // The decrement happens only inside the tokenCount > 0 branch, so this path never
            // takes the count below zero.
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        }else{
            val noTokenstoast = Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG)
            noTokenstoast.show()
        }
        //Token Code

        //Ad Review Code
        val sharedPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val editor = sharedPrefs.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
        //Ad Review Code
    }
    /**
     * Shows the ready ad with a TokenGrantTaskA built for 5. With no ad ready, the press only
     * requests a new one, and nothing is shown.
     */
    fun rewardButtonPressed(view: View){
        rewardedAd?.let { ad ->
            ad.show(
                this,
                TokenGrantTaskA(this, 5)
            )
        } ?: run{
            loadRewardedAd()
        }
    }
    /**
     * The outcome arrives later through the callback object. A success stores the ad and enables
     * the button; a failure clears the ad and sets adLoadFailed.
     */
    fun loadRewardedAd(){
        var adRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object :
            RewardedAdLoadCallback() {
            // Every failed load disables the reward button and requests another ad on the next start
            // of the screen.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                adError?.let {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }
            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                rewardButton.isEnabled = true
                // Attaching this callback lets a dismissal or a failure to show start the next
                // load.
                rewardedAd?.fullScreenContentCallback = WisconsinAllOrNothingCallback(this@WisconsinAllOrNothing)
            }
        })
    }
    /**
     * Index 0 and index 1 come from the two buy buttons, and PurchaseCallback maps them to 10 and
     * 25 tokens. purchaseID is a Ref handed to WisconsinProductIdCallback, and its element is what
     * Qonversion.purchase receives.
     */
    fun purchaseTokens(index: Int) {
        val purchaseID = Ref.ObjectRef<String>().apply { element = "" }
        Qonversion.offerings(
            WisconsinProductIdCallback(
                purchaseID,
                index,
                activity
            )
        )
        val qonversionPurchaseCallback = PurchaseCallback(index, activity, this)
        Qonversion.purchase(this, purchaseID.element, qonversionPurchaseCallback)
    }
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }
    override fun onStart() {
        super.onStart()
        // Uses the in-memory count as the default if the key is absent. Reading here picks up
        // anything written to the file while the screen was stopped.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // adReviewCount is read from the file only in onCreate, and this class never raises it.
        // Once it is below zero, the prompt appears on every later start of this instance.
        if(adReviewCount < 0){
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }

        val spinner: Spinner = findViewById(R.id.spinner)

        // A new listener replaces the old one on every start.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?, position: Int, id: Long
            ) {
                // Hands over both the chosen position and this screen's own defaultSelection.
                LotteryHelper.launchLotteryActivity(position, defaultSelection, activity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Another interface callback
            }
        }
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy, and no sound can play after this point.
        mediaPlayer.release()
        super.onDestroy()
    }
    fun shareAppLink(view: View) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)
            )
            // trimIndent removes the blank first line produced by the leading "\n", so the text
            // begins with the share message.
            putExtra(
                Intent.EXTRA_TEXT,
                (
                    "\n" + getString(R.string.share_message) +
                            "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
                ).trimIndent()
            )
            type = "text/plain"
        }
        // A fixed list of package names given to ShareChooserFactory together with the send
        // intent.
        val packageList = listOf(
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
                sendIntent,
                getString(R.string.share_app_button_string),
                packageList
            )
        )
    }

    /**
     * Receives the result of Qonversion.purchase. On success, it adds tokens through
     * owner.addTokens according to index.
     */
    class PurchaseCallback(private val index: Int, private val activity: WisconsinAllOrNothing,
                           private val owner: WisconsinAllOrNothing):
        QonversionPermissionsCallback{
        override fun onError(error: QonversionError) {
            // Shows the error description from Qonversion, and the token count is left unchanged.
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // An index other than 0 or 1 shows no toast and adds no tokens.
            if (index == 0) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(10)
            }
            if (index == 1) {
                Toast.makeText(activity, owner.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                owner.addTokens(25)
            }
        }
    }

    /**
     * Dismissed and failed-to-show turn off the reward button and request a fresh rewarded ad;
     * shown sets the screen's rewardedAd to null.
     */
    class WisconsinAllOrNothingCallback(private val activity: WisconsinAllOrNothing) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            activity.rewardButton.isEnabled = false
            activity.loadRewardedAd()
        }

        override fun onAdShowedFullScreenContent() {
            // Clearing the field stops rewardButtonPressed from showing the same ad twice. The
            // replacement ad is requested when this ad is dismissed.
            activity.rewardedAd = null
        }
    }
}
