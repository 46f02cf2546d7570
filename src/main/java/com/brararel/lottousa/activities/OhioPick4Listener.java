package com.brararel.lottousa.activities;

/**
 * a and b both disable the activity's reward button and request a new rewarded ad; c clears its
 * rewardedAd.
 */
public final class OhioPick4Listener extends p2.k_2 {
    public final OhioPick4 activity;


    public OhioPick4Listener(OhioPick4 ohioPick4) {
        this.activity = ohioPick4;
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
