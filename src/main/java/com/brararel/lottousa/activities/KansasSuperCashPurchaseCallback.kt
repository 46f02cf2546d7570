/*
 * Reports the result of a token purchase started by KansasSuperCash. An error shows its
 * description in a toast. Success shows a confirmation and credits the activity through addTokens,
 * which also saves the new balance.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

/**
 * purchaseTokens passes the same instance as both context and activity; productIndex must match
 * the button that started the purchase.
 */
class KansasSuperCashPurchaseCallback(private val productIndex:Int, private val context: KansasSuperCash, private val activity: KansasSuperCash) :
    QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
            Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
        }

    override fun onSuccess(permissions: MutableMap<String, QPermission>) {
        // Index 0 adds 10 tokens and index 1 adds 25; any other index leaves the balance
        // unchanged, and the permissions map is not read.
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
