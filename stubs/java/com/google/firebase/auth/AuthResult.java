// Stand-in for Firebase Auth (the service can't be reached here): a sign-in's result, no members are used.
package com.google.firebase.auth;

public interface AuthResult {
}
