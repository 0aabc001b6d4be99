package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's TwitterAuthProvider: makes a credential from a Twitter token; the
 * secret goes along unused.
 */
public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        return new AuthCredential("twitter.com", token, null);
    }
}
