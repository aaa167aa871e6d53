// Stand-in for Google Sign-In (the service can't be reached here). The sign-in intent has the action
// ACTION_SIGN_IN and resolves to nothing; whoever answers it (the host or a test) passes a result intent to
// onActivityResult. That intent carries the account as String extras "idToken", "email", "displayName" and
// "photoUrl"; without an intent the task fails with ApiException 8 (internal error), without "idToken" with
// ApiException 12501 (sign-in cancelled). Accounts returned are remembered by id token (ISSUED), so the
// Firebase Auth stand-in can sign in the user a credential names.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final Map<String, GoogleSignInAccount> ISSUED = new HashMap<>();

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) return Tasks.forException(new ApiException(8));
        String idToken = data.getStringExtra("idToken");
        if (idToken == null) return Tasks.forException(new ApiException(12501));
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(idToken, data.getStringExtra("email"),
                data.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl));
        ISSUED.put(idToken, account);
        return Tasks.forResult(account);
    }
}
