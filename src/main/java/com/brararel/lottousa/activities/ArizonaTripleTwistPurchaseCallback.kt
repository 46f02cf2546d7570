/*
 * Credits a finished Qonversion purchase to the triple twist screen. On success, the pack index
 * selects 10 or 25 tokens, shows a matching toast and adds the tokens through
 * ArizonaTripleTwist.addTokens. On error, only the error description is shown as a long toast and
 * no tokens are added.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

/**
 * startPurchase passes the same activity as both activity and twist.
 */
class ArizonaTripleTwistPurchaseCallback(
    private val index: Int,

    private val activity: ArizonaTripleTwist,
    private val twist: ArizonaTripleTwist
) : QonversionPermissionsCallback {
    override fun onSuccess(permissions: Map<String, QPermission>) {
        // Index 0 and 1 match the two buy buttons; any other index adds no tokens and shows no
        // toast.
        if (index == 0) {
            Toast.makeText(
                activity,
                twist.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            ArizonaTripleTwist.addTokens(twist, 10)
        }
        if (index == 1) {
            Toast.makeText(
                activity,
                twist.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            ArizonaTripleTwist.addTokens(twist, 25)
        }
    }

    /**
     * A failed purchase leaves the balance and the stored INT_KEY value unchanged.
     */
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }
}
