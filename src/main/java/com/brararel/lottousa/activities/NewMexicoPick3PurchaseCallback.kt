/*
 * Reports the result of a NewMexicoPick3 token purchase: on success it toasts the matching message
 * and credits the pack through the screen's addTokens, which keeps and shows the balance.
 */
package com.brararel.lottousa.activities

import android.widget.Toast
import com.qonversion.android.sdk.QonversionError
import com.qonversion.android.sdk.QonversionPermissionsCallback
import com.qonversion.android.sdk.dto.QPermission
import com.brararel.lottousa.R

/**
 * startPurchase passes the same NewMexicoPick3 instance as both context and activity.
 */
class NewMexicoPick3PurchaseCallback(
    private val index: Int,
    private val context: NewMexicoPick3,
    private val activity: NewMexicoPick3,
) : QonversionPermissionsCallback
{
    // Index 0 grants 10 tokens and index 1 grants 25. Any other index shows nothing and grants
    // nothing.
    override fun onSuccess(permissions: Map<String, QPermission>)
    {
        if (index == 0)
        {
            Toast.makeText(
                context,
                activity.resources.getString(R.string.bought_10_tokens),
                Toast.LENGTH_LONG
            ).show()
            // The amount must match the bought_10_tokens message shown just before; nothing ties
            // the two together but this branch.
            activity.addTokens(10)
        }
        if (index == 1)
        {
            Toast.makeText(
                context,
                activity.resources.getString(R.string.bought_25_tokens),
                Toast.LENGTH_LONG
            ).show()
            // Separate ifs rather than else-if; since index is fixed, at most one branch runs.
            activity.addTokens(25)
        }
    }

    override fun onError(error: QonversionError)
    {
        // On error only the description is shown as a toast; the balance is unchanged.
        Toast.makeText(context, error.description, Toast.LENGTH_LONG).show()
    }
}
