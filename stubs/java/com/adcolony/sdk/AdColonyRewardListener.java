// Stand-in for the AdColony SDK (its ad service can't be reached here): receives the reward of a played video.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
