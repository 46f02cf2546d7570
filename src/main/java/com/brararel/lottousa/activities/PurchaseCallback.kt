/*
 * Grants tokens after a Qonversion purchase. Success adds 10 tokens for product index 0 or 25 for
 * index 1 to the game activity, with a matching toast, while errors show the error description.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class PurchaseCallback(val productIndex: Int, val activity: MichiganKeno, val game: MichiganKeno): QonversionPermissionsCallback {
    override fun onError(error: QonversionError) {
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }

    override fun onSuccess(permissions: Map<String, QPermission>) {
        if (productIndex == 0) {
            Toast.makeText(activity, game.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG).show()
            MichiganKeno.addTokens(game, 10)
        }
        // Any other index grants nothing and shows no toast.
        if (productIndex == 1) {
            Toast.makeText(activity, game.resources.getString(R.string.bought_25_tokens), Toast.LENGTH_LONG).show()
            MichiganKeno.addTokens(game, 25)
        }
    }
}
