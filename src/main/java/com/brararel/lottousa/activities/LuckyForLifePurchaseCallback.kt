/*
 * Handles the result of a Qonversion purchase started by DelawareLuckyForLife. An error is shown
 * as a long toast. On success, productIndex 0 credits 10 tokens and productIndex 1 credits 25
 * through DelawareLuckyForLife.addTokens, each with a matching toast.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class LuckyForLifePurchaseCallback(
    private val productIndex: Int,
    private val context: DelawareLuckyForLife,
    private val activity: DelawareLuckyForLife
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
    }

    /**
     * The permissions map is not read, and any other productIndex matches neither branch, so that
     * success neither toasts nor adds tokens.
     */
    override fun onSuccess(permissions: Map<String, QPermission>) {

        if (productIndex == 0)
        {
            Toast.makeText(context, activity.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()

            DelawareLuckyForLife.addTokens(activity, 10)
        }
        if (productIndex == 1)
        {
            Toast.makeText(context, activity.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()

            DelawareLuckyForLife.addTokens(activity, 25)
        }
    }
}
