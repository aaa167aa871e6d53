// Stand-in for the AdColony SDK (its ad service can't be reached here): show() "plays" the video at once
// and hands an AdColonyReward to the listener set with AdColony.setRewardListener.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    AdColonyInterstitial() {
    }

    public boolean show() {
        AdColony.rewardListener.onReward(new AdColonyReward());
        return true;
    }
}
