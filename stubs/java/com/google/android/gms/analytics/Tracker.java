// Stand-in for Google Analytics (the service can't be reached here): send() writes each hit to
// android.util.Log, tag "GAv4", as its sorted field map, e.g. {&cd=Home, &t=screenview, &tid=UA-1}
// or {&cd=Home, &ea=Failed, &ec=Error, &t=event, &tid=UA-1}.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<>(params);
        hit.put("&tid", trackingId);
        if (screenName != null) hit.put("&cd", screenName);
        Log.i("GAv4", hit.toString());
    }
}
