/*
 * Handles the result of a token purchase started by MissouriLuckyForLife. On success, option 0
 * adds 10 tokens and option 1 adds 25, each with a toast, and any other option does nothing; on
 * error it shows the error description. purchaseTokens passes the same activity as both activity,
 * the toast context, and life, used for resources and addTokens.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

class MissouriLuckyForLifePurchaseCallback(private val option: Int, val activity: MissouriLuckyForLife, val life: MissouriLuckyForLife) : QonversionPermissionsCallback {
    override fun onSuccess(permissions: Map<String, QPermission>) {
        // Successfully retrieved permissions!
        if (option == 0) {
            Toast.makeText(
                activity,
                life.resources.getString(R.string.bought_10_tokens), Toast.LENGTH_LONG
            ).show()
            MissouriLuckyForLife.addTokens(life, 10)
        }
        if (option == 1) {
            Toast.makeText(
                activity,
                life.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            MissouriLuckyForLife.addTokens(life, 25)
        }
    }

    override fun onError(error: QonversionError) {
        // An error occurred!
        Toast.makeText(activity, error.description, Toast.LENGTH_LONG).show()
    }
}
