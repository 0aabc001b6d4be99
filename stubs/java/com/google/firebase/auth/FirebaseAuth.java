/*
 * Accounts live only in the accounts list of the one lazily made instance, and every Task comes
 * back already complete, so checks run and listeners fire on the caller's thread before a method
 * returns; Firebase Auth checks against its backend and completes tasks later.
 */
package com.google.firebase.auth;

import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for Firebase Auth's FirebaseAuth: one instance keeps the accounts in memory and the
 * signed-in user, and tells its auth state listeners when they are added and on each sign-in and
 * sign-out.
 */
public class FirebaseAuth {
    private static FirebaseAuth instance;

    final List<FirebaseUser> accounts = new ArrayList<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    public static FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return new Task<>(null, new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return new Task<>(null, FirebaseUser.weakPassword());
        }
        if (find("password", email) != null) {
            return new Task<>(null, new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        FirebaseUser user = newAccount();
        user.link(EmailAuthProvider.getCredential(email, password));
        return signIn(user);
    }

    /**
     * A password credential must name an account and its password. Any other provider's token
     * signs in the account linked to it, made the first time.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = find(credential.provider, credential.identity);
        if (credential.password != null) {
            if (user == null) {
                return new Task<>(null, new FirebaseAuthInvalidUserException("There is no account with this email."));
            }
            if (!credential.password.equals(user.password)) {
                return new Task<>(null, new FirebaseAuthInvalidCredentialsException("The password is wrong."));
            }
        } else if (user == null) {
            user = newAccount();
            user.link(credential);
        }
        return signIn(user);
    }

    /**
     * Each call makes a new anonymous account, even when one is already signed in; Firebase Auth
     * hands back the anonymous user that is already signed in.
     */
    public Task<AuthResult> signInAnonymously() {
        return signIn(newAccount());
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public Task<Void> sendPasswordResetEmail(String email) {
        if (find("password", email) == null) {
            return new Task<>(null, new FirebaseAuthInvalidUserException("There is no account with this email."));
        }
        return new Task<>(null, null);
    }

    /**
     * The account that has this provider linked with this identity, or null.
     */
    FirebaseUser find(String provider, String identity) {
        for (FirebaseUser user : accounts) {
            if (identity.equals(user.providers.get(provider))) {
                return user;
            }
        }
        return null;
    }

    private FirebaseUser newAccount() {
        FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString());
        accounts.add(user);
        return user;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        user.signedInAt = SystemClock.elapsedRealtime();
        setCurrentUser(user);
        return new Task<>(new AuthResult(), null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }
}
