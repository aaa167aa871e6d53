// Stand-in for Google Mobile Ads (the ad service can't be reached here): ad events the app overrides, as no-ops.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
