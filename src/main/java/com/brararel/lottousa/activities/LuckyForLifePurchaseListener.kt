/*
 * Handles the result of a Qonversion purchase started from SouthCarolinaLuckyForLife. On success
 * it shows a toast and credits tokens through the activity's addTokens. Index 0 credits 10 tokens
 * and index 1 credits 25. On error it shows the error's description.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class LuckyForLifePurchaseListener(
        private val productIndex: Int,
        private val context: SouthCarolinaLuckyForLife,
        private val activity: SouthCarolinaLuckyForLife
    ) : QonversionPermissionsCallback {

    override fun onSuccess(permissions: Map<String, QPermission>) {
        // Any productIndex other than 0 or 1 matches neither branch, so a successful purchase then
        // shows no toast and credits no tokens.
        if (productIndex == 0) {
            Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
            SouthCarolinaLuckyForLife.addTokens(activity, 10)
        }
        if (productIndex == 1) {
            Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
            SouthCarolinaLuckyForLife.addTokens(activity, 25)
        }
    }

    override fun onError(error: QonversionError) {
        Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
    }
}
