package com.brararel.lottousa.activities;

/**
 * a and b both disable the activity's reward button and request a new rewarded ad; c clears its
 * rewardedAd.
 */
public final class IdahoPick4Listener extends p2.k_2 {
    public final IdahoPick4 activity;


    public IdahoPick4Listener(IdahoPick4 idahoPick4) {
        this.activity = idahoPick4;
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
