/*
 * Drives the Auth extension under Robolectric by sending commands through the context's "command"
 * function and reading the status events it queues on context.statusEvents. Account operations
 * report back through those events, as a code naming the operation and a level made of a result
 * code, "|||" and a message, while getCurrentUser returns user JSON directly. Setup starts an
 * AIRAppEntry activity, builds a context and sends "init" before any test command; teardown
 * removes the auth state listener. Events are popped in arrival order, so a test that queues
 * several commands checks their results in the order the operations finish.
 */
package com.zalvolio.firebase.auth;

import static nativeTestFirebaseAuth.ExConsts.*;
import static org.junit.Assert.*;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import air.com.generamobile.kingcraft.AIRAppEntry;
import air.com.generamobile.kingcraft.AS3Values;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Drives the Auth extension as the AIR runtime does. FirebaseAuth outlives a test, so each test
 * uses its own emails and tokens.
 */
@RunWith(RobolectricTestRunner.class)
public class AirCommandTest {
    /**
     * Built fresh in setUp for each test; its statusEvents queue is where results are read.
     */
    private FREContext context;
    private FREFunction command;

    @Before
    public void setUp() {
        // The activity is set up before the context so that it already exists when the context and
        // "init" run.
        Robolectric.buildActivity(AIRAppEntry.class).setup();
        context = new MyExtension().createContext("");
        command = context.getFunctions().get("command");
        call("init");
    }

    @After
    public void tearDown() {
        // Removes any listener a test added, since FirebaseAuth outlives the test and would keep
        // reporting state changes to it.
        call("removeAuthStateListener");
    }

    /**
     * The first argument is the command name and the rest are its parameters; AS3Values turns them
     * into the FREObject array the function takes.
     */
    private FREObject call(Object... args) {
        return command.call(context, AS3Values.toFREObjects(args));
    }

    /**
     * Builds credential JSON with keys in a fixed order: id, email, password, then the token
     * repeated as accessToken, idToken and token, and secret fixed at "s". For example
     * cred("google.com", "", "", "g13") carries only a token, while cred("password", email,
     * password, "") carries only email and password. Values are joined without escaping, so they
     * must not contain quotes or backslashes.
     */
    private static String cred(String id, String email, String password, String token) {
        return "{\"id\":\"" + id + "\",\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"accessToken\":\""
                + token + "\",\"idToken\":\"" + token + "\",\"token\":\"" + token + "\",\"secret\":\"s\"}";
    }

    private void expect(String code, String level) {
        // Compares the whole level, message included; on an empty queue poll gives null and the
        // assertion fails.
        assertArrayEquals(new String[]{code, level}, context.statusEvents.poll());
    }

    /** The next event, with its level cut at "|||" (the detail is a message). */
    private void expectResult(String code, String result) {
        String[] event = context.statusEvents.poll();
        assertEquals(code, event[0]);
        // For "X|||some message" this keeps "X"; a level without "|||" makes indexOf return -1 and
        // substring throw.
        assertEquals(result, event[1].substring(0, event[1].indexOf("|||")));
    }

    private JSONObject stateEvent() throws Exception {
        String[] event = context.statusEvents.poll();
        // The level of an auth state event is the user as JSON, or "{}" once signed out.
        assertEquals(AUTH_STATE_CHANGED, event[0]);
        return new JSONObject(event[1]);
    }

    private JSONObject user() throws Exception {
        // getCurrentUser answers directly rather than through an event, so this queues nothing.
        return new JSONObject(call("getCurrentUser").getAsString());
    }

    @Test
    public void signUpAndSignIn() throws Exception {
        // initAuthListener comes before the account exists, yet no state event reaches the queue
        // until addAuthStateListener below.
        call("initAuthListener");
        call("createUserWithEmailAndPassword", "sam9@x.com", "secret9");
        expect(CREATE_NEW_USER_RESULT, RESULT_SUCCESS + "|||");
        // Adding the listener reports the current user at once, so the first state event carries
        // the account just created.
        call("addAuthStateListener");
        assertEquals("sam9@x.com", stateEvent().getString("email"));
        for (String provider : new String[]{"facebook.com", "google.com", "twitter.com", "github.com"}) {
            call("signInWithCredential", cred(provider, "", "", "tok9"));
            // For each provider the state change is queued ahead of the sign-in result.
            assertEquals(provider, stateEvent().getJSONArray("providersData").getJSONObject(0).getString("providerId"));
            expect(SIGN_IN_RESULT, RESULT_SUCCESS + "|||");
        }
        call("signInAnonymously");
        assertTrue(stateEvent().getBoolean("isAnonymous"));
        expect(SIGN_IN_RESULT, RESULT_SUCCESS + "|||");
        call("signInWithCredential", cred("password", "sam9@x.com", "secret9", ""));
        assertEquals("sam9@x.com", stateEvent().getString("email"));
        expect(SIGN_IN_RESULT, RESULT_SUCCESS + "|||");
        assertEquals("sam9@x.com", user().getString("email"));
        call("removeAuthStateListener");
        // With the listener removed, signOut leaves the queue empty: it sends no result event of
        // its own.
        call("signOut");
        assertTrue(context.statusEvents.isEmpty());
    }

    @Test
    public void accountManagement() throws Exception {
        call("createUserWithEmailAndPassword", "ann10@x.com", "secret10");
        // getCurrentUser is called before the user commands, here and in the other tests that run
        // them; its JSON is not used.
        call("getCurrentUser");
        call("updateProfile", "Ann", "http://x.com/ann.png");
        call("updateEmail", "ann10b@x.com");
        call("updatePassword", "secret10b");
        call("sendPasswordResetEmail", "ann10b@x.com");
        call("reloadCurrentUser");
        call("reauthenticate", cred("password", "ann10b@x.com", "secret10b", ""));
        call("linkWithCredential", cred("github.com", "", "", "gh10"));
        // The password provider plus the linked github.com one.
        assertEquals(2, user().getJSONArray("providersData").length());
        call("unlink", "github.com");
        JSONObject user = user();
        assertEquals("Ann", user.getString("displayName"));
        assertEquals("http://x.com/ann.png", user.getString("photoUrl"));
        assertEquals("ann10b@x.com", user.getString("email"));
        assertEquals(1, user.getJSONArray("providersData").length());
        call("deleteUser");
        // The ten commands were queued without polling, so their results are checked in call
        // order, each a success with an empty message.
        for (String code : new String[]{CREATE_NEW_USER_RESULT, PROFILE_UPDATE_RESULT, EMAIL_UPDATE_RESULT, PASSWORD_UPDATE_RESULT,
                SEND_PASSWORD_RESET_EMAIL_RESULT, RELOAD_USER_INFO, REAUTHENTICATE_RESULT, LINK_WITH_RESULT, UNLINK_RESULT, DELETE_USER_RESULT}) {
            expect(code, RESULT_SUCCESS + "|||");
        }
        assertEquals("{}", call("getCurrentUser").getAsString());
    }

    @Test
    public void eachFailureReachesAs3WithItsResultCode() throws Exception {
        // A five-character password gets the weak-password code along with the message shown.
        call("createUserWithEmailAndPassword", "cat11@x.com", "12345");
        expect(CREATE_NEW_USER_RESULT, RESULT_AUTH_WEAK_PASSWORD + "|||Password should be at least 6 characters");
        // An address without "@" is reported as invalid credentials, not as a separate code.
        call("createUserWithEmailAndPassword", "cat11.x.com", "secret11");
        expectResult(CREATE_NEW_USER_RESULT, RESULT_AUTH_INVALID_CREDENTIALS);
        // Both creates are queued before polling: the first succeeds and the second, with the same
        // email, gets a collision.
        call("createUserWithEmailAndPassword", "dan11@x.com", "secret11");
        call("createUserWithEmailAndPassword", "dan11@x.com", "secret11");
        expectResult(CREATE_NEW_USER_RESULT, RESULT_SUCCESS);
        expectResult(CREATE_NEW_USER_RESULT, RESULT_AUTH_USER_COLLISION);
        // A wrong password gives invalid credentials, while an unknown email below gives invalid
        // user.
        call("signInWithCredential", cred("password", "dan11@x.com", "wrong11", ""));
        expectResult(SIGN_IN_RESULT, RESULT_AUTH_INVALID_CREDENTIALS);
        call("signInWithCredential", cred("password", "nobody11@x.com", "secret11", ""));
        expectResult(SIGN_IN_RESULT, RESULT_AUTH_INVALID_USER);
        call("sendPasswordResetEmail", "nobody11@x.com");
        expectResult(SEND_PASSWORD_RESET_EMAIL_RESULT, RESULT_AUTH_INVALID_USER);

        // The earlier weak-password attempt created nothing, so cat11 can be created now.
        call("createUserWithEmailAndPassword", "cat11@x.com", "secret11");
        expectResult(CREATE_NEW_USER_RESULT, RESULT_SUCCESS);
        call("getCurrentUser");
        call("updatePassword", "12345");
        expect(PASSWORD_UPDATE_RESULT, RESULT_AUTH_WEAK_PASSWORD + "|||Password should be at least 6 characters");
        call("updateEmail", "dan11@x.com");
        expectResult(EMAIL_UPDATE_RESULT, RESULT_AUTH_USER_COLLISION);
        // Reauthenticating cat11 with another account's credentials is refused as invalid
        // credentials.
        call("reauthenticate", cred("password", "dan11@x.com", "secret11", ""));
        expectResult(REAUTHENTICATE_RESULT, RESULT_AUTH_INVALID_CREDENTIALS);
        call("linkWithCredential", cred("password", "dan11@x.com", "secret11", ""));
        expectResult(LINK_WITH_RESULT, RESULT_AUTH_USER_COLLISION);
        // Unlinking a provider the user never linked gets the plain failure code.
        call("unlink", "google.com");
        expectResult(UNLINK_RESULT, RESULT_FAILED);

        // Moving the clock six minutes ahead makes the sign-in too old for email, password and
        // delete changes, which then need a recent login.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
        call("updateEmail", "cat11b@x.com");
        expectResult(EMAIL_UPDATE_RESULT, RESULT_AUTH_RECENT_LOGIN_REQUIERD);
        call("updatePassword", "secret11b");
        expectResult(PASSWORD_UPDATE_RESULT, RESULT_AUTH_RECENT_LOGIN_REQUIERD);
        call("deleteUser");
        expectResult(DELETE_USER_RESULT, RESULT_AUTH_RECENT_LOGIN_REQUIERD);
        // Reauthenticating restores a recent login so the delete goes through; the reload after it
        // finds the user gone. The three results are checked in call order.
        call("reauthenticate", cred("password", "cat11@x.com", "secret11", ""));
        call("deleteUser");
        call("reloadCurrentUser");
        expectResult(REAUTHENTICATE_RESULT, RESULT_SUCCESS);
        expectResult(DELETE_USER_RESULT, RESULT_SUCCESS);
        expectResult(RELOAD_USER_INFO, RESULT_AUTH_INVALID_USER);
    }

    @Test
    public void getTokenSendsTheTokenAfterTheResultCode() throws Exception {
        call("signInAnonymously");
        // Drops the sign-in events so only the token results remain.
        context.statusEvents.clear();
        call("getCurrentUser");
        call("getToken", false);
        call("getToken", false);
        call("getToken", true);
        String[] tokens = new String[3];
        for (int i = 0; i < 3; i++) {
            String[] event = context.statusEvents.poll();
            assertEquals(GET_USER_TOKEN, event[0]);
            assertTrue(event[1].startsWith(RESULT_SUCCESS + "|||"));
            // Skips the result code and the three-character "|||" separator, leaving the token.
            tokens[i] = event[1].substring(RESULT_SUCCESS.length() + 3);
        }
        assertFalse(tokens[0].isEmpty());
        // Without a forced refresh the same token comes back; getToken with true gets a new one.
        assertEquals(tokens[0], tokens[1]);
        assertNotEquals(tokens[0], tokens[2]);
    }

    @Test
    public void credentialJsonIsReadInKeyOrder() throws Exception {
        // "email" missing: reading stops there, so the access token after it stays ""
        call("signInWithCredential", "{\"id\":\"facebook.com\",\"accessToken\":\"fb12\"}");
        // The provider's userId comes from the access token, which was never read.
        assertEquals("", user().getJSONArray("providersData").getJSONObject(0).getString("userId"));
        call("signInWithCredential", cred("facebook.com", "", "", "fb12"));
        String uid = user().getString("userId");
        assertEquals("fb12", user().getJSONArray("providersData").getJSONObject(0).getString("userId"));
        call("signOut");
        call("signInWithCredential", cred("facebook.com", "", "", "fb12"));
        // Signing in again with the same token after signOut lands on the same Firebase user.
        assertEquals(uid, user().getString("userId"));
        // keys after the last one a provider reads may be left out
        call("createUserWithEmailAndPassword", "eve12@x.com", "secret12");
        call("signOut");
        call("signInWithCredential", "{\"id\":\"password\",\"email\":\"eve12@x.com\",\"password\":\"secret12\"}");
        assertEquals("eve12@x.com", user().getString("email"));
        // text that gives no credential is refused as an invalid credential
        context.statusEvents.clear();
        call("signInWithCredential", cred("yahoo.com", "", "", "y12"));
        expectResult(SIGN_IN_RESULT, RESULT_AUTH_INVALID_CREDENTIALS);
        call("getCurrentUser");
        // Text that is not even valid JSON is refused the same way by reauthenticate and link.
        call("reauthenticate", "{id");
        expectResult(REAUTHENTICATE_RESULT, RESULT_AUTH_INVALID_CREDENTIALS);
        call("linkWithCredential", "{id");
        expectResult(LINK_WITH_RESULT, RESULT_AUTH_INVALID_CREDENTIALS);
    }

    @Test
    public void userCommandsWithNoUserReportAnInvalidUser() throws Exception {
        // No getCurrentUser call precedes the request, and it is answered with the invalid-user
        // code.
        call("getToken", false);
        expectResult(GET_USER_TOKEN, RESULT_AUTH_INVALID_USER);
    }

    @Test
    public void userJson() throws Exception {
        // Signs out first because a user may remain signed in from an earlier test.
        call("signOut");
        assertEquals("{}", call("getCurrentUser").getAsString());
        call("signInAnonymously");
        String uid = user().getString("userId");
        // Missing fields come back as empty strings in this fixed key order; an anonymous user has
        // providerId "firebase" and no provider data.
        assertEquals("{\"email\":\"\",\"displayName\":\"\",\"photoUrl\":\"\",\"userId\":\"" + uid
                + "\",\"providerId\":\"firebase\",\"isAnonymous\":true,\"providersData\":[]}", call("getCurrentUser").getAsString());
        // Linking a password credential turns the anonymous user into a permanent one, so
        // isAnonymous becomes false.
        call("linkWithCredential", cred("password", "fay13@x.com", "secret13", ""));
        call("linkWithCredential", cred("google.com", "", "", "g13"));
        JSONObject user = user();
        assertFalse(user.getBoolean("isAnonymous"));
        JSONArray data = user.getJSONArray("providersData");
        assertEquals(2, data.length());
        // For the password provider userId is the email; for google.com below it is the token.
        assertEquals("{\"providerId\":\"password\",\"userId\":\"fay13@x.com\",\"displayName\":\"\",\"email\":\"fay13@x.com\",\"photoUrl\":\"\"}",
                data.get(0).toString());
        assertEquals("{\"providerId\":\"google.com\",\"userId\":\"g13\",\"displayName\":\"\",\"email\":\"\",\"photoUrl\":\"\"}",
                data.get(1).toString());
        call("initAuthListener");
        call("addAuthStateListener");
        // Drops the state event the new listener gets at once, so the next event is the one
        // signOut causes.
        context.statusEvents.clear();
        call("signOut");
        expect(AUTH_STATE_CHANGED, "{}");
    }
}
