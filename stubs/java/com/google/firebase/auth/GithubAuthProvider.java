package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth's GithubAuthProvider: makes a credential from a GitHub token.
 */
public class GithubAuthProvider {
    public static AuthCredential getCredential(String token) {
        return new AuthCredential("github.com", token, null);
    }
}
