// Stand-in for the Chartboost SDK (its ad service can't be reached here): the delegate's callbacks the app
// overrides, as no-ops.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate {
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
    }

    public void didCompleteRewardedVideo(String location, int reward) {
    }
}
