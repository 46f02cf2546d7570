/* Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here): only the members this app calls. */
package com.qonversion.android.sdk;

public final class QonversionError {
    private final String description;

    public QonversionError(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
