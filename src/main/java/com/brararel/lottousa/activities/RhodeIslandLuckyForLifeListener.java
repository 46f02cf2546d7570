/*
 * Passes full-screen ad callbacks to one RhodeIslandLuckyForLife activity. After dismissal or a
 * failed show, its reward button is disabled and loadRewardedAd is called, and when the ad is
 * shown, its rewardedAd is set to null.
 */
package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class RhodeIslandLuckyForLifeListener extends FullScreenContentCallback {
    public final RhodeIslandLuckyForLife activity;


    public RhodeIslandLuckyForLifeListener(RhodeIslandLuckyForLife rhodeIslandLuckyForLife) {
        this.activity = rhodeIslandLuckyForLife;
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
        // Cleared at show time, so the field is already null before the reload that follows
        // dismissal.
        this.activity.rewardedAd = null;
    }
}
