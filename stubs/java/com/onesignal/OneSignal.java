// Stand-in for the OneSignal SDK (its push service can't be reached here): init options are accepted and
// ignored; setSubscription keeps the state it is given in "subscribed".
package com.onesignal;

import android.content.Context;

public class OneSignal {
    static boolean subscribed = true;

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public Builder filterOtherGCMReceivers(boolean set) {
            return this;
        }

        public void init() {
        }
    }
}
