// Stand-in for the Chartboost SDK (its ad service can't be reached here): cacheRewardedVideo marks the
// location cached, and showing a cached video "plays" it at once and calls the delegate's
// didCompleteRewardedVideo. Logging and activity callbacks are ignored.
package com.chartboost.sdk;

import com.chartboost.sdk.Libraries.CBLogging;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static ChartboostDelegate delegate;
    private static final Set<String> cached = new HashSet<>();

    public static void setActivityCallbacks(boolean enabled) {
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void cacheRewardedVideo(String location) {
        cached.add(location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains(location);
    }

    public static void showRewardedVideo(String location) {
        if (cached.contains(location)) {
            delegate.didCompleteRewardedVideo(location, 0);
        }
    }
}
