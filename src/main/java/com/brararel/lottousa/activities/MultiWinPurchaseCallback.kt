/*
 * Handles the outcome of a Qonversion purchase started by DelawareMultiWinLotto. A failure shows
 * the error description as a long toast. A success credits 10 tokens for productIndex 0 or 25 for
 * productIndex 1 through DelawareMultiWinLotto.addTokens, with a toast for each.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class MultiWinPurchaseCallback(
    private val productIndex: Int,
    private val context: DelawareMultiWinLotto,
    private val activity: DelawareMultiWinLotto
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
    }

    /**
     * Only productIndex decides the credit, since the permissions map is ignored; indexes other
     * than 0 and 1 produce no toast and no tokens.
     */
    override fun onSuccess(permissions: Map<String, QPermission>) {

        if (productIndex == 0)
        {
            Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()

            DelawareMultiWinLotto.addTokens(activity, 10)
        }
        if (productIndex == 1)
        {
            Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()

            DelawareMultiWinLotto.addTokens(activity, 25)
        }
    }
}
