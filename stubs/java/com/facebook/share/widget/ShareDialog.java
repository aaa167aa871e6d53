// Stand-in for the Facebook SDK (its service can't be reached here): there is no Facebook app, so canShow
// is false and show() reports an error to the registered callback.
package com.facebook.share.widget;

import android.support.v4.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareContent;

public final class ShareDialog {
    private FacebookCallback<?> callback;

    public ShareDialog(Fragment fragment) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return false;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<?> facebookCallback) {
        callback = facebookCallback;
    }

    public void show(ShareContent content) {
        callback.onError(new FacebookException("Facebook is not available"));
    }
}
