/*
 * Turns the result of a token purchase into feedback on the lottery screen. An error shows its
 * description in a toast. A success shows a confirmation and credits tokens through
 * LouisianaLotto.addTokens, 10 for index 0 and 25 for index 1.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class LouisianaLottoPurchaseCallback(
    private val index: Int,
    private val activity: LouisianaLotto,
    private val lotto: LouisianaLotto
) : QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }

    /**
     * Indexes other than 0 and 1 fall through both checks, so nothing is shown or credited.
     */
    override fun onSuccess(permissions: Map<String, QPermission>) {
        if (index == 0) {
            Toast.makeText(
                activity,
                lotto.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            LouisianaLotto.addTokens(lotto, 10)
        }
        if (index == 1) {
            Toast.makeText(
                activity,
                lotto.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            LouisianaLotto.addTokens(lotto, 25)
        }
    }
}
