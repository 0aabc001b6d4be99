package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuthRecentLoginRequiredException: the operation needs a
 * sign-in within the last five minutes.
 */
public class FirebaseAuthRecentLoginRequiredException extends Exception {
    public FirebaseAuthRecentLoginRequiredException(String message) {
        super(message);
    }
}
