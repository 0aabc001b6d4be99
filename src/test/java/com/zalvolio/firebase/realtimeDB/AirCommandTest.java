/*
 * Exercises the Realtime Database extension under Robolectric, where each reference, query,
 * onDisconnect object and listener is handed out as an integer handle and passed back into later
 * commands. Results come back as status events whose level splits at "|||" into fields, usually
 * the handle first and then a snapshot JSON or a message. Setup starts an AIRAppEntry activity,
 * builds a context and sends "init"; the event helper waits up to five seconds for each event, so
 * assertions follow the order in which the database finishes work. A transaction pauses at a
 * TRANSACTION_PROGRESS event until a DBMutableData continue command answers it.
 */
package com.zalvolio.firebase.realtimeDB;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

import air.com.generamobile.kingcraft.AIRAppEntry;
import air.com.generamobile.kingcraft.AS3Values;

/**
 * Drives the Realtime Database extension through its "command" function, as the AIR runtime
 * does. The database is one instance for the whole run, so each test writes under its own root
 * child.
 */
@RunWith(RobolectricTestRunner.class)
public class AirCommandTest {
	private FREContext context;
	private FREFunction command;

	@Before
	public void setUp() throws Exception {
		Robolectric.buildActivity(AIRAppEntry.class).setup();
		context = new MyExtension().createContext("");
		command = context.getFunctions().get("command");
		call("init");
	}

	private FREObject call(Object... args) {
		return command.call(context, AS3Values.toFREObjects(args));
	}

	private int handle(Object... args) throws Exception {
		// Commands that create a reference, query, onDisconnect object or listener return its
		// handle as an int; -1 stands for no reference, such as the parent of the root.
		return call(args).getAsInt();
	}

	/** The next event, which must have this code; returns its payload. */
	private String event(String code) throws Exception {
		// Waits up to five seconds for the event instead of failing at once on an empty queue.
		String[] e = context.statusEvents.poll(5, TimeUnit.SECONDS);
		// A timeout compares null against the code, so the test fails on the assertion rather than
		// on e[0].
		assertEquals(code, e == null ? null : e[0]);
		return e[1];
	}

	private static String[] parts(String payload) {
		// The -1 limit keeps empty trailing fields: "7|||" splits into "7" and "", not just "7",
		// which lets tests check an empty field.
		return payload.split("\\|\\|\\|", -1);
	}

	private void set(int ref, Object value, int valueType) throws Exception {
		// Arguments are handle, value, priority and a value-type code, with "" as the priority. On
		// success the level is the handle, "|||" and nothing else.
		call("DBReference_setValue", ref, value, "", valueType);
		assertEquals(ref + "|||", event("DB_DBReference_setValue_SUCCESS"));
	}

	private JSONObject read(int ref) throws Exception {
		call("DBQuery_addSingleValueEventListener", ref, "DBReference");
		// A single-value listener fires once; its second field is the snapshot JSON with "value"
		// and "priority".
		return new JSONObject(parts(event("SINGLE_VALUE_CHANGED"))[1]);
	}

	/** The keys a new child listener is given, in order. */
	private String keys(int query) throws Exception {
		handle("DBQuery_addChildEventListener", query, "DBQuery");
		StringBuilder keys = new StringBuilder();
		// Drains only the events already queued, without waiting, and takes the key from each
		// event's snapshot field.
		for (String[] e; (e = context.statusEvents.poll()) != null; ) {
			keys.append(new JSONObject(parts(e[1])[1]).getString("key")).append(' ');
		}
		// Keys come out space-separated, such as "b c d e".
		return keys.toString().trim();
	}

	@Test
	public void databaseAndReferences() throws Exception {
		assertTrue(call("getSdkVersion").getAsString().length() > 0);
		call("setLogLevel", 4);
		int ref = handle("createReferenceWithPath", "job11/a");
		int child = handle("DBReference_child", ref, "b/c");
		assertEquals("c", call("DBReference_getKey", child).getAsString());
		// The parent of b/c under job11/a is b.
		assertEquals("b", call("DBReference_getKey", handle("DBReference_getParent", child)).getAsString());
		// The root has no parent, so the handle is -1.
		assertEquals(-1, handle("DBReference_getParent", handle("DBReference_getRoot", child)));
		String first = call("DBReference_getKey", handle("DBReference_push", ref)).getAsString();
		String second = call("DBReference_getKey", handle("DBReference_push", ref)).getAsString();
		// Push keys sort in the order they were made.
		assertTrue(first.compareTo(second) < 0);
		// setPersistenceEnabled must come before any other use of the database; the
		// IllegalStateException comes straight out of command.call.
		try {
			call("setPersistenceEnabled", true);
			fail("accepted after the database was used");
		} catch (IllegalStateException expected) {
		}
	}

	@Test
	public void writes() throws Exception {
		int ref = handle("createReferenceWithPath", "job12");
		set(ref, "{\"a\":1,\"b\":{\"c\":\"x\"}}", 1);
		// A path key such as "b/c" updates that one leaf and leaves the rest of b alone, while d
		// is added.
		call("DBReference_updateChildren", ref, "{\"b/c\":\"y\",\"d\":true}");
		assertEquals(ref + "|||", event("DB_DBReference_updateChildren_SUCCESS"));
		call("DBReference_setPriority", ref, "p");
		assertEquals(ref + "|||", event("DB_DBReference_setPriority_SUCCESS"));
		int a = handle("DBReference_child", ref, "a");
		call("DBReference_removeValue", a);
		assertEquals(a + "|||", event("DB_DBReference_removeValue_SUCCESS"));
		JSONObject snapshot = read(ref);
		assertEquals("p", snapshot.getString("priority"));
		// a is gone after removeValue, b.c holds the updated "y" and d was added.
		assertEquals("{\"b\":{\"c\":\"y\"},\"d\":true}", snapshot.getJSONObject("value").toString());
	}

	@Test
	public void queriesAndListeners() throws Exception {
		int ref = handle("createReferenceWithPath", "job13");
		set(ref, "{\"x\":3,\"y\":1,\"z\":2}", 1);
		// The last argument tells the command whether the handle is a reference or a query.
		int byValue = handle("DBQuery_orderByValue", ref, "DBReference");
		// Ordered by value, x=3, y=1, z=2 becomes y, z, x, and the first two are y and z.
		int query = handle("DBQuery_limitToFirst", byValue, 2, "DBQuery");
		call("DBQuery_keepSynced", query, true, "DBQuery");
		int valueListener = handle("DBQuery_addValueEventListener", query, "DBQuery");
		assertEquals("{\"y\":1,\"z\":2}", new JSONObject(parts(event("VALUE_CHANGED"))[1]).getJSONObject("value").toString());
		int childListener = handle("DBQuery_addChildEventListener", query, "DBQuery");
		// The third field is the previous child's key: y has none, shown as "null", and z follows
		// y.
		assertEquals("null", parts(event("CHILD_ADDED"))[2]);
		assertEquals("y", parts(event("CHILD_ADDED"))[2]);

		// Setting x to 0 with type 3 moves it to the front, so the window becomes x, y: the value
		// event comes first, then z leaves and x enters, and the write's own success comes last.
		call("DBReference_setValue", handle("DBReference_child", ref, "x"), 0.0, "", 3);
		assertEquals("{\"x\":0,\"y\":1}", new JSONObject(parts(event("VALUE_CHANGED"))[1]).getJSONObject("value").toString());
		assertEquals("z", new JSONObject(parts(event("CHILD_REMOVED"))[1]).getString("key"));
		assertEquals("x", new JSONObject(parts(event("CHILD_ADDED"))[1]).getString("key"));
		event("DB_DBReference_setValue_SUCCESS");

		call("DBQuery_removeValueEventListener", query, valueListener, "DBQuery");
		call("DBQuery_removeChildEventListener", query, childListener, "DBQuery");
		set(handle("DBReference_child", ref, "w"), -1.0, 3);
		// With both listeners removed, writing w queues only the write result, which set already
		// consumed.
		assertNull(context.statusEvents.poll());
		// getRef gives the query's reference, read unfiltered: x, y, z and w.
		assertEquals(4, read(handle("DBQuery_getRef", query, "DBQuery")).getJSONObject("value").length());
	}

	@Test
	public void transactions() throws Exception {
		int ref = handle("createReferenceWithPath", "job14");
		set(ref, 5.0, 3);
		// true means the transaction started; it then waits at TRANSACTION_PROGRESS for an answer.
		assertTrue(call("DBReference_runTransaction", ref).getAsBool());
		assertEquals(ref + "|||", event("TRANSACTION_PROGRESS"));
		// The DBMutableData getters take no handle and read the transaction in progress.
		assertEquals(5.0, call("DBMutableData_getValue").getAsDouble(), 0);
		assertEquals("job14", call("DBMutableData_getKey").getAsString());
		call("DBMutableData_setValue", ref, 7.0, 3);
		call("DBMutableData_setPriority", ref, "p");
		assertEquals("p", call("DBMutableData_getPriority").getAsString());
		// continueSuccess commits the new value and priority, which TRANSACTION_COMPLETE reports.
		call("DBMutableData_continueSuccess");
		JSONObject snapshot = new JSONObject(parts(event("TRANSACTION_COMPLETE"))[1]);
		assertEquals(7, snapshot.getInt("value"));
		assertEquals("p", snapshot.getString("priority"));
	}

	@Test
	public void aRetriedTransactionTakesTheNewAnswer() throws Exception {
		int ref = handle("createReferenceWithPath", "retry");
		set(ref, 1.0, 3);
		assertTrue(call("DBReference_runTransaction", ref).getAsBool());
		event("TRANSACTION_PROGRESS");
		call("DBMutableData_setValue", ref, 2.0, 3);
		set(ref, 5.0, 3);
		call("DBMutableData_continueSuccess");
		event("TRANSACTION_PROGRESS");
		assertEquals(5.0, call("DBMutableData_getValue").getAsDouble(), 0);
		call("DBMutableData_setValue", ref, 9.0, 3);
		// Aborting the rerun keeps 5; neither 2 nor 9 is written.
		call("DBMutableData_continueAbort");
		assertEquals(5, new JSONObject(parts(event("TRANSACTION_COMPLETE"))[1]).getInt("value"));
	}

	@Test
	public void onDisconnectAndConnection() throws Exception {
		int ref = handle("createReferenceWithPath", "job15");
		int gone = handle("DBReference_child", ref, "gone");
		set(gone, "here", 2);
		// onDisconnect handles are numbered apart from reference handles.
		int status = handle("DBReference_onDisconnect", handle("DBReference_child", ref, "status"));
		// Stores "offline" with priority "p" at status, to be written once the client disconnects.
		call("DBWhenDisconnect_setValue", status, "offline", "p", 2);
		assertEquals(status + "|||", event("DBWhenDisconnect_setValue_SUCCESS"));
		int onGone = handle("DBReference_onDisconnect", gone);
		call("DBWhenDisconnect_removeValue", onGone);
		assertEquals(onGone + "|||", event("DBWhenDisconnect_removeValue_SUCCESS"));
		int onRef = handle("DBReference_onDisconnect", ref);
		call("DBWhenDisconnect_updateChildren", onRef, "{\"seen/by\":\"server\"}");
		assertEquals(onRef + "|||", event("DBWhenDisconnect_updateChildren_SUCCESS"));

		// While offline the queued onDisconnect writes are not visible locally, and the local
		// write to kept shows at once but reports success only after goOnline.
		call("goOffline");
		int kept = handle("DBReference_child", ref, "kept");
		call("DBReference_setValue", kept, "yes", "", 2);
		JSONObject local = read(ref).getJSONObject("value");
		assertEquals("yes", local.getString("kept"));
		assertEquals("here", local.getString("gone"));
		assertFalse(local.has("status"));
		call("goOnline");
		assertEquals(kept + "|||", event("DB_DBReference_setValue_SUCCESS"));
		JSONObject value = read(ref).getJSONObject("value");
		// Going offline and back ran all three onDisconnect operations: status set, gone removed,
		// seen/by added.
		assertEquals("offline", value.getString("status"));
		assertFalse(value.has("gone"));
		assertEquals("server", value.getJSONObject("seen").getString("by"));
		assertEquals("yes", value.getString("kept"));

		call("goOffline");
		call("DBReference_setValue", kept, "no", "", 2);
		// purgeOutstandingWrites cancels the write of "no", which fails with the message shown, so
		// kept stays "yes".
		call("purgeOutstandingWrites");
		assertEquals(kept + "|||The write was canceled by the user.", event("DB_DBReference_setValue_FAILURE"));
		call("goOnline");
		assertEquals("yes", read(ref).getJSONObject("value").getString("kept"));
	}

	@Test
	public void handleNumbering() throws Exception {
		// Reference and query handles share one count starting at 0.
		assertEquals(0, handle("createReference"));
		assertEquals(1, handle("createReferenceWithPath", "handles"));
		assertEquals(2, handle("DBReference_child", 1, "x"));
		// A -1 result does not use up a number, so the root gets 3.
		assertEquals(-1, handle("DBReference_getParent", 0));
		assertEquals(3, handle("DBReference_getRoot", 2));
		assertEquals(4, handle("DBQuery_orderByKey", 1, "DBReference"));
		// onDisconnect, value listener and child listener handles each count from 0 on their own.
		assertEquals(0, handle("DBReference_onDisconnect", 2));
		assertEquals(0, handle("DBQuery_addValueEventListener", 2, "DBReference"));
		assertEquals(0, handle("DBQuery_addChildEventListener", 2, "DBReference"));
		// cleanAllReferences restarts both the reference and onDisconnect counts at 0.
		call("cleanAllReferences");
		assertEquals(0, handle("createReferenceWithPath", "handles"));
		assertEquals(0, handle("DBReference_onDisconnect", 0));
		context.statusEvents.clear();
		// Only the write result is queued: the value listener added on this path before
		// cleanAllReferences no longer reports.
		call("DBReference_setValue", handle("DBReference_child", 0, "x"), "new", "", 2);
		assertEquals("DB_DBReference_setValue_SUCCESS", context.statusEvents.poll()[0]);
		assertNull(context.statusEvents.poll());
	}

	@Test
	public void valueTypes() throws Exception {
		int ref = handle("createReferenceWithPath", "types");
		// Taken before any write, so the server timestamp must fall between it and the time of the
		// check.
		long before = System.currentTimeMillis();
		// Creates gone so the type-6 write below can be seen removing it.
		call("DBReference_updateChildren", ref, "{\"gone\":1}");
		// Each row is child name, value and type code: 1 JSON object, 2 string, 3 number, 4
		// boolean, 5 JSON list, and 6 removes the child, as the checks below show. The string
		// "DBServerValue_TIMESTAMP" with type 2 becomes the server time.
		Object[][] writes = {{"map", "{\"x\":2.0,\"n\":null}", 1}, {"string", "text", 2}, {"number", 2.5, 3}, {"bool", true, 4},
				{"list", "[\"p\",\"q\"]", 5}, {"time", "DBServerValue_TIMESTAMP", 2}, {"gone", "7", 6}};
		for (Object[] w : writes) {
			call("DBReference_setValue", handle("DBReference_child", ref, w[0]), w[1], "", w[2]);
		}
		// Drops the write results without checking them.
		context.statusEvents.clear();
		JSONObject value = read(ref).getJSONObject("value");
		// The null entry in the map is not stored, and 2.0 reads back as 2.
		assertEquals("{\"x\":2}", value.get("map").toString());
		assertEquals("text", value.get("string"));
		assertEquals(2.5, value.getDouble("number"), 0);
		assertEquals(true, value.get("bool"));
		assertEquals("[\"p\",\"q\"]", value.get("list").toString());
		assertTrue(value.getLong("time") >= before && value.getLong("time") <= System.currentTimeMillis());
		assertFalse(value.has("gone"));
		// Text that is not valid JSON fails the write, and the map keeps its old content.
		call("DBReference_setValue", handle("DBReference_child", ref, "map"), "{x", "", 1);
		assertEquals("DB_DBReference_setValue_FAILURE", context.statusEvents.poll()[0]);
		assertEquals(2, read(ref).getJSONObject("value").getJSONObject("map").getInt("x"));
	}

	@Test
	public void queryWindows() throws Exception {
		int ref = handle("createReferenceWithPath", "windows");
		set(ref, "{\"a\":{\"s\":1},\"b\":{\"s\":2},\"c\":{\"s\":2},\"d\":{\"s\":3},\"e\":{\"s\":\"t\"},\"f\":{\"s\":true},\"g\":{}}", 1);
		// Ordering by child s puts booleans before numbers and numbers before strings, with equal
		// values ordered by key; g holds an empty object, which is never stored, so it does not
		// appear.
		int byS = handle("DBQuery_orderByChild", ref, "s", "DBReference");
		assertEquals("f a b c d e", keys(byS));
		// Bounds take a value, a key and a type code: 1 string, 2 number, 3 boolean. An empty key
		// sets no key bound, so both b and c match 2, while the key "c" starts inside the tie at
		// c.
		assertEquals("b c d e", keys(handle("DBQuery_startAt", byS, 2.0, "", 2, "DBQuery")));
		assertEquals("c d e", keys(handle("DBQuery_startAt", byS, 2.0, "c", 2, "DBQuery")));
		assertEquals("f a b c", keys(handle("DBQuery_endAt", byS, 2.0, "", 2, "DBQuery")));
		// endAt with key b stops inside the tie, dropping c.
		assertEquals("f a b", keys(handle("DBQuery_endAt", byS, 2.0, "b", 2, "DBQuery")));
		assertEquals("b c", keys(handle("DBQuery_equalTo", byS, 2.0, "", 2, "DBQuery")));
		assertEquals("c", keys(handle("DBQuery_equalTo", byS, 2.0, "c", 2, "DBQuery")));
		assertEquals("e", keys(handle("DBQuery_equalTo", byS, "t", "", 1, "DBQuery")));
		assertEquals("f", keys(handle("DBQuery_equalTo", byS, true, "", 3, "DBQuery")));
		// Limits apply after ordering, so the first two are f and a and the last two are d and e.
		assertEquals("f a", keys(handle("DBQuery_limitToFirst", byS, 2, "DBQuery")));
		assertEquals("d e", keys(handle("DBQuery_limitToLast", byS, 2, "DBQuery")));
		// Ordered by key, starting at "b" gives every key from b on.
		assertEquals("b c d e f", keys(handle("DBQuery_startAt", handle("DBQuery_orderByKey", ref, "DBReference"), "b", "", 1, "DBQuery")));
	}

	@Test
	public void childEventPayloads() throws Exception {
		int ref = handle("createReferenceWithPath", "children");
		// The listener starts before any child exists, so each event comes from a write below.
		int listener = handle("DBQuery_addChildEventListener", ref, "DBReference");
		int a = handle("DBReference_child", ref, "a");
		call("DBReference_setValue", a, "1", "", 2);
		String[] added = parts(event("CHILD_ADDED"));
		// The first field is the handle of the listened reference, not of the child written.
		assertEquals(ref + "", added[0]);
		assertEquals("a", new JSONObject(added[1]).getString("key"));
		// a is the first child, so its previous key is "null".
		assertEquals("null", added[2]);
		event("DB_DBReference_setValue_SUCCESS");
		call("DBReference_setValue", handle("DBReference_child", ref, "b"), "2", "", 2);
		assertEquals("a", parts(event("CHILD_ADDED"))[2]);
		event("DB_DBReference_setValue_SUCCESS");
		// Giving a the priority "z" sorts it after b, which has none, so a is both changed and
		// moved, each event naming b as the child before it.
		call("DBReference_setValue", a, "3", "z", 2);
		assertEquals("b", parts(event("CHILD_CHANGE"))[2]);
		String[] moved = parts(event("CHILD_MOVED"));
		assertEquals("z", new JSONObject(moved[1]).getString("priority"));
		assertEquals("b", moved[2]);
		event("DB_DBReference_setValue_SUCCESS");
		call("DBReference_removeValue", a);
		// A removed child's event has an empty third field.
		assertEquals("", parts(event("CHILD_REMOVED"))[2]);
		call("DBQuery_removeChildEventListener", ref, listener, "DBReference");
	}

	@Test
	public void secondTransactionRefusedAndAbortKeepsData() throws Exception {
		int ref = handle("createReferenceWithPath", "abort");
		set(ref, "same", 2);
		assertTrue(call("DBReference_runTransaction", ref).getAsBool());
		event("TRANSACTION_PROGRESS");
		// A second transaction while the first waits for its answer is refused with false.
		assertFalse(call("DBReference_runTransaction", ref).getAsBool());
		call("DBMutableData_setValue", ref, "changed", 2);
		call("DBMutableData_continueAbort");
		// Aborting discards "changed": the complete event and a fresh read both show "same".
		assertEquals("same", new JSONObject(parts(event("TRANSACTION_COMPLETE"))[1]).getString("value"));
		assertEquals("same", read(ref).getString("value"));
	}

	@Test
	public void cancelDropsOnDisconnectWrites() throws Exception {
		int ref = handle("createReferenceWithPath", "cancel");
		set(ref, "{\"x\":\"kept\"}", 1);
		int onX = handle("DBReference_onDisconnect", handle("DBReference_child", ref, "x"));
		call("DBWhenDisconnect_setValue", onX, "dropped", "", 2);
		int onRef = handle("DBReference_onDisconnect", ref);
		call("DBWhenDisconnect_updateChildren", onRef, "{\"y\":\"dropped\"}");
		context.statusEvents.clear();
		// Cancelling on the parent also drops the write queued through child x's onDisconnect
		// handle, so the reconnect below applies neither.
		call("DBWhenDisconnect_cancel", onRef);
		assertEquals(onRef + "|||", event("DBWhenDisconnect_CANCEL_SUCCESS"));
		// Going offline and back would run any onDisconnect writes still queued.
		call("goOffline");
		call("goOnline");
		assertEquals("{\"x\":\"kept\"}", read(ref).getJSONObject("value").toString());
	}

	@Test
	public void testVersionDialogClosesOnOk() {
		// isTestVersion shows an alert dialog.
		call("isTestVersion");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the dialog's dismissal completes before the check.
		shadowOf(getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
