/* Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here): only the members this app calls. */
package com.qonversion.android.sdk.dto.offerings;

public final class QOfferings {
    private final QOffering main;

    public QOfferings(QOffering main) {
        this.main = main;
    }

    public QOffering getMain() {
        return main;
    }
}
