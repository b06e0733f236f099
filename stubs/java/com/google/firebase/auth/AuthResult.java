package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (not served): the result of a sign-in.
 */
public interface AuthResult {
    FirebaseUser getUser();
}
