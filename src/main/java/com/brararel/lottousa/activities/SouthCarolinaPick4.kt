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
import app.ball.BallSet4
import app.lottery.util.LotteryHelper
import app.share.ShareChooserFactory
import app.tokens.SouthCarolinaProductLookup
import app.tokens.TokenBonusClickListener2
import com.qonversion.android.sdk.Qonversion
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import kotlin.jvm.internal.Ref

class SouthCarolinaPick4 : e.i_2() {
    private val adUnitId = "ca-app-pub-0000000000000000/0000000000"
    private val Self = this
    private val layoutId = R.layout.southcarolinapick4
    private val initialSpinnerPosition = 186

    private var tokenCount = 0
    private var adReviewCount = 0
    private lateinit var mediaPlayer: MediaPlayer
    private lateinit var rewardButton: Button
    private lateinit var tokenText: TextView
    private var rewardedAd: e3.a_2? = null
    private lateinit var Ball01: TextView
    private lateinit var Ball02: TextView
    private lateinit var Ball03: TextView
    private lateinit var Ball04: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        rewardButton = findViewById(R.id.rewardButton)
        mediaPlayer = MediaPlayer.create(this, R.raw.success_sound)

        Ball01 = findViewById(R.id.Ball01)
        Ball02 = findViewById(R.id.Ball02)
        Ball03 = findViewById(R.id.Ball03)
        Ball04 = findViewById(R.id.Ball04)

        p2.n.a(this)
        loadRewardedAd()

        val spinner: Spinner = findViewById(R.id.spinner)
        val arrayAdapter = ArrayAdapter.createFromResource(this, R.array.lotto_choices, R.layout.spinner_list)
        arrayAdapter.setDropDownViewResource(R.layout.spinner_list)
        spinner.adapter = arrayAdapter
        spinner.setSelection(initialSpinnerPosition)

        val prefs = getSharedPreferences("tokenCount", 0)
        tokenCount = prefs.getInt("INT_KEY", defaultValue)
        adReviewCount = prefs.getInt("AD_REVIEW_KEY", 11)

        tokenText = findViewById(R.id.token_text)
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
    }

    private fun addTokens(addNumber: Int) {
        val sharedPreferences = getSharedPreferences("tokenCount", 0)
        val editor = sharedPreferences.edit()

        tokenCount += addNumber
        tokenText.text = String.format(getString(R.string.token_string), tokenCount)
        editor.putInt("INT_KEY", tokenCount)
        editor.apply()
    }

    fun playButtonPressed(view: View) {
        if (tokenCount > 0) {
            mediaPlayer.start()

            val BallSet4A = BallSet4(Ball01, Ball02, Ball03, Ball04, 50)

            val BallSet4B = BallSet4A.copy(time = 100)
            val BallSet4C = BallSet4A.copy(time = 150)
            val BallSet4D = BallSet4A.copy(time = 200)
            val BallSet4E = BallSet4A.copy(time = 300)
            val BallSet4F = BallSet4A.copy(time = 400)
            val BallSet4G = BallSet4A.copy(time = 500)
            val BallSet4H = BallSet4A.copy(time = 800)
            val BallSet4I = BallSet4A.copy(time = 1100)
            val BallSet4J = BallSet4A.copy(time = 1600)

            BallSet4A.scheduleReveal()
            BallSet4B.scheduleReveal()
            BallSet4C.scheduleReveal()
            BallSet4D.scheduleReveal()
            BallSet4E.scheduleReveal()
            BallSet4F.scheduleReveal()
            BallSet4G.scheduleReveal()
            BallSet4H.scheduleReveal()
            BallSet4I.scheduleReveal()
            BallSet4J.scheduleReveal()

            val sharedPreferences = getSharedPreferences("tokenCount", 0)
            val editor = sharedPreferences.edit()
            tokenCount--
            tokenText.text = String.format(getString(R.string.token_string), tokenCount)
            editor.putInt("INT_KEY", tokenCount)
            editor.apply()
        } else {
            Toast.makeText(this, R.string.toast_string, Toast.LENGTH_LONG).show()
        }
        val sharedPreferences = getSharedPreferences("tokenCount", 0)
        val editor = sharedPreferences.edit()
        adReviewCount--
        editor.putInt("AD_REVIEW_KEY", adReviewCount)
        editor.apply()
    }

    fun rewardButtonPressed(view: View) {
        if (rewardedAd != null) {
            rewardedAd!!.c(this, TokenBonusClickListener2(Self, 4))
        } else {
            loadRewardedAd()
        }
    }

    private fun loadRewardedAd() {
        val adRequest = p2.f_2(p2.f_2.a_2())
        e3.a_2.a(this, adUnitId, adRequest, object : e3.b_2() {
            override fun a(adError: p2.l_2) {
                rewardedAd = null
                rewardButton.isEnabled = false
                loadRewardedAd()
            }

            override fun b(rewardedAd: e3.a_2) {
                this@SouthCarolinaPick4.rewardedAd = rewardedAd
                rewardButton.isEnabled = true
                this@SouthCarolinaPick4.rewardedAd?.b(SouthCarolinaPick4Callback(Self))
            }

        })
    }

    //qonversion code
    fun buyTokens(choice: Int) {
        // filled in by the offerings callback
        val productID = Ref.ObjectRef<String?>()
        productID.element = ""
        Qonversion.offerings(SouthCarolinaProductLookup(productID, choice, Self))
        Qonversion.purchase(this, productID.element!!, SouthCarolinaPurchaseCallback(choice, Self, Self))
    }

    fun btnBuyClicked10(view: View) {
        buyTokens(0)
    }

    fun btnBuyClicked25(view: View) {
        buyTokens(1)
    }

    override fun onStart() {
        super.onStart()

        if (adReviewCount < 0) {
            val reviewPopUp = k2.p_2(this)
            reviewPopUp.c()
        }

        val spinner: Spinner = findViewById(R.id.spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                LotteryHelper.launchLotteryActivity(position, initialSpinnerPosition, Self)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                Unit
            }
        }
    }

    fun shareAppLink(view: View) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "\n${getString(R.string.share_message)}\n\nhttps://play.google.com/store/apps/details?id=$packageName".trimIndent()
        )
        val excludedApps = listOf(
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
        startActivity(ShareChooserFactory.createChooser(packageManager, intent, getString(R.string.share_app_button_string), excludedApps))
    }

    @Suppress("UNUSED_PARAMETER")
    class SouthCarolinaPurchaseCallback(private val choice: Int, private val context: SouthCarolinaPick4, private val Self: SouthCarolinaPick4) :
        QonversionPermissionsCallback {
        override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

        override fun onSuccess(permissions: Map<String, QPermission>) {
            if (choice == 0) {
                Toast.makeText(context, Self.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                Self.addTokens(10)
            }
            if (choice == 1) {
                Toast.makeText(context, Self.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                Self.addTokens(25)
            }
        }
    }

    companion object {
        private const val defaultValue = 0
    }
}
