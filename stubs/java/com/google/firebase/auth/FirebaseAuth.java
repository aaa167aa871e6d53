// Stand-in for Firebase Auth (the service can't be reached here): signs in the user whose Google account
// the stand-in GoogleSignIn returned for the credential's id token; an unknown token fails the task.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignIn.ISSUED.get(credential.idToken);
        if (account == null) {
            return Tasks.forException(new Exception("The supplied auth credential is malformed or has expired."));
        }
        currentUser = new FirebaseUser(account.getDisplayName(), account.getEmail(), account.getPhotoUrl());
        return Tasks.forResult(new AuthResult() {});
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
