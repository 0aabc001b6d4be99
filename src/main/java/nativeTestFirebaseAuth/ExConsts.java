/*
 * String constants for the Auth extension's status events: event codes name what finished, and
 * result codes tell how it ended.
 */
package nativeTestFirebaseAuth;

/**
 * Event codes and result codes of the Auth extension. Each value is its own name, so each is
 * distinct.
 */
public class ExConsts {
	// event codes
	public static final String AUTH_STATE_CHANGED = "AUTH_STATE_CHANGED";
	/**
	 * Each value is the constant's exact name, so renaming or respelling a constant changes the
	 * string sent and the string ActionScript must compare against.
	 */
	public static final String SIGN_IN_RESULT = "SIGN_IN_RESULT";
	public static final String CREATE_NEW_USER_RESULT = "CREATE_NEW_USER_RESULT";
	public static final String SEND_PASSWORD_RESET_EMAIL_RESULT = "SEND_PASSWORD_RESET_EMAIL_RESULT";
	public static final String RELOAD_USER_INFO = "RELOAD_USER_INFO";
	public static final String PROFILE_UPDATE_RESULT = "PROFILE_UPDATE_RESULT";
	public static final String EMAIL_UPDATE_RESULT = "EMAIL_UPDATE_RESULT";
	public static final String PASSWORD_UPDATE_RESULT = "PASSWORD_UPDATE_RESULT";
	public static final String DELETE_USER_RESULT = "DELETE_USER_RESULT";
	public static final String REAUTHENTICATE_RESULT = "REAUTHENTICATE_RESULT";
	public static final String LINK_WITH_RESULT = "LINK_WITH_RESULT";
	public static final String UNLINK_RESULT = "UNLINK_RESULT";
	/**
	 * An event code for a token result, in the same group as the events above rather than the
	 * result codes below.
	 */
	public static final String GET_USER_TOKEN = "GET_USER_TOKEN";

	// result codes, sent before "|||" in an event's level
	public static final String RESULT_SUCCESS = "RESULT_SUCCESS";
	/**
	 * A general failure, alongside RESULT_UNKNOWN and the specific auth failures that follow.
	 */
	public static final String RESULT_FAILED = "RESULT_FAILED";
	public static final String RESULT_UNKNOWN = "RESULT_UNKNOWN";
	public static final String RESULT_AUTH_WEAK_PASSWORD = "RESULT_AUTH_WEAK_PASSWORD";
	public static final String RESULT_AUTH_INVALID_CREDENTIALS = "RESULT_AUTH_INVALID_CREDENTIALS";
	/**
	 * The value is spelled exactly as the name, and that exact spelling is what gets sent.
	 */
	public static final String RESULT_AUTH_RECENT_LOGIN_REQUIERD = "RESULT_AUTH_RECENT_LOGIN_REQUIERD";
	public static final String RESULT_AUTH_INVALID_USER = "RESULT_AUTH_INVALID_USER";
	public static final String RESULT_AUTH_USER_COLLISION = "RESULT_AUTH_USER_COLLISION";
}
