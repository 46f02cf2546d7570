/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this app calls. */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
