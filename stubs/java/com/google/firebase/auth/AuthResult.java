package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthResult, the result of a sign-in or a link. AirCommand reads
 * nothing from it.
 */
public class AuthResult {
}
