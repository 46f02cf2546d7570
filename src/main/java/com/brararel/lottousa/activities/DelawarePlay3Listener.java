package com.brararel.lottousa.activities;

/**
 * a and b both disable the activity's reward button and request a new rewarded ad; c clears its
 * rewardedAd.
 */
public final class DelawarePlay3Listener extends p2.k_2 {
    public final DelawarePlay3 activity;


    public DelawarePlay3Listener(DelawarePlay3 delawarePlay3) {
        this.activity = delawarePlay3;
    }

    @Override
    public void a() {
        this.activity.getRewardButton().setEnabled(false);
        this.activity.loadRewardedAd();
    }

    @Override
    public void b(p2.a_2 adError) {
        this.activity.getRewardButton().setEnabled(false);
        this.activity.loadRewardedAd();
    }

    @Override
    public void c() {
        this.activity.rewardedAd = null;
    }
}
