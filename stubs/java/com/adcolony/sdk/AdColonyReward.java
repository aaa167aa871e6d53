// Stand-in for the AdColony SDK (its ad service can't be reached here): the reward of a played video.
package com.adcolony.sdk;

public class AdColonyReward {
    AdColonyReward() {
    }
}
