/*
 * Handles the result of a token purchase started on KansasPick3: an error toasts its description,
 * and success for position 0 or 1 toasts a message and adds 10 or 25 tokens through addTokens.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class Pick3PurchaseCallback (
    private val position: Int,
    private val context: KansasPick3,
    private val activity: KansasPick3): QonversionPermissionsCallback {

override fun onError(error: QonversionError) {
    Toast.makeText( context, error.description, Toast.LENGTH_LONG).show()
}

override fun onSuccess(permissions: Map<String, QPermission>) {
    // Positions other than 0 or 1 add nothing and show nothing.
    if (position == 0) {
        Toast.makeText( context, activity.resources
            .getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
        KansasPick3.addTokens(activity, 10)
    }
    if (position == 1) {
        Toast.makeText( context, activity.resources
            .getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
        KansasPick3.addTokens(activity, 25)
    }
}
}
