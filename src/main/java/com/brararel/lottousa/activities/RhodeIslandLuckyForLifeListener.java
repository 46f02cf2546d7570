package com.brararel.lottousa.activities;

/**
 * a and b behave the same: the reward button is disabled and a new rewarded ad is requested. c
 * sets the activity's rewardedAd to null.
 */
public final class RhodeIslandLuckyForLifeListener extends p2.k_2 {
    public final RhodeIslandLuckyForLife activity;


    public RhodeIslandLuckyForLifeListener(RhodeIslandLuckyForLife rhodeIslandLuckyForLife) {
        this.activity = rhodeIslandLuckyForLife;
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
