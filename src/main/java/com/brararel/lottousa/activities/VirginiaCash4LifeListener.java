package com.brararel.lottousa.activities;

/**
 * a and b both turn off the reward button and request a fresh rewarded ad; c sets the activity's
 * rewardedAd to null.
 */
public final class VirginiaCash4LifeListener extends p2.k_2 {
    public final VirginiaCash4Life activity;


    public VirginiaCash4LifeListener(VirginiaCash4Life virginiaCash4Life) {
        this.activity = virginiaCash4Life;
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
