package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's FirebaseAuthWeakPasswordException: a password too weak to be used,
 * with the reason why.
 */
public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {
    private final String reason;

    public FirebaseAuthWeakPasswordException(String message, String reason) {
        super(message);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
