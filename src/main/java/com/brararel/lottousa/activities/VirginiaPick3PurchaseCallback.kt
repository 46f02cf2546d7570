/*
 * Reports the result of a VirginiaPick3 token purchase to the user and credits the pack. The
 * credit goes through the addTokens extension imported from VirginiaPick3.LotteryLottoGame, so
 * owner.addTokens resolves to it with owner as its receiver, while the toasts use activity as
 * their context.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R
import com.brararel.lottousa.activities.VirginiaPick3.LotteryLottoGame.addTokens

/**
 * Grants the purchased token pack once the purchase succeeds.
 */
class VirginiaPick3PurchaseCallback(private val productIndex: Int, private val activity : VirginiaPick3,
                            private val owner : VirginiaPick3
) : QonversionPermissionsCallback {
    /**
     * Index 0 credits 10 tokens and index 1 credits 25. Other indices grant nothing, and the
     * permissions map is ignored.
     */
    override fun onSuccess(permissions: MutableMap<String, QPermission>) {
        if (productIndex == 0) {
            Toast.makeText(
                activity, owner.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            // The amount here must agree with the bought_10_tokens text above; nothing ties the
            // two together but this branch.
            owner.addTokens(10)
        }
        if (productIndex == 1) {
            Toast.makeText(
                activity, owner.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            // Same pairing for the 25-token pack.
            owner.addTokens(25)
        }
    }

    /**
     * Only reports the error; no tokens are added.
     */
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }

}
