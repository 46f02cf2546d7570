/* Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here): only the members this app calls. */
package com.qonversion.android.sdk;

import com.qonversion.android.sdk.dto.offerings.QOfferings;

public interface QonversionOfferingsCallback {
    void onSuccess(QOfferings offerings);

    void onError(QonversionError error);
}
