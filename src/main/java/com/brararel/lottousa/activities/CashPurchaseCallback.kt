/*
 * Handles the result of a Qonversion purchase started by MississippiCash3. An error's description
 * is shown as a long toast. On success, the item position picks the message and the token grant,
 * which goes through MississippiCash3.addTokens so the balance on screen and in preferences both
 * change.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class CashPurchaseCallback(
    private val itemPosition: Int,
    private val activity: MississippiCash3,
    private val owner: MississippiCash3
) :
    QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }

    /**
     * Position 0 grants 10 tokens and position 1 grants 25. Any other position shows nothing and
     * adds nothing. The permissions map is not read.
     */
    override fun onSuccess(permissions: Map<String, QPermission>) {
        if (itemPosition == 0) {
            Toast.makeText(
                activity,
                owner.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            )
                .show()
            MississippiCash3.addTokens(owner, 10)
        }
        if (itemPosition == 1) {
            Toast.makeText(
                activity,
                owner.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            )
                .show()
            MississippiCash3.addTokens(owner, 25)
        }

    }

}
