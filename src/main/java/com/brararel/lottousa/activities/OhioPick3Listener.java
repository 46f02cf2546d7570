/*
 * Forwards full-screen ad callbacks to one OhioPick3 activity. Dismissal and failure to show
 * disable its reward button and call loadRewardedAd, and showing sets its rewardedAd to null.
 */
package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class OhioPick3Listener extends FullScreenContentCallback {
    public final OhioPick3 activity;


    public OhioPick3Listener(OhioPick3 ohioPick3) {
        this.activity = ohioPick3;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        this.activity.getRewardButton().setEnabled(false);
        this.activity.loadRewardedAd();
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        this.activity.getRewardButton().setEnabled(false);
        this.activity.loadRewardedAd();
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Cleared on show, so the field is already null before the reload that follows dismissal.
        this.activity.rewardedAd = null;
    }
}
