/*
 * Handles the result of a purchase started by NewMexicoPick4.purchaseTokens: an error shows its
 * description in a toast, and a success shows a toast and adds tokens through
 * NewMexicoPick4.addTokens.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

internal class NewMexicoPick4PurchaseCallback(
    private val index: Int,
    private val toastContext: NewMexicoPick4,
    private val activity: NewMexicoPick4
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        // The toast shows the Qonversion error description; the balance is left as it was.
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
            NewMexicoPick4.addTokens(activity, 10)
        }
        if (index == 1) {
            Toast.makeText(
                toastContext,
                activity.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            NewMexicoPick4.addTokens(activity, 25)
        }
    }
}
