package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Dismissal and a failed show both turn off the reward button and request a fresh rewarded ad;
 * showing sets the activity's rewardedAd to null.
 */
public final class MinnesotaDaily3Listener extends FullScreenContentCallback {
    public final MinnesotaDaily3 activity;


    public MinnesotaDaily3Listener(MinnesotaDaily3 minnesotaDaily3) {
        this.activity = minnesotaDaily3;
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
        this.activity.rewardedAd = null;
    }
}
