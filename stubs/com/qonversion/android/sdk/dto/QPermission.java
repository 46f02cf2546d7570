/* Stand-in for the Qonversion billing SDK (a billing service, not rebuilt here): only the members this app calls. */
package com.qonversion.android.sdk.dto;

public final class QPermission {
}
