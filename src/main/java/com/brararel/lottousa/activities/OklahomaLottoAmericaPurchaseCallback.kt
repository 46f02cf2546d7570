/*
 * Turns the result of the purchase started by OklahomaLottoAmerica.purchaseTokens into a balance
 * change. A failure shows the error description in a long toast. A success shows bought_10_tokens
 * and adds 10 for productIndex 0, or shows bought_25_tokens and adds 25 for productIndex 1,
 * through OklahomaLottoAmerica.addTokens. Other indexes change nothing, and the permissions map is
 * ignored.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class OklahomaLottoAmericaPurchaseCallback(
    private val productIndex: Int,
    private val activity: OklahomaLottoAmerica,
    private val lottoAmerica: OklahomaLottoAmerica
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }
    override fun onSuccess(permissions: MutableMap<String, QPermission>) {
        with(activity) {
            if (productIndex == 0) {
                Toast.makeText(activity, lottoAmerica.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG)
                    .show()
                OklahomaLottoAmerica.addTokens(lottoAmerica, 10)
            }
            if (productIndex == 1) {
                Toast.makeText(activity, lottoAmerica.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG)
                    .show()
                OklahomaLottoAmerica.addTokens(lottoAmerica, 25)
            }
        }
    }
}
