package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (not served): the credential of a Google sign-in, holding its id token.
 */
public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
