/*
 * Credits a finished Qonversion purchase to the lottery screen. On success, the pack index picks
 * the 10-token or 25-token pack, shows a matching toast and adds the tokens through
 * ArizonaThePick.addTokens. On error, only the error description is shown and no tokens are added.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

/**
 * The shown caller, startPurchase, passes the same activity as both activity and pick.
 */
class ArizonaThePickPurchaseCallback(
        private val index: Int,

        private val activity: ArizonaThePick,
        private val pick: ArizonaThePick
) : QonversionPermissionsCallback {
        override fun onSuccess(permissions: Map<String, QPermission>) {
                // Index 0 and 1 come from the two buy buttons; any other index credits nothing.
                if (index == 0) {
                        Toast.makeText(activity, pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
                        ArizonaThePick.addTokens(pick, 10)
                }
                if (index == 1) {
                        Toast.makeText(activity, pick.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
                        ArizonaThePick.addTokens(pick, 25)
                }
        }
        override fun onError(error: QonversionError) {
                Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
        }
}
