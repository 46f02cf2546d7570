/*
 * Handles the outcome of a KentuckyCashBall token purchase: failures toast the error description,
 * and success toasts a confirmation and calls addTokens so the label and stored balance change
 * together.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

/**
 * purchaseTokens passes the same activity as both context and activity, with productIndex taken
 * from the pressed buy button.
 */
class KentuckyCashBallPurchaseCallback(private val productIndex:Int, private val context: KentuckyCashBall, private val activity: KentuckyCashBall) : QonversionPermissionsCallback {
override fun onError(error: QonversionError) {
        Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
    }

override fun onSuccess(permissions: MutableMap<String, QPermission>) {
        // Index 0 credits 10 tokens and index 1 credits 25; other indexes change nothing, and the
        // returned permissions are ignored.
        if (productIndex==0) {
            Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
            activity.addTokens(10)

        }
        if (productIndex==1) {
            Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
            activity.addTokens(25)
        }

    }

}
