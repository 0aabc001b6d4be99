/*
 * Tokens, credential checks and the five-minute recent-login rule are all worked out locally from
 * providers, password and signedInAt; Firebase Auth leaves these to its backend.
 */
package com.google.firebase.auth;

import android.net.Uri;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Auth's FirebaseUser: an account of the in-memory FirebaseAuth. providers
 * maps each linked provider to the identity it vouches for (the email for "password", else the
 * token); an account with none is anonymous. Changing the email or password and deleting need a
 * sign-in or reauthenticate within the last five minutes on SystemClock.
 */
public class FirebaseUser implements UserInfo {
    private static final long RECENT_LOGIN_MILLIS = 5 * 60 * 1000;

    final Map<String, String> providers = new LinkedHashMap<>();
    String password;
    long signedInAt;
    private final String uid;
    private String email;
    private String displayName;
    private Uri photoUrl;
    private int tokenVersion;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    static FirebaseAuthWeakPasswordException weakPassword() {
        return new FirebaseAuthWeakPasswordException("The given password is invalid.", "Password should be at least 6 characters");
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return providers.isEmpty();
    }

    /**
     * One entry per linked provider: its id, the identity as uid, and the email for "password".
     */
    public List<UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        for (Map.Entry<String, String> entry : providers.entrySet()) {
            final String provider = entry.getKey();
            final String identity = entry.getValue();
            data.add(new UserInfo() {
                @Override
                public String getUid() {
                    return identity;
                }

                @Override
                public String getProviderId() {
                    return provider;
                }

                @Override
                public String getDisplayName() {
                    return null;
                }

                @Override
                public Uri getPhotoUrl() {
                    return null;
                }

                @Override
                public String getEmail() {
                    return provider.equals("password") ? identity : null;
                }
            });
        }
        return data;
    }

    /**
     * This only checks that the account still exists and fetches nothing, so the profile stays as
     * it is.
     */
    public Task<Void> reload() {
        if (!FirebaseAuth.getInstance().accounts.contains(this)) {
            return new Task<>(null, new FirebaseAuthInvalidUserException("This account has been deleted."));
        }
        return new Task<>(null, null);
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayName != null) {
            displayName = request.displayName;
        }
        if (request.photoUri != null) {
            photoUrl = request.photoUri;
        }
        return new Task<>(null, null);
    }

    /**
     * There is no email format check here, unlike createUserWithEmailAndPassword and unlike
     * Firebase Auth, which rejects a malformed address.
     */
    public Task<Void> updateEmail(String email) {
        if (signInIsOld()) {
            return new Task<>(null, recentLoginRequired());
        }
        FirebaseUser owner = FirebaseAuth.getInstance().find("password", email);
        if (owner != null && owner != this) {
            return new Task<>(null, new FirebaseAuthUserCollisionException("The email address is already in use by another account."));
        }
        this.email = email;
        if (providers.containsKey("password")) {
            providers.put("password", email);
        }
        return new Task<>(null, null);
    }

    public Task<Void> updatePassword(String password) {
        if (signInIsOld()) {
            return new Task<>(null, recentLoginRequired());
        }
        if (password.length() < 6) {
            return new Task<>(null, weakPassword());
        }
        this.password = password;
        return new Task<>(null, null);
    }

    /**
     * Removes the account, and signs it out if it is signed in.
     */
    public Task<Void> delete() {
        if (signInIsOld()) {
            return new Task<>(null, recentLoginRequired());
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.accounts.remove(this);
        if (auth.getCurrentUser() == this) {
            auth.signOut();
        }
        return new Task<>(null, null);
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!credential.identity.equals(providers.get(credential.provider))
                || (credential.password != null && !credential.password.equals(password))) {
            return new Task<>(null, new FirebaseAuthInvalidCredentialsException("The credential does not match this account."));
        }
        signedInAt = SystemClock.elapsedRealtime();
        return new Task<>(null, null);
    }

    /**
     * If this provider is already linked to this account, the link is simply overwritten here;
     * Firebase Auth fails such a link instead.
     */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser owner = FirebaseAuth.getInstance().find(credential.provider, credential.identity);
        if (owner != null && owner != this) {
            return new Task<>(null, new FirebaseAuthUserCollisionException("This credential is already linked to another account."));
        }
        link(credential);
        return new Task<>(new AuthResult(), null);
    }

    public Task<AuthResult> unlink(String provider) {
        if (providers.remove(provider) == null) {
            return new Task<>(null, new Exception("This account is not linked to " + provider + "."));
        }
        return new Task<>(new AuthResult(), null);
    }

    /**
     * The token is made from the uid and a version that a forced refresh moves on.
     */
    public Task<GetTokenResult> getToken(boolean forceRefresh) {
        // The token is the uid, a dot and the version, e.g. "abc.2" after two forced refreshes,
        // not a signed ID token as Firebase Auth returns.
        if (forceRefresh) {
            tokenVersion++;
        }
        return new Task<>(new GetTokenResult(uid + "." + tokenVersion), null);
    }

    void link(AuthCredential credential) {
        providers.put(credential.provider, credential.identity);
        if (credential.password != null) {
            email = credential.identity;
            password = credential.password;
        }
    }

    private boolean signInIsOld() {
        return SystemClock.elapsedRealtime() - signedInAt > RECENT_LOGIN_MILLIS;
    }

    private static FirebaseAuthRecentLoginRequiredException recentLoginRequired() {
        return new FirebaseAuthRecentLoginRequiredException("This operation needs a sign-in within the last five minutes.");
    }
}
