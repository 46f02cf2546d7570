/*
 * Runs a four-ball lottery screen where each play press spends one stored token, plays a sound and
 * starts ten timed ball animations, while tokens come back through a rewarded ad or a Qonversion
 * purchase. Token and review counts live in a private SharedPreferences file named tokenCount
 * under INT_KEY and AD_REVIEW_KEY. The Indiana screen uses the same file and keys, so a balance
 * changed there is reloaded in onStart. onCreate has to run first because it binds every lateinit
 * view and the media player. Ad state passes between loadRewardedAd, its load callback and
 * IllinoisPick4Listener through rewardedAd, adLoadFailed and the reward button's enabled flag.
 */
package com.brararel.lottousa.activities

import android.annotation.SuppressLint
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
import app.animation.AnimationRunner
import app.ball.BallSet4
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.review.ReviewPrompt
import app.share.ShareChooserFactory
import app.tokens.IllinoisPick4ProductIdCallback
import app.tokens.TokenBonusListener2
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import app.lottery.util.LotteryHelper

class IllinoisPick4 : AppCompatActivity() {
    // Variables
    @JvmField var tokenCount = 0
    /**
     * Starts at 11 when nothing is stored and drops by one on every play press, whether or not a
     * token was spent; onStart opens ReviewPrompt once it is below zero.
     */
    private var adReviewCount = 0
    lateinit var tokenText: TextView
    private lateinit var mediaPlayer: MediaPlayer
    lateinit var rewardButton: Button
    /**
     * Null until a load succeeds, and null again after a failed load or once the ad has been
     * shown; rewardButtonPressed starts a load instead of showing while it is null.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Set only by a failed load and cleared in onStart, which is where the single retry is made.
     */
    private var adLoadFailed = false
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val activity = this
    /**
     * Spinner position selected in onCreate and passed to LotteryHelper along with every later
     * selection.
     */
    private val defaultSelection = 57

    // Ball Views
    lateinit var Ball01: TextView
    lateinit var Ball02: TextView
    lateinit var Ball03: TextView
    lateinit var Ball04: TextView

    // Layout id
    private val layoutId = R.layout.illinoispick4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)

        // Lock the screen to portrait orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Rewarding ad button
        rewardButton = findViewById(R.id.rewardButton)

        // Media player for playing lotto button sounds
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        // Assign the ball views
        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)

        // Rewarding ad
        MobileAds.initialize(this)
        loadRewardedAd()

        // Spinner to select the lottery
        val spinner :Spinner = findViewById(R.id.spinner)
        val adapter: ArrayAdapter<CharSequence> = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        adapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = adapter
        spinner.setSelection(defaultSelection)

        // "Key-Value" store holding tokenCount and adReviewCount
        @SuppressLint("CommitPrefEdits")
        val emptyPrefs = getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        // A never-written key gives zero tokens, so a fresh install must earn or buy tokens before
        // playing.
        tokenCount = emptyPrefs.getInt("INT_KEY",emptyIndex)
        // adReviewCount is read only here, so onStart compares against the in-memory value that
        // playButtonPressed keeps lowering.
        adReviewCount = emptyPrefs.getInt("AD_REVIEW_KEY",11)

        // Token display
        tokenText = findViewById(R.id.token_text)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
    }

    fun playButtonPressed(view: View) {
        // Only this branch spends a token, so this path never takes the balance below zero; with
        // no tokens only the toast appears and the review countdown still runs.
        if(tokenCount > 0) {
            mediaPlayer.start()
            // Initial BallSet
            val ballSet0 = BallSet4(Ball01, Ball02, Ball03, Ball04, 50)
            // Copies of the initial BallSet with increasing animation offset time in milliseconds
            val ballSet1 = ballSet0.copy(time = 100)
            val ballSet2 = ballSet0.copy(time = 150)
            val ballSet3 = ballSet0.copy(time = 200)
            val ballSet4 = ballSet0.copy(time = 300)
            val ballSet5 = ballSet0.copy(time = 400)
            val ballSet6 = ballSet0.copy(time = 500)
            val ballSet7 = ballSet0.copy(time = 800)
            val ballSet8 = ballSet0.copy(time = 1100)
            val ballSet9 = ballSet0.copy(time = 1600)
            // Input sets into the animation
            AnimationRunner.animate(ballSet0, ballSet1, ballSet2, ballSet3, ballSet4)
            AnimationRunner.animate(ballSet5, ballSet6, ballSet7, ballSet8, ballSet9)
            // Set and Edit a token count SharedPreference
            val editor: SharedPreferences.Editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
            // The in-memory count, the label and the stored INT_KEY are kept equal; with 5 tokens,
            // all three become 4.
            tokenCount -= 1
            tokenText.text = getString(R.string.token_string).format(tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        // Decrease the ad review count and save it
        val editor: SharedPreferences.Editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // From the default 11, the twelfth press stores -1, and the next onStart shows the review
        // prompt.
        adReviewCount -= 1
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        // Without a loaded ad the press only requests one; the button becomes enabled again when
        // onAdLoaded runs.
        if (rewardedAd != null) {
            rewardedAd!!.show(this, TokenBonusListener2(this, 1))
        } else { loadRewardedAd() }
    }

    private fun loadRewardedAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(this, adUnitId, adRequest, object : RewardedAdLoadCallback() {
            // A failure disables the button, and the next start calls loadRewardedAd again. Each
            // failure gets just one new attempt, on that start.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                rewardedAd = null
                rewardButton.isEnabled = false
                adLoadFailed = true
            }
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                // The callback parameter shadows the field, so the qualified name is needed to
                // store the ad on the activity.
                this@IllinoisPick4.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                // Each newly loaded ad gets its own listener, so dismissing or failing to show it
                // always triggers the next load.
                this@IllinoisPick4.rewardedAd?.setFullScreenContentCallback(IllinoisPick4Listener(this@IllinoisPick4))
            }
        })
    }

    private fun purchaseTokens (productIndex: Int) {
        val purchaseContentCallback = object : QonversionPermissionsCallback {
            override fun onSuccess(permissions: Map<String, QPermission>) {
                // Index 0 grants 10 tokens and index 1 grants 25; any other index shows no toast
                // and adds nothing.
                if (productIndex == 0) {
                    val success = resources.getString(R.string.bought_10_tokens)
                    Toast.makeText(activity, success, Toast.LENGTH_LONG).show()
                    addTokens(10)
                }
                if (productIndex == 1) {
                    val success = resources.getString(R.string.bought_25_tokens)
                    Toast.makeText(activity, success, Toast.LENGTH_LONG).show()
                    addTokens(25)
                }
            }
            override fun onError(error: QonversionError) {
                val errorMessage = error.description
                Toast.makeText(activity,errorMessage,Toast.LENGTH_LONG).show()
            }
        }
        // The holder starts as an empty string and is handed to the offerings callback; purchase
        // receives whatever element holds at the moment it is called.
        val productId = Ref.ObjectRef<String>()
        productId.element = ""
        val offeringsCallback = IllinoisPick4ProductIdCallback(productId,productIndex,this)
        Qonversion.offerings(offeringsCallback)
        Qonversion.purchase(this, productId.element!!, purchaseContentCallback)
    }

    // Perform purchase of 10 tokens and increase token count
    fun btnBuyClicked10(view: View) {
        purchaseTokens(0)
    }

    // Perform purchase of 25 tokens and increase token count
    fun btnBuyClicked25(view: View) {
        purchaseTokens(1)
    }

    override fun onStart() {
        super.onStart()
        // The in-memory count is the fallback, and reading the shared file here picks up tokens
        // spent or added on another screen.
        tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        if (adLoadFailed) {
            adLoadFailed = false
            loadRewardedAd()
        }
        // Nothing here resets adReviewCount, so the prompt appears on every start for as long as
        // the value stays negative.
        if (adReviewCount < 0) {
            val reviewPrompt = ReviewPrompt(this)
            reviewPrompt.show()
        }
        val spinner :Spinner = findViewById(R.id.spinner)
        // A new listener is assigned on each start, and every selection goes to LotteryHelper
        // together with defaultSelection.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, defaultSelection, this@IllinoisPick4.activity)
            }
            override fun onNothingSelected(parent: AdapterView<*>?) { }
        }
    }

    override fun onDestroy() {
        // Frees the player created in onCreate before the base class tears the activity down.
        mediaPlayer.release()
        super.onDestroy()
    }

    private fun addTokens(amount: Int) {
        val editor = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).edit()
        // A balance of 3 plus a 25-token purchase shows and stores 28.
        tokenCount += amount
        tokenText.text = getString(R.string.token_string).format(tokenCount)
        editor.putInt("INT_KEY", tokenCount)
        editor.apply()
    }

    companion object {
        // Indices
        const val emptyIndex = 0
    }

    fun shareAppLink(view: View) {
        val shareIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.app_name)
            )

            val playLink = StringBuilder().apply {
                append("\n")
                append(getString(R.string.share_message))
                append("\n\n")
                append("https://play.google.com/store/apps/details?id=")
                append(packageName)
            }.toString()

            // trimIndent drops the blank first line made by the leading newline, so the text
            // begins with the share message and ends with the store address that carries
            // packageName.
            val playLinkText = playLink.trimIndent()

            putExtra(Intent.EXTRA_TEXT, playLinkText)
        }
        // These fifteen package names go to ShareChooserFactory along with the intent and the
        // chooser title.
        val packages = listOf(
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
                packages
            )
        )
    }

    /**
     * Dismissed and failed-to-show both disable the reward button and load a new ad; shown clears
     * rewardedAd, because a loaded RewardedAd is shown once.
     */
    class IllinoisPick4Listener(private val activity: IllinoisPick4) : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            // The button stays disabled from here until onAdLoaded enables it for the replacement
            // ad.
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
