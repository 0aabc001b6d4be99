/*
 * Constants for the Realtime Database extension: a log tag, a compile-time debug switch, and the
 * event codes it queues.
 */
package nativeTestFirebaseRealtimeDB;

/**
 * Log tag, debug switch and the event codes AirCommand sends. Each code is its own name, so no two
 * are equal.
 */
public class ExConsts {
	/**
	 * The Android log tag for this extension's messages.
	 */
	public static final String TAG = "FirebaseRealtimeDB";
	/**
	 * A constant false, so any branch tested only on it is dead code, and javac may leave it out
	 * of the class file.
	 */
	public static final boolean DEBUGGING = false;

	/**
	 * Child listener results: added, changed, moved or removed children, or a failed listener.
	 */
	public static final String CHILD_ADDED = "CHILD_ADDED";
	public static final String CHILD_CHANGE = "CHILD_CHANGE";
	public static final String CHILD_FAILED = "CHILD_FAILED";
	public static final String CHILD_MOVED = "CHILD_MOVED";
	public static final String CHILD_REMOVED = "CHILD_REMOVED";
	/**
	 * On-disconnect operations report one SUCCESS and one FAILURE code per operation: cancel,
	 * removeValue, setValue and updateChildren.
	 */
	public static final String DBWhenDisconnect_CANCEL_FAILURE = "DBWhenDisconnect_CANCEL_FAILURE";
	public static final String DBWhenDisconnect_CANCEL_SUCCESS = "DBWhenDisconnect_CANCEL_SUCCESS";
	public static final String DBWhenDisconnect_removeValue_FAILURE = "DBWhenDisconnect_removeValue_FAILURE";
	public static final String DBWhenDisconnect_removeValue_SUCCESS = "DBWhenDisconnect_removeValue_SUCCESS";
	public static final String DBWhenDisconnect_setValue_FAILURE = "DBWhenDisconnect_setValue_FAILURE";
	public static final String DBWhenDisconnect_setValue_SUCCESS = "DBWhenDisconnect_setValue_SUCCESS";
	public static final String DBWhenDisconnect_updateChildren_FAILURE = "DBWhenDisconnect_updateChildren_FAILURE";
	public static final String DBWhenDisconnect_updateChildren_SUCCESS = "DBWhenDisconnect_updateChildren_SUCCESS";
	/**
	 * Direct writes on a reference follow the same pattern, one SUCCESS and one FAILURE code for
	 * each of removeValue, setPriority, setValue and updateChildren.
	 */
	public static final String DB_DBReference_removeValue_FAILURE = "DB_DBReference_removeValue_FAILURE";
	public static final String DB_DBReference_removeValue_SUCCESS = "DB_DBReference_removeValue_SUCCESS";
	public static final String DB_DBReference_setPriority_FAILURE = "DB_DBReference_setPriority_FAILURE";
	public static final String DB_DBReference_setPriority_SUCCESS = "DB_DBReference_setPriority_SUCCESS";
	public static final String DB_DBReference_setValue_FAILURE = "DB_DBReference_setValue_FAILURE";
	public static final String DB_DBReference_setValue_SUCCESS = "DB_DBReference_setValue_SUCCESS";
	public static final String DB_DBReference_updateChildren_FAILURE = "DB_DBReference_updateChildren_FAILURE";
	public static final String DB_DBReference_updateChildren_SUCCESS = "DB_DBReference_updateChildren_SUCCESS";
	/**
	 * Results of a one-time read, kept apart from the continuing value listener codes at the end.
	 */
	public static final String SINGLE_VALUE_CHANGED = "SINGLE_VALUE_CHANGED";
	public static final String SINGLE_VALUE_CHANGE_FAILED = "SINGLE_VALUE_CHANGE_FAILED";
	/**
	 * Transaction codes cover progress as well as the final result, so more than one event may
	 * come from a single transaction.
	 */
	public static final String TRANSACTION_COMPLETE = "TRANSACTION_COMPLETE";
	public static final String TRANSACTION_FAILURE = "TRANSACTION_FAILURE";
	public static final String TRANSACTION_PROGRESS = "TRANSACTION_PROGRESS";
	/**
	 * Results of a value listener that stays registered, one event per change.
	 */
	public static final String VALUE_CHANGED = "VALUE_CHANGED";
	public static final String VALUE_CHANGE_FAILED = "VALUE_CHANGE_FAILED";
}
