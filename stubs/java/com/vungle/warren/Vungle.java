// Stand-in for the Vungle SDK (its ad service can't be reached here): an ad can always play, and playAd
// "plays" it at once: onAdStart, then onAdEnd with a completed view.
package com.vungle.warren;

public class Vungle {
    public static boolean canPlayAd(String placementId) {
        return true;
    }

    public static void playAd(String placementId, AdConfig settings, PlayAdCallback listener) {
        listener.onAdStart(placementId);
        listener.onAdEnd(placementId, true, false);
    }
}
