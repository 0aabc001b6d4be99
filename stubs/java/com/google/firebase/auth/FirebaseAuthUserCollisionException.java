package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuthUserCollisionException: the email or credential belongs
 * to another account.
 */
public class FirebaseAuthUserCollisionException extends Exception {
    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
