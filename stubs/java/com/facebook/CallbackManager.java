// Stand-in for the Facebook SDK (its service can't be reached here): a callback manager with no work to do.
package com.facebook;

public interface CallbackManager {
    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {};
        }
    }
}
