package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GoogleAuthProvider: makes a credential from a Google ID token; the
 * access token goes along unused.
 */
public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken, null);
    }
}
