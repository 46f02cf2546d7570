/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this app calls. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    private MobileAds() {
    }

    /**
     * A no-op here; the SDK starts its initialization.
     */
    public static void initialize(Context context) {
    }
}
