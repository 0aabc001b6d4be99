/*
 * Routes commands from an AIR ActionScript caller to Firebase Authentication. call reads a command
 * name from args[0], converts any further arguments to Java values and runs the matching method.
 * Only getCurrentUser answers synchronously, with the user as a JSON string. Every other outcome
 * arrives later as a status event on MyExtension.AS3_CONTEXT, whose level is a result code, then
 * "|||", then detail text or a token. One instance keeps _auth, _user and _authListener between
 * calls, so order matters: init sets _auth before any auth call, and the commands acting on the
 * signed-in user need _user from getCurrentUser or the auth-state listener.
 */
package com.zalvolio.firebase.auth;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GithubAuthProvider;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.TwitterAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;

import nativeTestFirebaseAuth.Conversions;
import nativeTestFirebaseAuth.ExConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AirCommand implements FREFunction {
    /**
     * Refreshed from the context on every call. The callbacks that receive it are activity-scoped,
     * so Play services Tasks drops them if that activity stops before the task ends.
     */
    private Activity _activity;

    //the reference to all authentication behaviors
    private FirebaseAuth _auth;

    //the listener which watches authentication changes (to get notified when a user signs in or signs out)
    private FirebaseAuth.AuthStateListener _authListener;

    //the current user; its data is sent to AS3 as a JSONObject
    private FirebaseUser _user;

    /**
     * Each constant name must equal the string AS3 passes in args[0]. call looks it up with
     * commands.valueOf, which throws IllegalArgumentException for any other name instead of
     * reaching default.
     */
    private enum commands {
        init, initAuthListener, addAuthStateListener, removeAuthStateListener, createUserWithEmailAndPassword,
        signInWithCredential, signInAnonymously, signOut, fetchProvidersForEmail, sendPasswordResetEmail,
        getCurrentUser, reloadCurrentUser, updateProfile, updateEmail,  updatePassword, deleteUser, reauthenticate,
        linkWithCredential, unlink, getToken
    }

    @Override
    public FREObject call(FREContext context, FREObject[] args) {
        String command = Conversions.AS3toJavaString(args[0]);
        // Stays null, which AS3 receives as the return value, for every command except
        // getCurrentUser.
        FREObject result = null;
        _activity = context.getActivity();

        switch (commands.valueOf(command)) {
            case init:
                // Must run before the commands that use _auth without a null check:
                // getCurrentUser, signOut, sendPasswordResetEmail, createUserWithEmailAndPassword,
                // signInWithCredential and signInAnonymously. Until it runs, the listener also
                // cannot be registered.
                _auth = FirebaseAuth.getInstance();
                break;
            case initAuthListener:
                // Only builds the listener; it receives nothing until addAuthStateListener
                // registers it.
                initAuthListener();
                break;

            case addAuthStateListener:
                // Does nothing, and sends no event, unless both init and initAuthListener ran
                // first.
                if (_auth != null && _authListener != null){
                    _auth.addAuthStateListener(_authListener);
                }
                break;

            case removeAuthStateListener:
                // Same guard as adding. Once the listener is removed, only getCurrentUser
                // refreshes _user.
                if (_auth != null && _authListener != null){
                    _auth.removeAuthStateListener(_authListener);
                }
                break;

            case getCurrentUser:
                // Also replaces _user, so calling this after sign-in gives the user commands below
                // a user to act on. With nobody signed in, AS3 receives "{}".
                result = Conversions.JavatoAS3String(getCurrentUser().toString());
                break;

            case reloadCurrentUser:
                reloadCurrentUser();
                break;

            case updateProfile:
                // args[1] is the display name and args[2] the photo URL; an empty string leaves
                // that field as it is.
                String arg_displayName = Conversions.AS3toJavaString(args[1]);
                String arg_photoUrl = Conversions.AS3toJavaString(args[2]);
                updateProfile(arg_displayName, arg_photoUrl);
                break;

            case updateEmail:
                String arg_newEmail = Conversions.AS3toJavaString(args[1]);
                updateEmail(arg_newEmail);
                break;

            case updatePassword:
                String arg_newPassword = Conversions.AS3toJavaString(args[1]);
                updatePassword(arg_newPassword);
                break;

            case sendPasswordResetEmail:
                String arg_email = Conversions.AS3toJavaString(args[1]);
                sendPasswordResetEmail(arg_email);
                break;

            case deleteUser:
                deleteUser();
                break;

            case reauthenticate:
                // args[1] is a credential as JSON text, in the key format read by
                // convertJsonToAuthCredential.
                String arg_reauthCred = Conversions.AS3toJavaString(args[1]);
                reauthenticate(arg_reauthCred);
                break;

            case linkWithCredential:
                // Same JSON credential format as reauthenticate.
                String arg_credential = Conversions.AS3toJavaString(args[1]);
                linkWithCredential(arg_credential);
                break;

            case unlink:
                // args[1] is a provider ID such as "github.com", matching the ids
                // convertJsonToAuthCredential accepts.
                String arg_provider = Conversions.AS3toJavaString(args[1]);
                unlink(arg_provider);
                break;

            case createUserWithEmailAndPassword:
                String arg_userEmail = Conversions.AS3toJavaString(args[1]);
                String arg_userPassword = Conversions.AS3toJavaString(args[2]);
                createUserWithEmailAndPassword(arg_userEmail, arg_userPassword);
                break;

            case signInWithCredential:
                // Same JSON credential format as reauthenticate; this command needs no current
                // user.
                String arg_signInCred = Conversions.AS3toJavaString(args[1]);
                signInWithCredential(arg_signInCred);
                break;

            case signInAnonymously:
                signInAnonymously();
                break;

            case signOut:
                // Sends no result event of its own and leaves _user unchanged. A registered
                // auth-state listener reports the sign-out and sets _user to null.
                _auth.signOut();
                break;

            case getToken:
                // When arg_forceRefresh is true the token is refreshed instead of using a cached one.
                boolean arg_forceRefresh = Conversions.AS3toJavaBoolean(args[1]);
                getToken(arg_forceRefresh);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Null fields become empty strings, so AS3 always finds every key, and a null user gives an
     * empty object ("{}" as text). For example, a signed-in user with no photo yields
     * "photoUrl":"" next to email, displayName, userId, providerId and isAnonymous, plus a
     * providersData array with one entry per item of getProviderData.
     */
    private JSONObject convertUserToJson(FirebaseUser $user) {
        JSONObject obj = new JSONObject();
        if ($user != null) {
            try {
                String email = "";
                String displayName = "";
                String photoUrl = "";
                String userId = "";
                String providerId = "";

                if ($user.getEmail() != null) {
                    email = $user.getEmail();
                }
                if ($user.getDisplayName() != null) {
                    displayName = $user.getDisplayName();
                }
                if ($user.getPhotoUrl() != null) {
                    photoUrl = $user.getPhotoUrl().toString();
                }
                if ($user.getUid() != null) {
                    userId = $user.getUid();
                }
                if ($user.getProviderId() != null) {
                    providerId = $user.getProviderId();
                }

                obj.put("email", email);
                obj.put("displayName", displayName);
                obj.put("photoUrl", photoUrl);
                obj.put("userId", userId);
                obj.put("providerId", providerId);
                obj.put("isAnonymous", $user.isAnonymous());

                JSONArray providersData = new JSONArray();
                JSONObject providerObj;
                for (UserInfo profile : $user.getProviderData()) {
                    providerObj = new JSONObject();
                    // Reset for every profile; otherwise a null field in this profile would carry
                    // the previous profile's value into its JSON.
                    providerId = "";
                    userId = "";
                    displayName = "";
                    email = "";
                    photoUrl = "";

                    if (profile.getProviderId() != null){
                        providerId = profile.getProviderId();
                    }

                    if (profile.getUid() != null){
                        userId = profile.getUid();
                    }

                    if (profile.getDisplayName() != null){
                        displayName = profile.getDisplayName();
                    }

                    if (profile.getEmail() != null){
                        email = profile.getEmail();
                    }

                    if (profile.getPhotoUrl() != null){
                        photoUrl = profile.getPhotoUrl().toString();
                    }

                    providerObj.put("providerId", providerId);
                    providerObj.put("userId", userId);
                    providerObj.put("displayName", displayName);
                    providerObj.put("email", email);
                    providerObj.put("photoUrl", photoUrl);

                    providersData.put(providerObj);
                }

                obj.put("providersData", providersData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Expects keys id, email, password, accessToken, idToken, token and secret, all present even
     * when unused. They are read in one try block, so the first missing key ends reading and every
     * later value stays empty. The id picks the provider; an unknown or empty id returns null,
     * which callers report through dispatchIfNoCredential.
     */
    private AuthCredential convertJsonToAuthCredential(JSONObject $obj) {
        AuthCredential credential = null;
        String providerId = "";
        String email = "";
        String password = "";
        String accessToken = "";
        String idToken = "";
        String token = "";
        String secret = "";

        try {
            providerId = $obj.getString("id");
            email = $obj.getString("email");
            password = $obj.getString("password");
            accessToken = $obj.getString("accessToken");
            idToken = $obj.getString("idToken");
            token = $obj.getString("token");
            secret = $obj.getString("secret");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The id "password" uses email and password, "facebook.com" uses accessToken, "google.com"
        // uses idToken plus accessToken, "twitter.com" uses token plus secret, and "github.com"
        // uses token. For example, id "twitter.com" with token "t" and secret "s" becomes
        // TwitterAuthProvider.getCredential("t", "s").
        if (providerId.equals("password")){
            credential = EmailAuthProvider.getCredential(email, password);
        } else if (providerId.equals("facebook.com")){
            credential = FacebookAuthProvider.getCredential(accessToken);
        } else if (providerId.equals("google.com")){
            credential = GoogleAuthProvider.getCredential(idToken, accessToken);
        } else if (providerId.equals("twitter.com")){
            credential = TwitterAuthProvider.getCredential(token, secret);
        } else if (providerId.equals("github.com")){
            credential = GithubAuthProvider.getCredential(token);
        }

        return credential;
    }

    /**
     * Builds, but does not register, a listener that keeps _user in step with Firebase. It
     * forwards each change to AS3 as AUTH_STATE_CHANGED with the user's JSON, or "{}" after
     * sign-out.
     */
    private void initAuthListener() {
        _authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                // After each change Firebase reports, _user holds the current user or null, which
                // the user commands check through dispatchIfNoUser.
                _user = firebaseAuth.getCurrentUser();
                if (_user != null) {
                    _auth = firebaseAuth;
                } else {
                    _user = null;
                }
                MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.AUTH_STATE_CHANGED, convertUserToJson(_user).toString());
            }
        };
    }

    /**
     * Requires init. It overwrites _user with whoever Firebase reports now, which is how the user
     * commands get a user when no listener is registered.
     */
    private JSONObject getCurrentUser() {
        _user = _auth.getCurrentUser();
        return convertUserToJson(_user);
    }

    /**
     * Maps the task exception to a result code and sends it to AS3 together with its message.
     * FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException, so its
     * check must stay first or weak passwords would be reported as invalid credentials. Only the
     * weak-password case sends getReason() instead of getMessage(). Any other exception type
     * becomes RESULT_FAILED.
     */
    private void dispatchTaskException(String eCode, Exception exception){
        if (exception instanceof FirebaseAuthWeakPasswordException) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_AUTH_WEAK_PASSWORD + "|||" +
                    ((FirebaseAuthWeakPasswordException) exception).getReason());
        }
        else if (exception instanceof FirebaseAuthInvalidCredentialsException) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_AUTH_INVALID_CREDENTIALS + "|||" +
                    exception.getMessage());
        }
        else if (exception instanceof FirebaseAuthRecentLoginRequiredException) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_AUTH_RECENT_LOGIN_REQUIERD + "|||" +
                    exception.getMessage());
        }
        else if (exception instanceof FirebaseAuthInvalidUserException) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_AUTH_INVALID_USER + "|||" +
                    exception.getMessage());
        }
        else if (exception instanceof FirebaseAuthUserCollisionException) {
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_AUTH_USER_COLLISION + "|||" +
                    exception.getMessage());
        }else{
            // Covers every other type, for example a FirebaseNetworkException, sent as
            // RESULT_FAILED with the exception message.
            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_FAILED + "|||" +
                    exception.getMessage());
        }
    }

    /**
     * The _user commands need the user from getCurrentUser or the auth-state event. Without one
     * AS3 gets RESULT_AUTH_INVALID_USER under eCode, and true tells the command to stop.
     */
    private boolean dispatchIfNoUser(String eCode) {
        if (_user != null) {
            return false;
        }
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_AUTH_INVALID_USER + "|||No user is signed in.");
        return true;
    }

    /**
     * Firebase throws for a null credential, so AS3 gets RESULT_AUTH_INVALID_CREDENTIALS under
     * eCode instead, and true tells the command to stop.
     */
    private boolean dispatchIfNoCredential(String eCode, AuthCredential credential) {
        if (credential != null) {
            return false;
        }
        MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(eCode, ExConsts.RESULT_AUTH_INVALID_CREDENTIALS + "|||The credential could not be read.");
        return true;
    }

    /**
     * Fetches fresh data for _user from Firebase and reports only the outcome under
     * RELOAD_USER_INFO; AS3 reads the refreshed fields with a later getCurrentUser.
     */
    private void reloadCurrentUser(){
        if (dispatchIfNoUser(ExConsts.RELOAD_USER_INFO)) {
            return;
        }
        _user.reload()
                .addOnCompleteListener(_activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // The exception is checked before isSuccessful so that a failure carries
                        // its mapped code. Every callback below uses the same order, and all but
                        // reauthenticate send RESULT_UNKNOWN when a task ends with neither.
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.RELOAD_USER_INFO, exception);
                        } else if(task.isSuccessful()){
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.RELOAD_USER_INFO, ExConsts.RESULT_SUCCESS + "|||");
                        }else{
                            // Reached by a task that is not successful yet has no exception, as
                            // with a canceled task.
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.RELOAD_USER_INFO, ExConsts.RESULT_UNKNOWN + "|||");
                        }
                    }
                });
    }

    private void updateProfile(String $displayName, String $photoUrl){
        if (dispatchIfNoUser(ExConsts.PROFILE_UPDATE_RESULT)) {
            return;
        }
        // only non-empty values are applied to the profile
        UserProfileChangeRequest.Builder profileBuilder = new UserProfileChangeRequest.Builder();
        // For example, ("Player1", "") renames the user and keeps the current photo, while two
        // empty strings send a request that changes nothing.
        if($displayName.length() > 0){
            profileBuilder.setDisplayName($displayName);
        }
        if($photoUrl.length() > 0){
            // Uri.parse does not validate, so a malformed URL reaches Firebase as given.
            profileBuilder.setPhotoUri(Uri.parse($photoUrl));
        }
        UserProfileChangeRequest profileUpdates = profileBuilder.build();

        _user.updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.PROFILE_UPDATE_RESULT, exception);
                        } else if(task.isSuccessful()){
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.PROFILE_UPDATE_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                        }else{
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.PROFILE_UPDATE_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                        }
                    }
                });
    }

    /**
     * Firebase can refuse this when the sign-in is not recent, which is reported as
     * RESULT_AUTH_RECENT_LOGIN_REQUIERD. AS3 then calls reauthenticate and repeats the update.
     */
    private void updateEmail(String $email){
        if (dispatchIfNoUser(ExConsts.EMAIL_UPDATE_RESULT)) {
            return;
        }
        _user.updateEmail($email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.EMAIL_UPDATE_RESULT, exception);
                        } else if(task.isSuccessful()){
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.EMAIL_UPDATE_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                        }else{
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.EMAIL_UPDATE_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                        }
                    }
                });
    }

    /**
     * Same recent-login rule as updateEmail. A password Firebase finds too weak comes back as
     * RESULT_AUTH_WEAK_PASSWORD with the reason text.
     */
    private void updatePassword(String $password){
        if (dispatchIfNoUser(ExConsts.PASSWORD_UPDATE_RESULT)) {
            return;
        }
        _user.updatePassword($password)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.PASSWORD_UPDATE_RESULT, exception);
                        } else if(task.isSuccessful()){
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.PASSWORD_UPDATE_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                        }else{
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.PASSWORD_UPDATE_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                        }
                    }
                });
    }

    /**
     * Works through _auth, not _user, so it needs init but no signed-in user.
     */
    private void sendPasswordResetEmail(String $emailAddress){
        _auth.sendPasswordResetEmail($emailAddress)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.SEND_PASSWORD_RESET_EMAIL_RESULT, exception);
                        } else if(task.isSuccessful()){
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SEND_PASSWORD_RESET_EMAIL_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                        }else{
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SEND_PASSWORD_RESET_EMAIL_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                        }
                    }
                });
    }

    /**
     * Deleting the account also signs it out, which a registered listener reports; until then,
     * _user still refers to the deleted user. The same recent-login rule as updateEmail applies.
     */
    private void deleteUser() {
        if (dispatchIfNoUser(ExConsts.DELETE_USER_RESULT)) {
            return;
        }
        _user.delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.DELETE_USER_RESULT, exception);
                        } else if(task.isSuccessful()){
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DELETE_USER_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                        }else{
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DELETE_USER_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                        }
                    }
                });
    }

    /**
     * $jsonStr uses the keys read by convertJsonToAuthCredential. If it gives no credential, AS3
     * gets RESULT_AUTH_INVALID_CREDENTIALS.
     */
    private void reauthenticate(String $jsonStr){
        if (dispatchIfNoUser(ExConsts.REAUTHENTICATE_RESULT)) {
            return;
        }
        // Malformed JSON leaves credential null, which the check below turns into an
        // invalid-credentials event instead of a Firebase call.
        AuthCredential credential = null;
        try {
            credential = convertJsonToAuthCredential(new JSONObject($jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dispatchIfNoCredential(ExConsts.REAUTHENTICATE_RESULT, credential)) {
            return;
        }

        _user.reauthenticate(credential)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Unlike the other callbacks, any task without an exception counts as
                        // success here.
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.REAUTHENTICATE_RESULT, exception);
                        } else {
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.REAUTHENTICATE_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                        }
                    }
                });
    }

    /**
     * Adds the credential's provider to the current account, for example turning an anonymous user
     * into a password user with the same uid. A credential already used by another account comes
     * back as RESULT_AUTH_USER_COLLISION.
     */
    private void linkWithCredential(String $jsonStr){
        if (dispatchIfNoUser(ExConsts.LINK_WITH_RESULT)) {
            return;
        }
        AuthCredential credential = null;
        try {
            credential = convertJsonToAuthCredential(new JSONObject($jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dispatchIfNoCredential(ExConsts.LINK_WITH_RESULT, credential)) {
            return;
        }

        _user.linkWithCredential(credential).addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Exception exception = task.getException();
                if(exception != null){
                    dispatchTaskException(ExConsts.LINK_WITH_RESULT, exception);
                } else if(task.isSuccessful()){
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LINK_WITH_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                }else{
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.LINK_WITH_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                }
            }
        });
    }

    private void unlink(String $provider){
        if (dispatchIfNoUser(ExConsts.UNLINK_RESULT)) {
            return;
        }
        // Firebase's failure for this call, such as a provider the user never linked, is mapped by
        // dispatchTaskException under UNLINK_RESULT.
        _user.unlink($provider).addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Exception exception = task.getException();
                if(exception != null){
                    dispatchTaskException(ExConsts.UNLINK_RESULT, exception);
                } else if(task.isSuccessful()){
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.UNLINK_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                }else{
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.UNLINK_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                }
            }
        });
    }

    /**
     * On success Firebase also signs the new user in, so a registered listener sends
     * AUTH_STATE_CHANGED. An address already in use maps to RESULT_AUTH_USER_COLLISION, and a weak
     * password maps to RESULT_AUTH_WEAK_PASSWORD.
     */
    private void createUserWithEmailAndPassword(String $email, String $password) {
        _auth.createUserWithEmailAndPassword($email, $password)
                .addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Exception exception = task.getException();
                        if(exception != null){
                            dispatchTaskException(ExConsts.CREATE_NEW_USER_RESULT, exception);
                        } else if(task.isSuccessful()){
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CREATE_NEW_USER_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                        }else{
                            MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CREATE_NEW_USER_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                        }
                    }
                });
    }

    /**
     * Needs init but no current user. Only the result code goes back, so AS3 gets the signed-in
     * user from the listener or getCurrentUser.
     */
    private void signInWithCredential(String $jsonStr) {
        AuthCredential credential = null;
        try {
            credential = convertJsonToAuthCredential(new JSONObject($jsonStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (dispatchIfNoCredential(ExConsts.SIGN_IN_RESULT, credential)) {
            return;
        }

        _auth.signInWithCredential(credential).addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Exception exception = task.getException();
                if(exception != null){
                    dispatchTaskException(ExConsts.SIGN_IN_RESULT, exception);
                } else if(task.isSuccessful()){
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SIGN_IN_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                }else{
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SIGN_IN_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                }
            }
        });
    }

    /**
     * Reports under SIGN_IN_RESULT like signInWithCredential, so AS3 cannot tell the two apart by
     * event code when both are pending.
     */
    private void signInAnonymously(){
        _auth.signInAnonymously().addOnCompleteListener(_activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                Exception exception = task.getException();
                if(exception != null){
                    dispatchTaskException(ExConsts.SIGN_IN_RESULT, exception);
                } else if(task.isSuccessful()){
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SIGN_IN_RESULT, ExConsts.RESULT_SUCCESS + "|||");
                }else{
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SIGN_IN_RESULT, ExConsts.RESULT_UNKNOWN + "|||");
                }
            }
        });
    }

    /**
     * On success, the level is the result code, then "|||", then the ID token text. With
     * $forceRefresh false, Firebase may return a cached token.
     */
    private void getToken(boolean $forceRefresh) {
        if (dispatchIfNoUser(ExConsts.GET_USER_TOKEN)) {
            return;
        }
        _user.getToken($forceRefresh).addOnCompleteListener(_activity, new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                Exception exception = task.getException();
                if(exception != null){
                    dispatchTaskException(ExConsts.GET_USER_TOKEN, exception);
                } else if(task.isSuccessful()){
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GET_USER_TOKEN, ExConsts.RESULT_SUCCESS + "|||" +
                            task.getResult().getToken());
                }else{
                    MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.GET_USER_TOKEN, ExConsts.RESULT_UNKNOWN + "|||");
                }
            }
        });
    }
}
