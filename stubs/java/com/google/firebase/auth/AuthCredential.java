// Stand-in for Firebase Auth (the service can't be reached here): a Google credential naming an id token.
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
