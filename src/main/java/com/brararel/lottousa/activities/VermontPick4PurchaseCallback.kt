/*
 * Handles the outcome of a token purchase. On success it shows a toast and credits VermontPick4
 * through addTokens: 10 tokens for product index 0, 25 for index 1. On error it shows the SDK's
 * error description.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

/**
 * activity is the toast context and pick4 is the screen credited. VermontPick4 passes itself for
 * both.
 */
class VermontPick4PurchaseCallback(
    private val productIndex: Int,
    private val activity: VermontPick4,
    private val pick4: VermontPick4
) : QonversionPermissionsCallback {
    /**
     * The two indices are checked independently, and any other index shows nothing and credits
     * nothing.
     */
    override fun onSuccess(permissions: Map<String, QPermission>) {
        if (productIndex == 0) {
            Toast.makeText(
                activity,
                pick4.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            VermontPick4.addTokens(pick4, 10)
        }
        if (productIndex == 1) {
            Toast.makeText(
                activity,
                pick4.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            VermontPick4.addTokens(pick4, 25)
        }
    }

    /**
     * Only informs the user, and the balance is unchanged.
     */
    override fun onError(error: QonversionError) {
        Toast.makeText(
            activity,
            error.description,
            Toast.LENGTH_LONG
        ).show()
    }

}
