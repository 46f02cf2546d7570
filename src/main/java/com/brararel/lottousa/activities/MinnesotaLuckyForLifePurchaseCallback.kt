/*
 * Credits a bought token pack to a MinnesotaLuckyForLife screen once Qonversion reports the
 * purchase: index 0 toasts the 10-token message and adds 10, index 1 toasts the 25-token message
 * and adds 25, and a failure only toasts the error description.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class MinnesotaLuckyForLifePurchaseCallback(
    private val productIndex: Int,
    private val activity: MinnesotaLuckyForLife,
    private val owner: MinnesotaLuckyForLife
) : QonversionPermissionsCallback {

    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }

    override fun onSuccess(permissions: Map<String, QPermission>) {
        // Only 0 and 1 are handled; any other index succeeds with no toast and no tokens.
        if (productIndex == 0) {
            val message: String = owner.getResources().getString(R.string.bought_10_tokens)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            owner.addTokens(10)
        }
        if (productIndex == 1) {
            val message: String = owner.getResources().getString(R.string.bought_25_tokens)
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            owner.addTokens(25)
        }
    }
}
