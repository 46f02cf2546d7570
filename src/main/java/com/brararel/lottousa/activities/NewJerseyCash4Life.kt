/*
 * Runs another lottery screen with six ball views, built the same way as the other activity shown:
 * plays spend a token stored under "INT_KEY" in the "tokenCount" preferences, and rewarded ads or
 * Qonversion purchases add tokens. Both activities read and write the same file and keys, so
 * tokens and the review counter are shared between them. onCreate loads views, the ad and the
 * counters, and onStart refreshes the token count and retries a failed load. rewardedAd and
 * rewardButton are public, while adLoadFailed links the load callback to onStart.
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
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import app.ball.SixBallCashSet
import androidx.appcompat.app.AppCompatActivity
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import app.animation.AnimationSequencer
import kotlin.jvm.internal.Ref
import app.review.ReviewPrompt
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import app.share.ShareChooserFactory
import app.tokens.NewJerseyOfferingCallback
import app.tokens.TokenBonusListener
import app.lottery.util.LotteryHelper

class NewJerseyCash4Life : AppCompatActivity() {

    @JvmField var tokenCount = 0
    /**
     * Holds the loaded ad; a null here makes a reward press start a new load.
     */
    @JvmField var rewardedAd : RewardedAd? = null
    private var adLoadFailed = false
    private val rewardAdUnitId = "YOUR_REWARDED_AD_UNIT_ID"
    /**
     * Decrements with each play press; a value below zero makes onStart show the review prompt.
     */
    private var adReviewCounter = 0

    private lateinit var Ball01 : TextView
    private lateinit var Ball02 : TextView
    private lateinit var Ball03 : TextView
    private lateinit var Ball04 : TextView
    private lateinit var Ball05 : TextView
    private lateinit var Ball06 : TextView

    private lateinit var mediaPlayer : MediaPlayer
    lateinit var tokenText : TextView
    lateinit var rewardButton: Button

    /**
     * This screen's position in lotto_choices, used to preselect the spinner and passed to
     * LotteryHelper.
     */
    private  val spinnerPosition = 132
    private  val layoutId = R.layout.newjerseycash4life

    internal val  newjerseycash4life : NewJerseyCash4Life = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(this.layoutId)
        this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        this.rewardButton = findViewById(R.id.rewardButton)
        this.mediaPlayer = MediaPlayer.create(this@NewJerseyCash4Life, R.raw.success_sound)

        this.Ball01 = findViewById(R.id.Ball01)
        this.Ball02 = findViewById(R.id.Ball02)
        this.Ball03 = findViewById(R.id.Ball03)
        this.Ball04 = findViewById(R.id.Ball04)
        this.Ball05 = findViewById(R.id.Ball05)
        this.Ball06 = findViewById(R.id.Ball06)


        MobileAds.initialize(this)
        // The ad load starts before the counters are read; its callback enables the reward button.
        loadRewardedAd()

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
        }
        spinner.setSelection(spinnerPosition)


        val readAdPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        this.tokenCount = readAdPreferences.getInt("INT_KEY", DEFAULT_INDEX) //how many play sessions we have available currently
        // The review counter starts at 11 when nothing is saved, so twelve presses bring it to -1.
        this.adReviewCounter = readAdPreferences.getInt("AD_REVIEW_KEY", 11)

        this.tokenText = findViewById(R.id.token_text)
        this.tokenText.text = getString(R.string.token_string).format(this.tokenCount)
}



fun playButtonPressed(view: View) {



    // An empty balance gives only a toast, and the review counter below still drops.
    if (this.tokenCount > 0)
    {
        this.mediaPlayer.start()

        var ballSet : SixBallCashSet = SixBallCashSet(Ball01, Ball02, Ball03, Ball04, Ball05, Ball06, 50)

        // Ten SixBallCashSet copies with times 50 to 1600 go to AnimationSequencer in two groups
        // of five.
        AnimationSequencer.animate(ballSet, ballSet.copy(time = 100), ballSet.copy(time = 150), ballSet.copy(time = 200), ballSet.copy(time = 300))
        AnimationSequencer.animate(ballSet.copy(time = 400), ballSet.copy(time = 500), ballSet.copy(time = 800), ballSet.copy(time = 1100), ballSet.copy(time = 1600))

        val subTokenPreferences = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
        val subTokenEdit = subTokenPreferences.edit()

        // The lowered count goes to the label and to "INT_KEY" together, so the next onStart reads
        // the same value.
        tokenCount--
        this.tokenText!!.text = getString(R.string.token_string).format(tokenCount)

        subTokenEdit.putInt("INT_KEY", this.tokenCount)
        subTokenEdit.apply()
    }
    else
        Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()

    val subReviewCounter = this.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
    val subReviewEdit = subReviewCounter.edit()

    adReviewCounter--
    subReviewEdit.putInt("AD_REVIEW_KEY", adReviewCounter)

    subReviewEdit.apply()

}

fun rewardButtonPressed(view: View) {
    if (rewardedAd != null) {
        // Shows the held ad with a TokenBonusListener built on this activity; with no ad held, a
        // load is requested instead.
        rewardedAd?.show(this, TokenBonusListener(this, 3))
    } else {
        loadRewardedAd()
    }
}

fun loadRewardedAd() {

    val adRequest : AdRequest = AdRequest.Builder().build()




        RewardedAd.load(
            this, rewardAdUnitId,adRequest,
            object : RewardedAdLoadCallback() {
                // Each failure clears the ad, disables the button and requests again on the
                // next start.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    rewardedAd = null
                    rewardButton.isEnabled = false
                    adLoadFailed = true
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                    rewardButton!!.isEnabled = true

                    // Each newly loaded ad gets a NewJerseyCash4LifeListener bound to this
                    // activity.
                    rewardedAd?.setFullScreenContentCallback(NewJerseyCash4LifeListener(this@NewJerseyCash4Life))
                }
            }
        )
}


    /**
     * Qonversion result handler; activity and life refer to the same screen when built in
     * purchaseTokens.
     */
    internal class PurchaseCallback(
        internal var productIndex: Int,
        private var activity:  NewJerseyCash4Life,
        private var life :  NewJerseyCash4Life
    ) : QonversionPermissionsCallback {


        override fun onError(error: QonversionError) {
            Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            // Index 0 grants 10 tokens and index 1 grants 25; any other index does nothing.
            if (productIndex == DEFAULT_INDEX) {
                Toast.makeText(this.activity, this.life.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                addTokens(this.life, 10)
            }

            if (productIndex == 1) {
                Toast.makeText(this.activity, this.life.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                addTokens(this.life, 25)
            }
        }
    }

        private fun purchaseTokens(productIndex: Int) {
            val tag = Ref.ObjectRef<String>()
            tag.element = ""
            // the product id to purchase is read from tag after requesting the offerings
            Qonversion.offerings(NewJerseyOfferingCallback(tag, productIndex, this))


            // tag.element is read here, directly after the offerings call returns.
            Qonversion.purchase(this, tag.element!!, PurchaseCallback(productIndex, this, this))
        }


        fun btnBuyClicked10(view: View) {
            // DEFAULT_INDEX is 0, the index that PurchaseCallback maps to 10 tokens.
            this.purchaseTokens(NewJerseyCash4Life.DEFAULT_INDEX)
        }

        fun btnBuyClicked25(view: View) {
            this.purchaseTokens(1)
        }

override fun onStart() {
    super.onStart()
    // The stored count wins over the field, and the field is used only when no value is stored.
    tokenCount = getSharedPreferences("tokenCount", Context.MODE_PRIVATE).getInt("INT_KEY", tokenCount)
    tokenText.text = getString(R.string.token_string).format(tokenCount)
    if (adLoadFailed) {
        adLoadFailed = false
        loadRewardedAd()
    }

    // adReviewCounter is not re-read here, so the value from onCreate and later presses decides.
    if (this.adReviewCounter < 0)
        ReviewPrompt(this).show()


    val spinner: Spinner = this.findViewById(R.id.spinner)

    // Set in onStart after onCreate's setSelection, and forwards each pick, this screen's index
    // and the activity to LotteryHelper.
    spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            LotteryHelper.launchLotteryActivity(position, this@NewJerseyCash4Life.spinnerPosition, this@NewJerseyCash4Life.newjerseycash4life)
        }


        override fun onNothingSelected(parent: AdapterView<*>?) {

        }
    }
}

override fun onDestroy() {
    // Frees the MediaPlayer created in onCreate.
    mediaPlayer.release()
    super.onDestroy()
}




fun shareAppLink(view: View) {

val shareIntent = Intent()
shareIntent.action = Intent.ACTION_SEND
shareIntent.type = "text/plain"
shareIntent.putExtra(Intent.EXTRA_SUBJECT, this.resources.getString(R.string.app_name))

    // The message is a blank line, the share_message text, another blank line and the store link
    // built from packageName.
    val shareMessage =
        "\n" + this.resources.getString(R.string.share_message) + "\n\n" + "https://play.google.com/store/apps/details?id=" + this.packageName
    // trimIndent removes the blank first line made by the leading "\n".
    shareIntent.putExtra(
    Intent.EXTRA_TEXT,
    shareMessage.trimIndent()
)


val appsToCheck =
        listOf("com.whatsapp", "com.instagram.android", "com.twitter.android",
                "com.facebook.orca", "com.twitter.android.lite", "com.snapchat.android",
        "com.facebook.lite",
        "com.facebook.katana", "com.facebook.mlite", "com.viber.voip",
        "com.tumblr", "com.skype.raider", "jp.naver.line.android",
        "org.telegram.messenger", "com.google.android.gm"
)

// Builds the chooser from the send intent, a title and the package list.
val selectorIntent = ShareChooserFactory.createChooser(
        this.packageManager,
        shareIntent,
        this.getString(R.string.share_app_button_string),
        appsToCheck
)

this.startActivity(selectorIntent)

}

    companion object {

        const val DEFAULT_INDEX = 0


        /**
         * Adds tokens in memory, on screen and in the preferences; example: 0 plus 10 stores 10
         * under "INT_KEY".
         */
        private fun addTokens(life: NewJerseyCash4Life, tokenAmount: Int) {
            val tokenPreferences = life.getSharedPreferences("tokenCount", Context.MODE_PRIVATE)
            val tokenEdit = tokenPreferences.edit()

            life.tokenCount += tokenAmount
            life.tokenText!!.text = life.getString(R.string.token_string).format(life.tokenCount)

            tokenEdit.putInt("INT_KEY", life.tokenCount)
            tokenEdit.apply()
        }
    }
}
