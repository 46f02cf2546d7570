/*
 * Handles the result of a token purchase started from RhodeIslandLuckyForLife. On success it
 * credits the token pack chosen by offeringIndex and shows a toast; on error it shows the error
 * text. The activity's purchaseTokens creates it with the index the buy buttons pass, and passes
 * itself as both activity arguments.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class LuckyTokenPurchaseCallback(
    private val offeringIndex: Int, private val activity: RhodeIslandLuckyForLife,
    private val luckyActivity: RhodeIslandLuckyForLife
) : QonversionPermissionsCallback {
    override fun onSuccess(permissions: Map<String, QPermission>) {
        // Index 0 credits 10 tokens and index 1 credits 25. Any other index shows nothing and
        // credits nothing, and the permissions map is never read.
        if (offeringIndex == 0) {
            Toast.makeText(
                activity,
                luckyActivity.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            )
                .show()
            RhodeIslandLuckyForLife.addTokens(luckyActivity, 10)
        }
        if (offeringIndex == 1) {
            Toast.makeText(
                activity,
                luckyActivity.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            )
                .show()
            RhodeIslandLuckyForLife.addTokens(luckyActivity, 25)
        }
    }

    override fun onError(error: QonversionError) {
        // The description comes straight from the Qonversion error, so no tokens change on this
        // path.
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }
}
