package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's AuthCredential: a provider id and the identity the provider vouches
 * for, the email (with its password) for "password", else the token.
 */
public class AuthCredential {
    final String provider;
    final String identity;
    final String password;

    AuthCredential(String provider, String identity, String password) {
        this.provider = provider;
        this.identity = identity;
        this.password = password;
    }
}
