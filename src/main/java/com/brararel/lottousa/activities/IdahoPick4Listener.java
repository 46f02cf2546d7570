package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Dismissed and failed-to-show both disable the activity's reward button and request a new
 * rewarded ad; shown clears its rewardedAd.
 */
public final class IdahoPick4Listener extends FullScreenContentCallback {
    public final IdahoPick4 activity;


    public IdahoPick4Listener(IdahoPick4 idahoPick4) {
        this.activity = idahoPick4;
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
