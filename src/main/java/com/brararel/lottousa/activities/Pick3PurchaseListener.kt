/*
 * Receives the outcome of a Qonversion purchase made from SouthCarolinaPick3. Success shows a
 * toast and credits 10 tokens for index 0 or 25 tokens for index 1 through the activity's
 * addTokens. Failure shows the error description.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class Pick3PurchaseListener(
        private val productIndex: Int,
        private val context: SouthCarolinaPick3,
        private val activity: SouthCarolinaPick3
    ) : QonversionPermissionsCallback {

    override fun onSuccess(permissions: Map<String, QPermission>) {
        // The two checks are independent. An index outside 0 and 1 succeeds with no toast and adds
        // no tokens.
        if (productIndex == 0) {
            Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
            SouthCarolinaPick3.addTokens(activity, 10)
        }
        if (productIndex == 1) {
            Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
            SouthCarolinaPick3.addTokens(activity, 25)
        }
    }

    override fun onError(error: QonversionError) {
        Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
    }
}
