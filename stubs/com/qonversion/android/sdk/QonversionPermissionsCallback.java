/* Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here): only the members this app calls. */
package com.qonversion.android.sdk;

import com.qonversion.android.sdk.dto.QPermission;

import java.util.Map;

public interface QonversionPermissionsCallback {
    void onSuccess(Map<String, QPermission> permissions);

    void onError(QonversionError error);
}
