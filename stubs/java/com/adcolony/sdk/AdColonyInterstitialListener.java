// Stand-in for the AdColony SDK (its ad service can't be reached here): told when a request is filled.
package com.adcolony.sdk;

public abstract class AdColonyInterstitialListener {
    public abstract void onRequestFilled(AdColonyInterstitial ad);
}
