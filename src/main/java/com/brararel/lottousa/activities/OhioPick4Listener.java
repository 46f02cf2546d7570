/*
 * Relays full-screen ad events to a single OhioPick4 activity. A dismissed ad or a failed show
 * disables its reward button and calls loadRewardedAd, and a shown ad clears its rewardedAd.
 */
package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class OhioPick4Listener extends FullScreenContentCallback {
    public final OhioPick4 activity;


    public OhioPick4Listener(OhioPick4 ohioPick4) {
        this.activity = ohioPick4;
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
        // Cleared as soon as the ad is shown, so the field is null before dismissal reloads.
        this.activity.rewardedAd = null;
    }
}
