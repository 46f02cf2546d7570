/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members this app calls. */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
