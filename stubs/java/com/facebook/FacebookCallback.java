// Stand-in for the Facebook SDK (its service can't be reached here): a result callback with no-op defaults.
package com.facebook;

public interface FacebookCallback<RESULT> {
    default void onSuccess(RESULT result) {
    }

    default void onCancel() {
    }

    default void onError(FacebookException error) {
    }
}
