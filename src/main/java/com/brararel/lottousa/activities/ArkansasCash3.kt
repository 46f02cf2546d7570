/*
 * Runs a three-ball draw screen that spends one stored token per play, earns tokens from rewarded
 * ads or in-app purchases, and counts down toward a review prompt. The balance lives both in the
 * tokens field and in the tokenCount preferences under INT_KEY. playButtonPressed, addTokens and
 * onStart each read or write both, so the field, the label and the preference must change
 * together. onCreate must run first, since it binds the lateinit views and requests the first ad.
 * onStart then refreshes the balance, retries a failed ad load and wires the spinner. Ad state
 * moves through loadRewardedAd, its load callback and ArkansasCash3Callback, which together toggle
 * rewardButton and rewardedAd.
 */
package com.brararel.lottousa.activities

import app.animation.AnimatorComposerPick3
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.share.ShareChooserFactory
import app.tokens.ArkansasCash3ProductCallback
import app.tokens.TokenRewardGroupOneTask
import app.ball.BallSet3Sep

class ArkansasCash3 : AppCompatActivity() {

  /**
   * Token balance shown in tokenText. playButtonPressed and addTokens change it and save it to
   * INT_KEY, and onStart reloads it from there.
   */
  @JvmField var tokens = 0
  /**
   * Countdown stored under AD_REVIEW_KEY: each play press lowers it by one, and onStart shows
   * ReviewPrompt once it is below zero.
   */
  private var adReviewCount = 0
  private var rewardedAd: RewardedAd? = null
  /**
   * Set when an ad load fails so that the next onStart requests again; onStart clears it before
   * retrying.
   */
  private var adLoadFailed = false
  lateinit var tokenText: TextView
  lateinit var rewardButton: Button
  private lateinit var mediaPlayer: MediaPlayer
  private lateinit var ball01: TextView
  private lateinit var ball02: TextView
  private lateinit var ball03: TextView
  /**
   * Position of this screen's entry in lotto_choices. It preselects the spinner and is passed to
   * LotteryHelper with every selection.
   */
  private val defaultSelection = 9
  private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
  private val layoutId = R.layout.arkansascash3
  private val self = this@ArkansasCash3

  companion object {
    const val DEFAULT_VALUE=0
    /**
     * Adds purchased tokens to the activity's balance, refreshes its label and saves the total.
     * Example: a balance of 3 plus a 25-token purchase shows and stores 28.
     */
    private fun addTokens(context: ArkansasCash3, tokensToAdd: Int) {
      val tokenPrefs = context.getSharedPreferences("tokenCount", MODE_PRIVATE)
      val editor = tokenPrefs.edit()
      context.tokens += tokensToAdd
      context.tokenText.text = String.format(context.getString(R.string.token_string), context.tokens)
      editor.putInt("INT_KEY", context.tokens)
      editor.apply()
    }
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(layoutId)
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    rewardButton = findViewById(R.id.rewardButton)

    mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

    ball01 = findViewById(R.id.Ball01)
    ball02 = findViewById(R.id.Ball02)
    ball03 = findViewById(R.id.Ball03)

    MobileAds.initialize(this)
    loadRewardedAd()

    val spinner: Spinner = findViewById(R.id.spinner)
    val adapter = ArrayAdapter.createFromResource(
      this, R.array.lotto_choices, R.layout.spinner_list
    )
    adapter.setDropDownViewResource(R.layout.spinner_list)
    spinner.adapter = adapter
    // Preselects this screen's own entry; the selection listener is attached later, in onStart.
    spinner.setSelection(defaultSelection)

    val tokenPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
    tokens = tokenPrefs.getInt("INT_KEY", DEFAULT_VALUE)
    // With no stored value the countdown starts at 11, so the twelfth play press brings it to -1
    // and the next onStart shows the prompt.
    adReviewCount = tokenPrefs.getInt("AD_REVIEW_KEY", 11)

    tokenText = findViewById(R.id.token_text)
    tokenText.text = String.format(getString(R.string.token_string), tokens)
  }

  /**
   * Draws only when at least one token remains: plays the sound, starts the ball animations, then
   * spends one token and saves the balance. With zero tokens it only shows toast_string.
   */
  fun playButtonPressed(view: View) {
    if (tokens > 0) {
      mediaPlayer.start()
      // Base set uses time 50; the copies below differ only in time, rising to 1600.
      val balls = BallSet3Sep(ball01, ball02, ball03, 50)
      // Copies of the ball set with increasing time values
      val balls100 = balls.copy(time = 100)
      val balls150 = balls.copy(time = 150)
      val balls200 = balls.copy(time = 200)
      val balls300 = balls.copy(time = 300)
      val balls400 = balls.copy(time = 400)
      val balls500 = balls.copy(time = 500)
      val balls800 = balls.copy(time = 800)
      val balls1100 = balls.copy(time = 1100)
      val balls1600 = balls.copy(time = 1600)
      // The ten sets are handed over in ascending time order, five per call.
      AnimatorComposerPick3.animate(balls, balls100, balls150, balls200, balls300)
      AnimatorComposerPick3.animate(balls400, balls500, balls800, balls1100, balls1600)

      val tokenPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
      val editor = tokenPrefs.edit()
      tokens--
      tokenText.text = String.format(getString(R.string.token_string), tokens)
      editor.putInt("INT_KEY", tokens)
      editor.apply()
    } else {
      Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
    }
    // Runs on every press, with or without a token, so presses on an empty balance also move the
    // review countdown.
    val tokenPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
    val editor = tokenPrefs.edit()
    adReviewCount -= 1
    editor.putInt("AD_REVIEW_KEY", adReviewCount)
    editor.apply()
  }

  fun rewardButtonPressed(view: View) {
    // A loaded ad is shown with a TokenRewardGroupOneTask as its reward listener. With no ad, the
    // press only starts a new load.
    if (rewardedAd != null) {
      rewardedAd?.show(this, TokenRewardGroupOneTask(this, 0))
    } else {
      loadRewardedAd()
    }
  }

  /**
   * Requests one rewarded ad. The callback stores it, enables rewardButton and attaches the
   * full-screen callback on success, or disables the button and flags a retry on failure.
   */
  private fun loadRewardedAd() {
    val builder = AdRequest.Builder()
    RewardedAd.load(this, adUnitId, builder.build(),
      object : RewardedAdLoadCallback() {
        // Retries on the next start of the screen. The button stays disabled until
        // a load succeeds.
        override fun onAdFailedToLoad(adError: LoadAdError) {
          rewardedAd = null
          rewardButton.isEnabled = false
          adLoadFailed = true
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
          // The parameter shadows the field, so the field is set through the qualified this.
          this@ArkansasCash3.rewardedAd = rewardedAd
          rewardButton.isEnabled = true
          this@ArkansasCash3.rewardedAd?.setFullScreenContentCallback(ArkansasCash3Callback(this@ArkansasCash3))
        }
      })
  }

  /**
   * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
   * button and load the next ad; shown clears rewardedAd.
   */
  class ArkansasCash3Callback(private val activity: ArkansasCash3) : FullScreenContentCallback() {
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


  fun buyTokens(index: Int) {
    // Mutable holder, starting as an empty string, that is handed to ArkansasCash3ProductCallback
    // together with index.
    val sku = Ref.ObjectRef<String?>()
    sku.element = ""

    Qonversion.offerings(ArkansasCash3ProductCallback(sku, index, this))

    // Purchases whatever product id sku holds at this point; PurchaseCallback keeps index to
    // decide how many tokens to grant.
    Qonversion.purchase(this, sku.element!!, PurchaseCallback(index=index,cash=this,cash1 = this))
  }


  fun btnBuyClicked10(view: View) {
    this.buyTokens(index=0)
  }
  fun btnBuyClicked25(view: View) {
    this.buyTokens(index=1)
  }

  override fun onStart() {
    super.onStart()
    // Reloads the balance every time the screen starts, falling back to the in-memory value if the
    // preference is absent.
    tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
    tokenText.text = String.format(getString(R.string.token_string), tokens)
    if (adLoadFailed) {
      adLoadFailed = false
      loadRewardedAd()
    }
    // adReviewCount is only lowered after onCreate loads it, so once it is below zero every later
    // start of this activity shows the prompt.
    if (adReviewCount < 0) {
      ReviewPrompt(this).show()
    }

    val spinner: Spinner = findViewById(R.id.spinner)
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
      ) {
        // Passes the picked position, this screen's own position and the activity to
        // LotteryHelper.
        LotteryHelper.launchLotteryActivity(position, defaultSelection, self)
      }

      override fun onNothingSelected(parent: AdapterView<*>?) {
      }

    }
  }

  override fun onDestroy() {
    mediaPlayer.release()
    super.onDestroy()
  }



  fun shareAppLink(view: View) {
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
      type = "text/plain"
      putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
      putExtra(
        Intent.EXTRA_TEXT,
        """
${getString(R.string.share_message)}

https://play.google.com/store/apps/details?id=$packageName""".trimIndent()
      )

    }

    // Package names passed to ShareChooserFactory as ignoreApps.
    val ignoreApps = listOf(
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
        ignoreApps
      )
    )
  }
  /**
   * Purchase result handler. cash and cash1 are both the buying activity: one serves as the toast
   * context, the other as the target of addTokens.
   */
  class PurchaseCallback(private val index: Int, private val cash: ArkansasCash3, private val cash1: ArkansasCash3) : QonversionPermissionsCallback {
    override fun onSuccess(permissions: Map<String, QPermission>) {
      // Index 0 grants 10 tokens and index 1 grants 25; any other index grants nothing.
      if (index == 0) {
        Toast.makeText(cash, cash1.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
        addTokens(cash1, 10)
      }
      if (index == 1) {
        Toast.makeText(cash, cash1.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
        addTokens(cash1, 25)
      }
    }

    override fun onError(error: QonversionError) {
      Toast.makeText(cash, error.description, Toast.LENGTH_LONG).show()
    }

  }

}
