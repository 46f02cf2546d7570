package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Dismissed and failed-to-show both disable the activity's reward button and request a new
 * rewarded ad; shown clears its rewardedAd.
 */
public final class LouisianaLottoListener extends FullScreenContentCallback {
    public final LouisianaLotto activity;


    public LouisianaLottoListener(LouisianaLotto louisianaLotto) {
        this.activity = louisianaLotto;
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
