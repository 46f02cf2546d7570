/*
 * Connects the ads library's full-screen callbacks to a single DelawarePlay4 activity. It holds
 * only the final activity reference given when it is constructed.
 */
package com.brararel.lottousa.activities;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * onAdDismissedFullScreenContent and onAdFailedToShowFullScreenContent both disable the activity's
 * reward button and request a new rewarded ad; onAdShowedFullScreenContent clears its
 * rewardedAd.
 */
public final class DelawarePlay4Listener extends FullScreenContentCallback {
    public final DelawarePlay4 activity;


    public DelawarePlay4Listener(DelawarePlay4 delawarePlay4) {
        this.activity = delawarePlay4;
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
        // Clearing here means the activity's rewardedAd is null for as long as the ad is
        // displayed, and stays null until loadRewardedAd runs after dismissal.
        this.activity.rewardedAd = null;
    }
}
