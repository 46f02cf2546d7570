/*
 * Receives the outcome of a Pick 3 token purchase. Success with option 0 shows a toast and adds 10
 * tokens, option 1 shows a toast and adds 25, and other options add nothing. An error only shows
 * its description. The caller passes the same MissouriPick3 as activity, used as the toast
 * context, and as pick, which supplies resources and receives the tokens.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class MissouriPick3PurchaseCallback(private val option: Int, val activity: MissouriPick3, val pick: MissouriPick3) : QonversionPermissionsCallback {
    override fun onSuccess(permissions: Map<String, QPermission>) {
        // Successfully retrieved permissions!
        if (option == 0) {
            Toast.makeText(
                activity,
                pick.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG
            ).show()
            MissouriPick3.addTokens(pick, 10)
        }
        if (option == 1) {
            Toast.makeText(
                activity,
                pick.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            MissouriPick3.addTokens(pick, 25)
        }
    }

    override fun onError(error: QonversionError) {
        // An error occurred!
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }
}
