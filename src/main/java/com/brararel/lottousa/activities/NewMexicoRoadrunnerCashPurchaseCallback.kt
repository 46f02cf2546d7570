/*
 * Handles the result of a purchase started by NewMexicoRoadrunnerCash.purchaseTokens: an error is
 * shown as a toast, and a success shows a toast and credits tokens through
 * NewMexicoRoadrunnerCash.addTokens.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

internal class NewMexicoRoadrunnerCashPurchaseCallback(
    private val index: Int,
    private val toastContext: NewMexicoRoadrunnerCash,
    private val activity: NewMexicoRoadrunnerCash
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        // Only the error description is shown; the balance is unchanged.
        Toast.makeText(toastContext, error.description, Toast.LENGTH_LONG).show()
    }

    override fun onSuccess(permissions: MutableMap<String, QPermission>) {
        // Index 0 adds 10 tokens and index 1 adds 25; any other index succeeds with no toast and
        // no change.
        if (index == 0) {
            Toast.makeText(
                toastContext,
                activity.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            // Example: a balance of 4 becomes 14 and is written under INT_KEY.
            NewMexicoRoadrunnerCash.addTokens(activity, 10)
        }
        if (index == 1) {
            Toast.makeText(
                toastContext,
                activity.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            NewMexicoRoadrunnerCash.addTokens(activity, 25)
        }
    }
}
