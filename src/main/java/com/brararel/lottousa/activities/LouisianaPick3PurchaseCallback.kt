/*
 * Reports the outcome of a token purchase on the three-ball screen. An error's description appears
 * in a toast. A success shows a confirmation and credits tokens with LouisianaPick3.addTokens, 10
 * for index 0 and 25 for index 1.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class LouisianaPick3PurchaseCallback(
    private val index: Int,
    private val activity: LouisianaPick3,
    private val pick: LouisianaPick3
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }

    /**
     * Any other index matches neither check, so no toast appears and no tokens are added; the
     * permissions map is not read.
     */
    override fun onSuccess(permissions: Map<String, QPermission>) {
        if (index == 0) {
            Toast.makeText(
                activity,
                pick.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            LouisianaPick3.addTokens(pick, 10)
        }
        if (index == 1) {
            Toast.makeText(
                activity,
                pick.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            LouisianaPick3.addTokens(pick, 25)
        }
    }
}
