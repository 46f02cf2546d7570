/* Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here): only the members this app calls. */
package com.qonversion.android.sdk.dto.products;

public final class QProduct {
    private final String qonversionID;

    public QProduct(String qonversionID) {
        this.qonversionID = qonversionID;
    }

    public String getQonversionID() {
        return qonversionID;
    }
}
