/*
 * Receives the result of the Qonversion purchase started by OklahomaCash5.purchaseTokens. An error
 * only shows its description in a toast. Success shows a message and credits tokens through
 * OklahomaCash5.addTokens: 10 for productIndex 0, 25 for productIndex 1, and nothing for any other
 * index. The permissions map is not read.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class OklahomaCash5PurchaseCallback(
    private val productIndex: Int,
    private val activity: OklahomaCash5,
    private val cash: OklahomaCash5
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }
    override fun onSuccess(permissions: MutableMap<String, QPermission>) {
        with(activity) {
            if (productIndex == 0) {
                Toast.makeText(activity, cash.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                OklahomaCash5.addTokens(cash, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, cash.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                OklahomaCash5.addTokens(cash, 25)
            }
        }
    }
}
