/*
 * Routes full-screen ad callbacks to one PuertoRicoRevancha activity. Both dismissal and a failed
 * show turn off its reward button and call loadRewardedAd, and showing the ad sets its rewardedAd
 * to null.
 */
package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public final class PuertoRicoRevanchaListener extends FullScreenContentCallback {
    public final PuertoRicoRevancha activity;


    public PuertoRicoRevanchaListener(PuertoRicoRevancha puertoRicoRevancha) {
        this.activity = puertoRicoRevancha;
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
        // Cleared on show, so while the ad is visible the activity holds no rewardedAd until the
        // dismissal reload runs.
        this.activity.rewardedAd = null;
    }
}
