package com.brararel.lottousa.activities;

/**
 * a and b both turn off the reward button and request a fresh rewarded ad; c sets the activity's
 * rewardedAd to null.
 */
public final class MinnesotaDaily3Listener extends p2.k_2 {
    public final MinnesotaDaily3 activity;


    public MinnesotaDaily3Listener(MinnesotaDaily3 minnesotaDaily3) {
        this.activity = minnesotaDaily3;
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
