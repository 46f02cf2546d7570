/*
 * Runs a four-ball draw screen where each play costs one saved token, and tokens come from
 * rewarded ads or in-app purchases. The balance is kept both in the tokens field and in the
 * tokenCount preferences under INT_KEY. playButtonPressed, addTokens and onStart keep the field,
 * the tokenText label and the preference in step. onCreate binds the lateinit views and starts the
 * first ad load, so it has to precede everything else. onStart then reloads the balance, retries a
 * failed ad load, checks the review countdown and wires the spinner. loadRewardedAd, its load
 * callback and ArkansasCash4Callback share rewardedAd and rewardButton to track whether an ad is
 * ready.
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
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.lottery.util.LotteryHelper
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.animation.AnimationRunner
import app.review.ReviewPrompt
import kotlin.jvm.internal.Ref
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import app.share.ShareChooserFactory
import app.tokens.ArkansasProductIdCallback
import app.tokens.TokenGrantTaskA
import app.ball.BallSet4

class ArkansasCash4 : AppCompatActivity() {

  /**
   * Current token balance. Every change is written to INT_KEY, and onStart replaces it with the
   * stored value.
   */
  @JvmField var tokens = 0
  /**
   * Review countdown stored under AD_REVIEW_KEY; each play press subtracts one, and a value below
   * zero makes onStart show ReviewPrompt.
   */
  private var adReviewCount = 0
  private var rewardedAd: RewardedAd? = null
  /**
   * Marks a failed ad load; the next onStart clears it and loads again.
   */
  private var adLoadFailed = false
  lateinit var tokenText: TextView
  lateinit var rewardButton: Button
  private lateinit var mediaPlayer: MediaPlayer
  private lateinit var ball01: TextView
  private lateinit var ball02: TextView
  private lateinit var ball03: TextView
  private lateinit var ball04: TextView
  /**
   * Index of this screen in lotto_choices. It is used as the spinner's initial selection and is
   * passed to LotteryHelper on each selection.
   */
  private val defaultSelection = 8
  private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
  private val layoutId = R.layout.arkansascash4
  private val self = this@ArkansasCash4

  companion object {
    const val DEFAULT_VALUE=0
    /**
     * Credits purchased tokens to the activity: raises the balance, updates the label and stores
     * the result. Example: 7 tokens plus a 10-token purchase becomes 17.
     */
    private fun addTokens(context: ArkansasCash4, tokensToAdd: Int) {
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
    ball04 = findViewById(R.id.Ball04)

    MobileAds.initialize(this)
    loadRewardedAd()

    val spinner: Spinner = findViewById(R.id.spinner)
    val adapter = ArrayAdapter.createFromResource(
      this, R.array.lotto_choices, R.layout.spinner_list
    )
    adapter.setDropDownViewResource(R.layout.spinner_list)
    spinner.adapter = adapter
    // Selects this screen's own entry before any listener exists; the listener is set in onStart.
    spinner.setSelection(defaultSelection)

    val tokenPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
    tokens = tokenPrefs.getInt("INT_KEY", DEFAULT_VALUE)
    // Without a stored value the countdown begins at 11, so it reaches -1 after twelve play
    // presses and the following onStart shows the prompt.
    adReviewCount = tokenPrefs.getInt("AD_REVIEW_KEY", 11)

    tokenText = findViewById(R.id.token_text)
    tokenText.text = String.format(getString(R.string.token_string), tokens)
  }

  /**
   * With a positive balance it plays the sound, runs the four-ball animations, then spends one
   * token and persists it. Otherwise it only shows toast_string.
   */
  fun playButtonPressed(view: View) {
    if (tokens > 0) {
      mediaPlayer.start()
      // Base set uses time 50; each copy below changes only time, up to 1600.
      val balls = BallSet4(ball01, ball02, ball03, ball04, 50)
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
      // The sets go to AnimationRunner in ascending time order, five per call.
      AnimationRunner.animate(balls, balls100, balls150, balls200, balls300)
      AnimationRunner.animate(balls400, balls500, balls800, balls1100, balls1600)

      val tokenPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
      val editor = tokenPrefs.edit()
      tokens--
      tokenText.text = String.format(getString(R.string.token_string), tokens)
      editor.putInt("INT_KEY", tokens)
      editor.apply()
    } else {
      Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
    }
    // This step runs even when no token was spent, so every press counts toward the review prompt.
    val tokenPrefs = getSharedPreferences("tokenCount", MODE_PRIVATE)
    val editor = tokenPrefs.edit()
    adReviewCount -= 1
    editor.putInt("AD_REVIEW_KEY", adReviewCount)
    editor.apply()
  }

  fun rewardButtonPressed(view: View) {
    // Shows the loaded ad with a TokenGrantTaskA as reward listener. Without an ad, pressing only
    // requests a new one.
    if (rewardedAd != null) {
      rewardedAd?.show(this, TokenGrantTaskA(this, 0))
    } else {
      loadRewardedAd()
    }
  }

  /**
   * Starts loading a single rewarded ad. Success stores it, enables rewardButton and attaches
   * ArkansasCash4Callback; failure clears the field, disables the button and sets adLoadFailed.
   */
  private fun loadRewardedAd() {
    val builder = AdRequest.Builder()
    RewardedAd.load(this, adUnitId, builder.build(),
      object : RewardedAdLoadCallback() {
        // Requests again on the next start of the screen, and keeps the button disabled
        // until a load succeeds.
        override fun onAdFailedToLoad(adError: LoadAdError) {
          rewardedAd = null
          rewardButton.isEnabled = false
          adLoadFailed = true
        }

        override fun onAdLoaded(rewardedAd: RewardedAd) {
          // The callback parameter hides the field of the same name, hence the qualified this.
          this@ArkansasCash4.rewardedAd = rewardedAd
          rewardButton.isEnabled = true
          this@ArkansasCash4.rewardedAd?.setFullScreenContentCallback(ArkansasCash4Callback(this@ArkansasCash4))
        }
      })
  }

  /**
   * Full-screen callback of each loaded ad: dismissed and failed-to-show disable the reward
   * button and load the next ad; shown clears rewardedAd.
   */
  class ArkansasCash4Callback(private val activity: ArkansasCash4) : FullScreenContentCallback() {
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
    // Holder for the product id, set to an empty string and given to ArkansasProductIdCallback
    // with index.
    val sku = Ref.ObjectRef<String?>()
    sku.element = ""

    Qonversion.offerings(ArkansasProductIdCallback(sku, index, this))

    // Buys using the value sku holds when this line runs; PurchaseCallback receives index to pick
    // the token amount.
    Qonversion.purchase(this, sku.element!!, PurchaseCallback(index=index,cash=this,cash1 = this))
  }


  /**
   * Layout click handlers: index 0 is the 10-token purchase and index 1 is the 25-token purchase.
   */
  fun btnBuyClicked10(view: View) {
    this.buyTokens(index=0)
  }
  fun btnBuyClicked25(view: View) {
    this.buyTokens(index=1)
  }


  override fun onStart() {
    super.onStart()
    // Rereads the stored balance on each start, using the current field as fallback when no value
    // is saved.
    tokens = getSharedPreferences("tokenCount", MODE_PRIVATE).getInt("INT_KEY", tokens)
    tokenText.text = String.format(getString(R.string.token_string), tokens)
    if (adLoadFailed) {
      adLoadFailed = false
      loadRewardedAd()
    }
    // The field never rises after onCreate, so once negative it triggers the prompt on every later
    // start of this activity.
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
        // Sends the chosen position, this screen's position and the activity to LotteryHelper.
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

    // Package names given to ShareChooserFactory as its ignoreApps argument.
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
   * Handles the purchase result. Both cash and cash1 hold the buying activity, used for the toast
   * and for addTokens respectively.
   */
  class PurchaseCallback(private val index: Int, private val cash: ArkansasCash4, private val cash1: ArkansasCash4) : QonversionPermissionsCallback {
    override fun onSuccess(permissions: Map<String, QPermission>) {
      // Index 0 adds 10 tokens and index 1 adds 25; other indexes add none.
      if (index == 0) {
        Toast.makeText(cash, cash1.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
        addTokens(cash1, 10)
      }
      if (index == 1) {
        Toast.makeText(cash, cash1.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
        addTokens(cash1, 25)
      }
    }

    /**
     * On error only the message is shown and the balance stays as it was.
     */
    override fun onError(error: QonversionError) {
      Toast.makeText(cash, error.description, Toast.LENGTH_LONG).show()
    }
  }

}
