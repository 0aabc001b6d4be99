package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuthInvalidUserException: no account (any more) for the
 * email or user.
 */
public class FirebaseAuthInvalidUserException extends Exception {
    public FirebaseAuthInvalidUserException(String message) {
        super(message);
    }
}
