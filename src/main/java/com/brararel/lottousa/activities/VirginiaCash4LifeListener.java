package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Dismissed and failed-to-show both turn off the reward button and request a fresh rewarded ad;
 * shown sets the activity's rewardedAd to null.
 */
public final class VirginiaCash4LifeListener extends FullScreenContentCallback {
    public final VirginiaCash4Life activity;


    public VirginiaCash4LifeListener(VirginiaCash4Life virginiaCash4Life) {
        this.activity = virginiaCash4Life;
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
