package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException: the credential or email
 * given is wrong or malformed.
 */
public class FirebaseAuthInvalidCredentialsException extends Exception {
    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
