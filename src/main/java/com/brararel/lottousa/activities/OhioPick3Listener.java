package com.brararel.lottousa.activities;

/**
 * a and b both disable the activity's reward button and request a new rewarded ad; c clears its
 * rewardedAd.
 */
public final class OhioPick3Listener extends p2.k_2 {
    public final OhioPick3 activity;


    public OhioPick3Listener(OhioPick3 ohioPick3) {
        this.activity = ohioPick3;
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
