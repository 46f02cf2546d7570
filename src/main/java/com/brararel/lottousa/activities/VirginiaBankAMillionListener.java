package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Dismissed and failed-to-show both turn off the reward button and request a fresh rewarded ad;
 * shown sets the activity's rewardedAd to null.
 */
public final class VirginiaBankAMillionListener extends FullScreenContentCallback {
    public final VirginiaBankAMillion activity;


    public VirginiaBankAMillionListener(VirginiaBankAMillion virginiaBankAMillion) {
        this.activity = virginiaBankAMillion;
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
