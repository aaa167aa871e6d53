// Stand-in for the AdColony SDK (its ad service can't be reached here): configure does nothing, every
// interstitial request is filled at once, and showing it "plays" the video and pays the reward listener.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestFilled(new AdColonyInterstitial());
        return true;
    }
}
