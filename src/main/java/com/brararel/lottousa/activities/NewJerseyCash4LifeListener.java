package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Dismissed and failed-to-show both turn off the reward button and request a fresh rewarded ad;
 * shown sets the activity's rewardedAd to null.
 */
public final class NewJerseyCash4LifeListener extends FullScreenContentCallback {
    public final NewJerseyCash4Life activity;


    public NewJerseyCash4LifeListener(NewJerseyCash4Life newJerseyCash4Life) {
        this.activity = newJerseyCash4Life;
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
