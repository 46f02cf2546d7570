/*
 * Handles the result of a token-pack purchase for the Cash 5 screen. On success it shows a long
 * toast and credits the pack through the screen's addTokens extension, which also updates the
 * label and saves the balance: index 0 gives 10 tokens, index 1 gives 25, and any other index
 * gives nothing. On failure it only shows the error description.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import com.brararel.lottousa.activities.VirginiaCash5.LotteryLottoGame.addTokens

/**
 * Grants the purchased token pack once the purchase succeeds.
 */
class Cash5PurchaseCallback(private val productIndex: Int, private val activity : VirginiaCash5,
                            private val owner : VirginiaCash5
) : QonversionPermissionsCallback {
    /**
     * The two checks are separate, but productIndex is fixed at construction, so at most one of
     * them runs.
     */
    override fun onSuccess(permissions: MutableMap<String, QPermission>) {
        if (productIndex == 0) {
            Toast.makeText(
                activity, owner.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            owner.addTokens(10)
        }
        if (productIndex == 1) {
            Toast.makeText(
                activity, owner.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            owner.addTokens(25)
        }
    }

    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }

}
