/*
 * Bridges an AIR application to the Firebase Realtime Database on Android through one FREFunction,
 * call, which reads a command name from the first argument and switches on it. Firebase
 * references, queries, OnDisconnect objects and listeners made here are kept in instance lists,
 * and AIR gets back each object's list index as a handle that later commands pass in to say which
 * object to act on. Results of asynchronous work go back as status events whose level text is
 * "handle|||payload", the payload often a JSON form of a DataSnapshot. init must run before any
 * other Firebase command, since it creates the database instance and the lists. Transactions run
 * through RunTransactionTask, which holds Firebase's transaction callback until AIR answers with
 * continueSuccess or continueAbort, sharing the current MutableData through a static field.
 */
package com.zalvolio.firebase.realtimeDB;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Logger;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.OnDisconnect;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import nativeTestFirebaseRealtimeDB.Conversions;
import nativeTestFirebaseRealtimeDB.ExConsts;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only call is exposed; every other member serves a case of its switch. Each instance keeps its
 * own lists, so a handle is meaningful only to the instance that issued it.
 */
public class AirCommand implements FREFunction {
	/**
	 * Constant names must equal the strings AIR sends in params[0] exactly, since call resolves
	 * them with valueOf, which is case-sensitive and throws IllegalArgumentException for a name
	 * not listed here.
	 */
	private enum commands{isTestVersion, init, cleanAllReferences, dispose, goOffline, goOnline, purgeOutstandingWrites, getSdkVersion, setLogLevel, setPersistenceEnabled,
		createReference,createReferenceWithPath,createReferenceWithURL,
		DBReference_child,DBReference_getKey,DBReference_getParent,DBReference_getRoot,DBReference_onDisconnect, DBReference_push, DBReference_removeValue,
		DBReference_runTransaction, DBReference_setPriority, DBReference_setValue, DBReference_updateChildren,
		DBMutableData_continueSuccess,DBMutableData_continueAbort,DBMutableData_getValue,DBMutableData_setValue,DBMutableData_getKey,DBMutableData_getPriority,DBMutableData_setPriority,
		DBQuery_addValueEventListener,DBQuery_removeValueEventListener,DBQuery_addChildEventListener,DBQuery_removeChildEventListener,DBQuery_addSingleValueEventListener,
		DBQuery_startAt,DBQuery_endAt,DBQuery_limitToFirst,DBQuery_limitToLast,DBQuery_equalTo,DBQuery_getRef,DBQuery_keepSynced,DBQuery_orderByChild,DBQuery_orderByKey,DBQuery_orderByPriority,DBQuery_orderByValue,
		DBWhenDisconnect_cancel, DBWhenDisconnect_removeValue, DBWhenDisconnect_setValue, DBWhenDisconnect_updateChildren
	}

	/**
	 * Refreshed from the context on every call; showTestVersionDialog builds its dialog on it.
	 */
	private Activity _activity;
	/**
	 * Static, so shared by all instances. Set in RunTransactionTask.onPreExecute and cleared in
	 * the transaction's onComplete; while it is set, runTransaction answers false instead of
	 * starting a second transaction.
	 */
	public static boolean isTransactionBusy;
	/**
	 * The MutableData of the transaction attempt now waiting for AIR. The DBMutableData commands
	 * read and change it, and continueSuccess or continueAbort notify on it to release the waiting
	 * thread.
	 */
	public static MutableData currMutableData;
	
	/**
	 * Set once showTestVersionDialog has shown the dialog.
	 */
	private boolean isDialogCalled = false;
	/**
	 * Set when the dialog's OK button is pressed.
	 */
	private boolean isDialogClicked = false;
	
	/**
	 * Created by init and used by goOffline, goOnline, purgeOutstandingWrites,
	 * setPersistenceEnabled, setLogLevel, createReference and createReferenceWithPath.
	 */
	private FirebaseDatabase _db;
	
	/**
	 * When we create a DatabaseReference object, we pass it to this list and later we will 
	 * send the index of this object to the AIR so later it will send it back to us when we 
	 * need to call a method on that specific DatabaseReference
	 */
	private ArrayList<Query> _dbReferences;
	
	/**
	 * The same as _dbReferences, but for OnDisconnect objects
	 */
	private ArrayList<OnDisconnect> _dbRefOnDisconnectList;

	/**
	 * Handle list for value listeners, in the order they were added. Entries are never removed one
	 * by one, so a listener's index stays valid until cleanAllReferences or init.
	 */
	private ArrayList<ValueEventListener> _listenersValue;
	/**
	 * Handle list for child listeners, kept by the same rules as _listenersValue.
	 */
	private ArrayList<ChildEventListener> _childListeners;
	/**
	 * The transaction task most recently started; continueSuccess and continueAbort set their flag
	 * on it.
	 */
	private RunTransactionTask _transactionTask;
	
	/**
	 * params[0] is always the command name and the rest depend on the command. The result is null
	 * for commands that produce nothing, otherwise a handle, text, number or boolean.
	 */
	@Override
	public FREObject call(FREContext context, FREObject[] params) {
		// get the command
		String command = Conversions.AS3toJavaString(params[0]);
		
		// clear free object
		FREObject result = null;
		
		_activity = context.getActivity();
		
		// A name that is in commands but has no case of its own, such as dispose, reaches default
		// and returns null.
		switch(commands.valueOf(command)){
			case isTestVersion:
				showTestVersionDialog();
			break;

			case init:
				// Must come first, as every other Firebase case reads _db or one of the lists.
				// Running init again replaces the lists, so handles given out before it no longer
				// refer to anything.
				_db = FirebaseDatabase.getInstance();
				_dbReferences = new ArrayList<Query>();
				_dbRefOnDisconnectList = new ArrayList<OnDisconnect>();
				_listenersValue = new ArrayList<ValueEventListener>();
				_childListeners = new ArrayList<ChildEventListener>();
			break;
			case cleanAllReferences:
				// Every earlier handle is invalid after this, and numbering starts again at 0. The
				// listeners are taken off first, since their handles are lost with the lists; taking
				// one off a query that does not hold it does nothing.
				for(Query q : _dbReferences){
					for(ValueEventListener l : _listenersValue) q.removeEventListener(l);
					for(ChildEventListener l : _childListeners) q.removeEventListener(l);
				}
				_dbReferences.clear();
				_dbRefOnDisconnectList.clear();
				_listenersValue.clear();
				_childListeners.clear();	
			break;
			case goOffline:
				_db.goOffline();
			break;
			case goOnline:
				_db.goOnline();	
			break;
			case purgeOutstandingWrites:
				_db.purgeOutstandingWrites();			
			break;
			case getSdkVersion:
				result = Conversions.JavatoAS3String(FirebaseDatabase.getSdkVersion());	
			break;
			case setLogLevel:
				// Takes a code from 1 to 5; see setLogLevel below for the mapping.
				setLogLevel(Conversions.AS3toJavaInteger(params[1]));			
			break;
			case setPersistenceEnabled:
				// Firebase allows this only before the database instance is otherwise used, so AIR
				// should send it right after init and before creating references.
				_db.setPersistenceEnabled(Conversions.AS3toJavaBoolean(params[1]));			
			break;
			case createReference:
				// Each new object is appended and its index returned, so handles count up from 0
				// in creation order: after init, createReference returns 0 and a following
				// createReferenceWithPath returns 1.
				_dbReferences.add(_db.getReference());
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);	
			break;
			case createReferenceWithPath:
				_dbReferences.add(_db.getReference(Conversions.AS3toJavaString(params[1])));
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);	
			break;
			
			// DBReference
			case DBReference_child:
				// findRef returns Object; the cast assumes the handle was made for a
				// DatabaseReference, not a query, or it throws ClassCastException. The child gets
				// a new handle and the parent's handle stays valid.
				DatabaseReference currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
				_dbReferences.add(currRef.child(Conversions.AS3toJavaString(params[2])));
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);	
				break;
			case DBReference_getKey:
				currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
				result = Conversions.JavatoAS3String(currRef.getKey());
				break;
			case DBReference_getParent:
				currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
				// getParent is null at the root location; AIR then gets -1 instead of a handle,
				// and nothing is added.
				DatabaseReference parent = currRef.getParent();
				if(parent != null){
					_dbReferences.add(parent);
					result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				}else{
					result = Conversions.JavatoAS3Integer(-1);
				}
				break;
			case DBReference_getRoot:
				currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
				// Each call appends a new entry even if the root already has a handle, so repeated
				// calls return different handles for equal references.
				_dbReferences.add(currRef.getRoot());
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBReference_onDisconnect:
				currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
				// OnDisconnect objects have their own list, so their handles count separately: a
				// reference with handle 4 may get OnDisconnect handle 0.
				_dbRefOnDisconnectList.add(currRef.onDisconnect());
				result = Conversions.JavatoAS3Integer(_dbRefOnDisconnectList.size()-1);
				break;
			case DBReference_push:
				currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
				// push gives a child with a newly generated key; only the reference is stored, and
				// nothing is written until setValue is sent with its handle.
				_dbReferences.add(currRef.push());
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBReference_removeValue:
				DBReference_removeValue(Conversions.AS3toJavaInteger(params[1]));
				break;
			case DBReference_runTransaction:
				// Only one transaction runs at a time: while one is in progress AIR gets false and
				// no task is made.
				if(isTransactionBusy){
					result = Conversions.JavatoAS3Boolean(false);
				}else{
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					if(_transactionTask != null){
						_transactionTask = null;
					}
					
					_transactionTask = new RunTransactionTask();
					_transactionTask.set_ref(currRef);
					// params[1], the reference handle, becomes the id on every event of this
					// transaction.
					_transactionTask.set_id(Conversions.AS3toJavaInteger(params[1]));
					// execute runs onPreExecute on this thread before returning, so
					// isTransactionBusy is already true when true goes back to AIR.
					_transactionTask.execute();					
					result = Conversions.JavatoAS3Boolean(true);
				}
				break;
			case DBReference_setPriority:
				DBReference_setPriority(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaString(params[2]));
				break;
			case DBReference_setValue:
				DBReference_setValue(params);
				break;
			case DBReference_updateChildren:
				DBReference_updateChildren(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaString(params[2]));
				break;

			// DBMutableData
			case DBMutableData_continueSuccess:
				// Valid only while a doTransaction call is waiting, that is after AIR has received
				// TRANSACTION_PROGRESS. The flag is set before notify, and notify happens under
				// the lock the waiter holds, so the woken loop sees it and returns
				// Transaction.success.
				_transactionTask.set_transactionSuccess(true);
				synchronized (currMutableData) {
					currMutableData.notify();
                }
				break;
			case DBMutableData_continueAbort:
				// Same handshake, but the woken loop returns Transaction.abort, so nothing AIR set
				// on currMutableData is written.
				_transactionTask.set_transactionAbort(true);
				synchronized (currMutableData) {
                    currMutableData.notify();
                }
				break;
			case DBMutableData_getValue:
				result = DBMutableData_getValue();
				break;
			case DBMutableData_setValue:
				DBMutableData_setValue(params);
				break;
			case DBMutableData_getKey:
				// The root location has no key; AIR gets empty text then.
				result = Conversions.JavatoAS3String(currMutableData.getKey() != null ? currMutableData.getKey() : "");
				break;
			case DBMutableData_getPriority:
				// A priority may be a number, and AIR gets it as text.
				result = Conversions.JavatoAS3String(currMutableData.getPriority() != null ? currMutableData.getPriority().toString() : null);
				break;
			case DBMutableData_setPriority:
				// Reads params[2]; params[1] is not used here. The priority is always set as text.
				currMutableData.setPriority(Conversions.AS3toJavaString(params[2]));
				break;

			// DATA QUERY
			case DBQuery_addValueEventListener:
				// Returns the new listener's handle, which DBQuery_removeValueEventListener needs
				// back in params[2], with the query handle in params[1].
				result = Conversions.JavatoAS3Integer(DBQuery_addValueEventListener(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaString(params[2])));
				break;
			case DBQuery_removeValueEventListener:
				DBQuery_removeValueEventListener(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaInteger(params[2]), Conversions.AS3toJavaString(params[3]));
				break;
			case DBQuery_addChildEventListener:
				result = Conversions.JavatoAS3Integer(DBQuery_addChildEventListener(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaString(params[2])));
				break;
			case DBQuery_removeChildEventListener:
				DBQuery_removeChildEventListener(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaInteger(params[2]), Conversions.AS3toJavaString(params[3]));
				break;
			case DBQuery_addSingleValueEventListener:
				// Single-value listeners fire once and are not stored, so they get no handle and
				// cannot be removed.
				DBQuery_addSingleValueEventListener(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaString(params[2]));
				break;
			case DBQuery_startAt:
				DBQuery_startAt(params);
				// The helper appends at most one query, so the last index is the new query's
				// handle. If classType or valueType matched nothing, no query was added and this
				// returns the handle of whatever was appended last.
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_endAt:
				DBQuery_endAt(params);
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_limitToFirst:
				// params[1] is the source handle, params[2] the limit and params[3] says whether
				// that handle holds a DBReference or a DBQuery. A reference is itself a Query, so
				// both branches build the same kind of object; the text only picks the cast, and
				// any other text adds nothing.
				String classType = Conversions.AS3toJavaString(params[3]);
				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currRef.limitToFirst(Conversions.AS3toJavaInteger(params[2])));
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currQuery.limitToFirst(Conversions.AS3toJavaInteger(params[2])));
				}
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_limitToLast:
				classType = Conversions.AS3toJavaString(params[3]);


				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currRef.limitToLast(Conversions.AS3toJavaInteger(params[2])));
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currQuery.limitToLast(Conversions.AS3toJavaInteger(params[2])));
				}
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_equalTo:
				DBQuery_equalTo(params);
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_getRef:
				// Here classType is in params[2], as there is no other argument. getRef gives a
				// reference to the query's location, stored under a new handle.
				classType = Conversions.AS3toJavaString(params[2]);
				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currRef.getRef());
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currQuery.getRef());
				}
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_keepSynced:
				classType = Conversions.AS3toJavaString(params[3]);
				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					// keepSynced changes the existing object, so no handle is stored or returned.
					currRef.keepSynced(Conversions.AS3toJavaBoolean(params[2]));
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					currQuery.keepSynced(Conversions.AS3toJavaBoolean(params[2]));
				}
				break;
			case DBQuery_orderByChild:
				// params[2] is the child path to order by and params[3] the class text.
				classType = Conversions.AS3toJavaString(params[3]);
				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currRef.orderByChild(Conversions.AS3toJavaString(params[2])));
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currQuery.orderByChild(Conversions.AS3toJavaString(params[2])));
				}
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_orderByKey:
				// orderByKey, orderByPriority and orderByValue take no argument, so their class
				// text sits in params[2].
				classType = Conversions.AS3toJavaString(params[2]);
				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currRef.orderByKey());
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currQuery.orderByKey());
				}
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_orderByPriority:
				classType = Conversions.AS3toJavaString(params[2]);
				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currRef.orderByPriority());
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currQuery.orderByPriority());
				}
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
			case DBQuery_orderByValue:
				classType = Conversions.AS3toJavaString(params[2]);
				if(classType.equals("DBReference")) {
					currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currRef.orderByValue());
				}else if(classType.equals("DBQuery")) {
					Query currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
					_dbReferences.add(currQuery.orderByValue());
				}
				result = Conversions.JavatoAS3Integer(_dbReferences.size()-1);
				break;
				
				
			// DBWhenDisconnect
			case DBWhenDisconnect_cancel:
				// OnDisconnect handles come from DBReference_onDisconnect, not from the reference
				// list.
				DBWhenDisconnect_cancel(Conversions.AS3toJavaInteger(params[1]));
				break;
			case DBWhenDisconnect_removeValue:
				DBWhenDisconnect_removeValue(Conversions.AS3toJavaInteger(params[1]));
				break;
			case DBWhenDisconnect_setValue:
				DBWhenDisconnect_setValue(params);
				break;
			case DBWhenDisconnect_updateChildren:
				DBWhenDisconnect_updateChildren(Conversions.AS3toJavaInteger(params[1]), Conversions.AS3toJavaString(params[2]));
				break;
			default:
			break;
		}
				
        return result;
	}
	
	/**
	 * Registers with the server an update to run when this client disconnects. str is a JSON
	 * object whose keys are child paths and whose values are the new values, turned into a Map by
	 * Conversions.jsonToMap. The events report whether the server accepted the registration, not
	 * the later disconnect.
	 */
	private void DBWhenDisconnect_updateChildren(final int id, String str){
		OnDisconnect currOnDisconnect = findRefOnDisconnect(id);
		
		Map<String, Object> childUpdates = null;
		
		try {
			JSONObject obj = new JSONObject(str);
			childUpdates = Conversions.jsonToMap(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		currOnDisconnect.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_updateChildren_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_updateChildren_SUCCESS, id + "|||");
				}
			}
		});
	}
	
	/**
	 * params[1] is the OnDisconnect handle, params[2] the raw value, params[3] the priority text
	 * and params[4] the type code that identifyTheValue reads.
	 */
	private void DBWhenDisconnect_setValue(FREObject[] params){
		final int id = Conversions.AS3toJavaInteger(params[1]);
		OnDisconnect currOnDisconnect = findRefOnDisconnect(id);
		String priority = Conversions.AS3toJavaString(params[3]);
		int valueType = Conversions.AS3toJavaInteger(params[4]);
		Object theValue;
		try {
			theValue = identifyTheValue(valueType, params[2]);
		} catch (IllegalArgumentException e) {
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_setValue_FAILURE, id + "|||" + e.getMessage());
			return;
		}
		
		DatabaseReference.CompletionListener listener = new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_setValue_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_setValue_SUCCESS, id + "|||");
				}
			}
		};
		
		// Empty priority text means none: the two-argument form leaves the priority unset rather
		// than setting an empty one.
		if(priority.length() < 1){
			currOnDisconnect.setValue(theValue, listener);
		}else{
			currOnDisconnect.setValue(theValue, priority, listener);
		}
	}
	
	/**
	 * Registers removal of this location's data for when the client disconnects; the events carry
	 * the OnDisconnect handle.
	 */
	private void DBWhenDisconnect_removeValue(final int id){
		OnDisconnect currOnDisconnect = findRefOnDisconnect(id);
		
		currOnDisconnect.removeValue(new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_removeValue_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_removeValue_SUCCESS, id + "|||");
				}
			}
		});
	}
	
	/**
	 * Drops the disconnect operations queued at this location, whichever handle they were set
	 * through.
	 */
	private void DBWhenDisconnect_cancel(final int id){
		OnDisconnect currOnDisconnect = findRefOnDisconnect(id);
		
		currOnDisconnect.cancel(new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_CANCEL_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DBWhenDisconnect_CANCEL_SUCCESS, id + "|||");
				}
			}
		});
	}
	
	/**
	 * listenerId must come from DBQuery_addChildEventListener and id from the reference list; the
	 * class text only picks the cast. The listener stays in _childListeners, so its handle is
	 * never reused.
	 */
	private void DBQuery_removeChildEventListener(final int id, int listenerId, String classType){
		ChildEventListener listener = findChildListener(listenerId);
		
		if(classType.equals("DBQuery")){
			Query q = (Query)findRef(id);
			q.removeEventListener(listener);
		}else if(classType.equals("DBReference")){
			DatabaseReference r = (DatabaseReference)findRef(id);
			r.removeEventListener(listener);
		}
	}
	
	/**
	 * Same rules as DBQuery_removeChildEventListener, with listenerId taken from
	 * DBQuery_addValueEventListener.
	 */
	private void DBQuery_removeValueEventListener(final int id, int listenerId, String classType){
		ValueEventListener listener = findListenerValue(listenerId);

		if(classType.equals("DBQuery")){
			Query q = (Query)findRef(id);
			q.removeEventListener(listener);
		}else if(classType.equals("DBReference")){
			DatabaseReference r = (DatabaseReference)findRef(id);
			r.removeEventListener(listener);
		}
	}
	
	/**
	 * Builds {exists, key, priority, value} for AIR. org.json's put drops a name whose value is
	 * null, so a root snapshot has no "key" and a missing node has no "value" or "priority". Map
	 * and List values are wrapped so nested data is written out as JSON objects and arrays; a leaf
	 * value goes in as it is.
	 */
	private JSONObject convertDataSnapshotToJson(DataSnapshot snapshot){
		JSONObject obj = new JSONObject();
		
		try{
			obj.put("exists", snapshot.exists());
			obj.put("key", snapshot.getKey());
			obj.put("priority", snapshot.getPriority());
			
			if(snapshot.getValue() instanceof Map){
				obj.put("value", new JSONObject((Map) snapshot.getValue()));
			}else if(snapshot.getValue() instanceof List){
				obj.put("value", new JSONArray((List) snapshot.getValue()));
			}else {
				obj.put("value", snapshot.getValue());
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		
		return obj;
	}
	
	/**
	 * Reads the data once. The event id is the query handle, so AIR tells replies apart by handle
	 * when several reads are in flight.
	 */
	private void DBQuery_addSingleValueEventListener(final int id, String classType){
		ValueEventListener listener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SINGLE_VALUE_CHANGED, id + "|||" + convertDataSnapshotToJson(dataSnapshot).toString());
			}

			@Override
			public void onCancelled(DatabaseError error) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.SINGLE_VALUE_CHANGE_FAILED, id + "|||" + error.getMessage());
			}
		};
		
		if(classType.equals("DBQuery")){
			Query q = (Query)findRef(id);
			q.addListenerForSingleValueEvent(listener);
		}else if (classType.equals("DBReference")) {
			DatabaseReference r = (DatabaseReference)findRef(id);
			r.addListenerForSingleValueEvent(listener);
		}
	}
	
	/**
	 * Each callback sends "id|||json|||previousChildName". Java writes a null previousChildName,
	 * as Firebase gives for the first child, as the text "null"; CHILD_REMOVED ends with an empty
	 * name field.
	 */
	private int DBQuery_addChildEventListener(final int id, String classType){
		ChildEventListener listener = new ChildEventListener() {
			@Override
			public void onChildAdded(DataSnapshot dataSnapshot, String previousChildName) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CHILD_ADDED, id + "|||" + convertDataSnapshotToJson(dataSnapshot).toString() + "|||" + previousChildName);
			}

			@Override
			public void onChildChanged(DataSnapshot dataSnapshot, String previousChildName) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CHILD_CHANGE, id + "|||" + convertDataSnapshotToJson(dataSnapshot).toString() + "|||" + previousChildName);

			}

			@Override
			public void onChildRemoved(DataSnapshot dataSnapshot) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CHILD_REMOVED, id + "|||" + convertDataSnapshotToJson(dataSnapshot).toString() + "|||");

			}

			@Override
			public void onChildMoved(DataSnapshot dataSnapshot, String previousChildName) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CHILD_MOVED, id + "|||" + convertDataSnapshotToJson(dataSnapshot).toString() + "|||" + previousChildName);
			}

			@Override
			public void onCancelled(DatabaseError error) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.CHILD_FAILED, id + "|||" + error.getMessage());
			}
		};
		
		if(classType.equals("DBQuery")){
			Query q = (Query)findRef(id);
			q.addChildEventListener(listener);
			_childListeners.add(listener);
		}else if (classType.equals("DBReference")) {
			DatabaseReference r = (DatabaseReference)findRef(id);
			r.addChildEventListener(listener);
			_childListeners.add(listener);
		}
		
		// If classType matched neither text, no listener was stored, and this returns the index of
		// the last stored one, or -1 when the list is empty.
		return _childListeners.size()-1;
	}
	
	/**
	 * The events carry id, the query handle, not the listener handle, so two listeners on one
	 * query send the same id.
	 */
	private int DBQuery_addValueEventListener(final int id, String classType){
		ValueEventListener listener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.VALUE_CHANGED, id + "|||" + convertDataSnapshotToJson(dataSnapshot).toString());
			}

			@Override
			public void onCancelled(DatabaseError error) {
				MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.VALUE_CHANGE_FAILED, id + "|||" + error.getMessage());
			}
		};
		
		if(classType.equals("DBQuery")){
			Query q = (Query)findRef(id);
			q.addValueEventListener(listener);
			_listenersValue.add(listener);
		}else if (classType.equals("DBReference")) {
			DatabaseReference r = (DatabaseReference)findRef(id);
			r.addValueEventListener(listener);
			_listenersValue.add(listener);
		}

		return _listenersValue.size()-1;
	}
	
	/**
	 * params[2] holds the value, params[3] an optional child key, params[4] the type code and
	 * params[5] DBReference or DBQuery. At most one of currRef and currQuery is set; the query
	 * built from it is appended, and call reads its handle as the last index.
	 */
	private void DBQuery_equalTo(FREObject[] params){
		DatabaseReference currRef = null;
		Query currQuery = null;

		String classType = Conversions.AS3toJavaString(params[5]);
		if(classType.equals("DBReference")) {
			currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
		}else if(classType.equals("DBQuery")) {
			currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
		}

		int valueType = Conversions.AS3toJavaInteger(params[4]);

		String key = Conversions.AS3toJavaString(params[3]);
		// Empty key text means no key, so the one-argument overload is used; with a key, Firebase
		// also compares child keys among children with equal values.
		if(key.length() < 1){
			key = null;
		}

		switch (valueType){
			case 1:	// String
				String stringValue = Conversions.AS3toJavaString(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.equalTo(stringValue));
					}else{
						_dbReferences.add(currRef.equalTo(stringValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.equalTo(stringValue));
					}else{
						_dbReferences.add(currQuery.equalTo(stringValue, key));
					}
				}
				break;
			case 2:	// Number
				double numberValue = Conversions.AS3toJavaDouble(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.equalTo(numberValue));
					}else{
						_dbReferences.add(currRef.equalTo(numberValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.equalTo(numberValue));
					}else{
						_dbReferences.add(currQuery.equalTo(numberValue, key));
					}
				}
				break;
			// Code 3 is a boolean; any other code than 1 to 3 adds no query.
			case 3:
				boolean booleanValue = Conversions.AS3toJavaBoolean(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.equalTo(booleanValue));
					}else{
						_dbReferences.add(currRef.equalTo(booleanValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.equalTo(booleanValue));
					}else{
						_dbReferences.add(currQuery.equalTo(booleanValue, key));
					}
				}
				break;
		}
	}
	
	/**
	 * Same parameter layout and key rule as DBQuery_equalTo, building an endAt query instead.
	 */
	private void DBQuery_endAt(FREObject[] params){
		DatabaseReference currRef = null;
		Query currQuery = null;
		
		String classType = Conversions.AS3toJavaString(params[5]);
		if(classType.equals("DBReference")) {
			currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
		}else if(classType.equals("DBQuery")) {
			currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
		}
		
		int valueType = Conversions.AS3toJavaInteger(params[4]);
		if(ExConsts.DEBUGGING) Log.i(ExConsts.TAG,"DBQuery_endAt - valueType = " + valueType);
		
		String key = Conversions.AS3toJavaString(params[3]);
		if(key.length() < 1){
			key = null;
		}
		
		switch (valueType){
			case 1:	// String
				String stringValue = Conversions.AS3toJavaString(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.endAt(stringValue));
					}else{
						_dbReferences.add(currRef.endAt(stringValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.endAt(stringValue));
					}else{
						_dbReferences.add(currQuery.endAt(stringValue, key));
					}
				}
				break;
			case 2:	// Number
				double numberValue = Conversions.AS3toJavaDouble(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.endAt(numberValue));
					}else{
						_dbReferences.add(currRef.endAt(numberValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.endAt(numberValue));
					}else{
						_dbReferences.add(currQuery.endAt(numberValue, key));
					}
				}
				break;
			case 3:
				boolean booleanValue = Conversions.AS3toJavaBoolean(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.endAt(booleanValue));
					}else{
						_dbReferences.add(currRef.endAt(booleanValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.endAt(booleanValue));
					}else{
						_dbReferences.add(currQuery.endAt(booleanValue, key));
					}
				}
				break;
		}
	}
	
	/**
	 * Same parameter layout and key rule as DBQuery_equalTo, building a startAt query instead.
	 */
	private void DBQuery_startAt(FREObject[] params){
		DatabaseReference currRef = null;
		Query currQuery = null;
		
		String classType = Conversions.AS3toJavaString(params[5]);
		if(classType.equals("DBReference")) {
			currRef = (DatabaseReference)findRef(Conversions.AS3toJavaInteger(params[1]));
		}else if(classType.equals("DBQuery")) {
			currQuery = (Query)findRef(Conversions.AS3toJavaInteger(params[1]));
		}
		
		int valueType = Conversions.AS3toJavaInteger(params[4]);
		if(ExConsts.DEBUGGING) Log.i(ExConsts.TAG,"DBQuery_startAt - valueType = " + valueType);
		
		String key = Conversions.AS3toJavaString(params[3]);
		if(key.length() < 1){
			key = null;
		}
		
		switch (valueType){
			case 1:	// String
				String stringValue = Conversions.AS3toJavaString(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.startAt(stringValue));
					}else{
						_dbReferences.add(currRef.startAt(stringValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.startAt(stringValue));
					}else{
						_dbReferences.add(currQuery.startAt(stringValue, key));
					}
				}
				break;
			case 2:	// Number
				double numberValue = Conversions.AS3toJavaDouble(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.startAt(numberValue));
					}else{
						_dbReferences.add(currRef.startAt(numberValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.startAt(numberValue));
					}else{
						_dbReferences.add(currQuery.startAt(numberValue, key));
					}
				}
				break;
			case 3:
				boolean booleanValue = Conversions.AS3toJavaBoolean(params[2]);
				if(currRef != null) {
					if(key == null){
						_dbReferences.add(currRef.startAt(booleanValue));
					}else{
						_dbReferences.add(currRef.startAt(booleanValue, key));
					}
				}else if(currQuery != null) {
					if(key == null){
						_dbReferences.add(currQuery.startAt(booleanValue));
					}else{
						_dbReferences.add(currQuery.startAt(booleanValue, key));
					}
				}
				break;
		}
	}
	
	/**
	 * Applies several writes in one call; the keys of the JSON object may be paths below ref, and
	 * each value replaces the data at its path.
	 */
	private void DBReference_updateChildren(final int id, String str){
		DatabaseReference ref = (DatabaseReference)findRef(id);
		
		Map<String, Object> childUpdates = null;
		
		try {
			JSONObject obj = new JSONObject(str);
			childUpdates = Conversions.jsonToMap(obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		ref.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_updateChildren_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_updateChildren_SUCCESS, id + "|||");
				}
			}
		});
	}

	/**
	 * Turns an AIR value into a Firebase-writable object. Codes are 1 JSON object to Map, 2 string
	 * or server value, 3 number, 4 boolean and 5 JSON array to List. Any other code gives null.
	 * JSON text that does not parse throws IllegalArgumentException, because writing null would
	 * remove the location.
	 */
	private Object identifyTheValue(int valueType, FREObject rawValue){
		Object value = null;
		
		switch (valueType){
			case 1: // Map
				JSONObject obj;
			try {
				obj = new JSONObject(Conversions.AS3toJavaString(rawValue));
				value = Conversions.jsonToMap(obj);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
				break;
			case 2: // ServerValue
				// Text goes through checkForServerValue, so the server-time marker becomes the
				// timestamp placeholder and any other text is kept.
				value = checkForServerValue(Conversions.AS3toJavaString(rawValue));
				break;
			case 3: // number
				// Every number crosses as a double, whatever AS3 type it had.
				value = Conversions.AS3toJavaDouble(rawValue);
				break;
			case 4: // boolean
				value = Conversions.AS3toJavaBoolean(rawValue);
				break;
			case 5: // Array
				JSONArray arr;
			try {
				arr = new JSONArray(Conversions.AS3toJavaString(rawValue));
				value = Conversions.jsonToList(arr);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
				break;
			default:
				// don't set anything, the value will be null
				break;
		}
		
		return value;
	}
	
	/**
	 * Public and static, so usable without an instance. Only the exact text
	 * DBServerValue_TIMESTAMP becomes ServerValue.TIMESTAMP, which the server replaces with its
	 * own time when it writes; any other text, including one differing in case, is stored as
	 * written.
	 */
	public static Object checkForServerValue(String s){
		Object o;
		if(s.equals("DBServerValue_TIMESTAMP")){
			o = ServerValue.TIMESTAMP;
		}else{
			o = s;
		}
		return o;
	}

	/**
	 * Gives AIR the current transaction value in the nearest AS3 type. Map and List become JSON
	 * text, Long becomes a double so AIR gets a Number (a stored 42 arrives as 42.0), and a null
	 * value or any type not listed returns null.
	 */
	private FREObject DBMutableData_getValue(){
		FREObject result = null;
		
		
		
		if(currMutableData.getValue() instanceof Map){
			result = Conversions.JavatoAS3String(new JSONObject((Map) currMutableData.getValue()).toString());
		}else if(currMutableData.getValue() instanceof List){
			result = Conversions.JavatoAS3String(new JSONArray((List) currMutableData.getValue()).toString());
		}else if(currMutableData.getValue() instanceof String){
			result = Conversions.JavatoAS3String((String)currMutableData.getValue());
		}else if(currMutableData.getValue() instanceof Double){
			result = Conversions.JavatoAS3Double((Double)currMutableData.getValue());
		}else if(currMutableData.getValue() instanceof Long){
			long aLongValue = (long)currMutableData.getValue();
			result = Conversions.JavatoAS3Double(aLongValue);
		}else if(currMutableData.getValue() instanceof Boolean){
			result = Conversions.JavatoAS3Boolean((Boolean)currMutableData.getValue());
		}
		
		return result;
	}
	
	/**
	 * params[2] holds the raw value and params[3] its type code. The change reaches the server
	 * only if AIR then sends continueSuccess, which commits md as it stands.
	 */
	private void DBMutableData_setValue(FREObject[] params){
		int valueType = Conversions.AS3toJavaInteger(params[3]);
		Object theValue = identifyTheValue(valueType, params[2]);
		currMutableData.setValue(theValue);
	}
	
	/**
	 * params[1] is the reference handle, params[2] the raw value, params[3] the priority text and
	 * params[4] the type code; empty priority text means none, as in DBWhenDisconnect_setValue.
	 */
	private void DBReference_setValue(FREObject[] params){
		final int id = Conversions.AS3toJavaInteger(params[1]);
		DatabaseReference ref = (DatabaseReference)findRef(id);
		String priority = Conversions.AS3toJavaString(params[3]);
		int valueType = Conversions.AS3toJavaInteger(params[4]);
		Object theValue;
		try {
			theValue = identifyTheValue(valueType, params[2]);
		} catch (IllegalArgumentException e) {
			MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_setValue_FAILURE, id + "|||" + e.getMessage());
			return;
		}

		DatabaseReference.CompletionListener listener = new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_setValue_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_setValue_SUCCESS, id + "|||");
				}
			}
		};

		if(priority.length() < 1){
			ref.setValue(theValue, listener);
		}else{
			ref.setValue(theValue, priority, listener);
		}
	}

	/**
	 * The priority is always sent as text; the events carry the reference handle.
	 */
	private void DBReference_setPriority(final int id, String priority){
		DatabaseReference ref = (DatabaseReference)findRef(id);
		
		ref.setPriority(priority, new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_setPriority_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_setPriority_SUCCESS, id + "|||");
				}
			}
		});
	}
	
	/**
	 * Removes the data at the referenced location; success and failure events carry the reference
	 * handle.
	 */
	private void DBReference_removeValue(final int id){
		DatabaseReference ref = (DatabaseReference)findRef(id);
		
		ref.removeValue(new DatabaseReference.CompletionListener() {
			@Override
			public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
				if(databaseError != null){
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_removeValue_FAILURE, id + "|||" + databaseError.getMessage());
				}else{
					MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.DB_DBReference_removeValue_SUCCESS, id + "|||");
				}
			}
		});
	}

	/**
	 * Handles are plain list indices: an id outside 0 to size-1 makes get throw
	 * IndexOutOfBoundsException, and a handle from one list looked up in another gives an
	 * unrelated object.
	 */
	private Object findRef(int id){
		return _dbReferences.get(id);
	}
	
	private OnDisconnect findRefOnDisconnect(int id){
		return _dbRefOnDisconnectList.get(id);
	}
	
	private ValueEventListener findListenerValue(int id){
		return _listenersValue.get(id);
	}
	
	private ChildEventListener findChildListener(int id){
		return _childListeners.get(id);
	}
	
	/**
	 * Codes 1 to 5 map to DEBUG, ERROR, INFO, WARN and NONE, in that order; any other code leaves
	 * the level as it was.
	 */
	private void setLogLevel(int level){
		switch (level){
			case 1:
				_db.setLogLevel(Logger.Level.DEBUG);
				break;
			case 2:
				_db.setLogLevel(Logger.Level.ERROR);
				break;
			case 3:
				_db.setLogLevel(Logger.Level.INFO);
				break;
			case 4:
				_db.setLogLevel(Logger.Level.WARN);
				break;
			case 5:
				_db.setLogLevel(Logger.Level.NONE);
				break;
		}
	}
	
	/**
	 * Shows a notice that back or a touch outside cannot close, only OK. show returns at once, so
	 * isDialogCalled is set before the user answers.
	 */
	private void showTestVersionDialog(){
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(_activity);
		
		dialogBuilder.setTitle("FIREBASE BETA VERSION");
		
		dialogBuilder.setMessage("Thank you for beta testing this ANE! www.ane-vendor.example");
		
		dialogBuilder.setCancelable(false);
		
		dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				isDialogClicked = true;
			}
		});
		
		AlertDialog myAlert = dialogBuilder.create();
		myAlert.show();
		
		isDialogCalled = true;
	}
	
	/**
	 * Starts the Firebase transaction and turns each doTransaction call into a round trip with
	 * AIR. set_ref and set_id must be called before execute; the two flags are written through
	 * call and read by the thread waiting in doTransaction.
	 */
	private class RunTransactionTask extends AsyncTask<Void, String, String> {
		
		private DatabaseReference _ref;
		private int _id;
		private boolean _transactionSuccess = false;
		private boolean _transactionAbort = false;
		
		public RunTransactionTask () { }
		
		public void set_ref(DatabaseReference ref){
			_ref = ref;
		}
		
		public void set_id(int id){
			_id = id;
		}
		
		public void set_transactionSuccess(Boolean b){
			_transactionSuccess = b;
		}
		
		public void set_transactionAbort(Boolean b){
			_transactionAbort = b;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(ExConsts.DEBUGGING) Log.i(ExConsts.TAG,"onPreExecute");
			// Set here because onPreExecute runs on the thread calling execute, before execute
			// returns.
			isTransactionBusy = true;
		}

		@Override
		protected String doInBackground(Void... params) {
			if(ExConsts.DEBUGGING) Log.i(ExConsts.TAG,"doInBackground");

			// runTransaction returns without waiting, so doInBackground ends and onPostExecute
			// runs while the transaction is still in progress; isTransactionBusy is cleared only
			// in onComplete.
			_ref.runTransaction(new Transaction.Handler() {
				@Override
				public Transaction.Result doTransaction(MutableData currentData) {
					if(ExConsts.DEBUGGING) Log.i(ExConsts.TAG,"doTransaction - currentData.getValue() = " + currentData.getValue());
					final MutableData md = currentData;
					// A retry waits for its own answer, not the one given to the earlier call.
					_transactionSuccess = false;
					_transactionAbort = false;
					// Published before the event goes out, so DBMutableData_getValue and
					// DBMutableData_setValue, sent by AIR in reply, act on this attempt's data.
					currMutableData = md;
					
					// block until AIR answers with continueSuccess or continueAbort
					synchronized (md) {
						// Sent while holding md, so an answer cannot notify before this thread
						// waits. AIR must answer this event, or this thread stays blocked in wait.
						MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TRANSACTION_PROGRESS, _id + "|||");
						try {
							// Looped, as wait can also return without a notify.
							while(!_transactionSuccess && !_transactionAbort){
								md.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					
					if(ExConsts.DEBUGGING) Log.i(ExConsts.TAG,"doTransaction - md.getValue() = " + md.getValue());
					
					if(_transactionSuccess){
						// Commits md with any value or priority AIR set on it during the wait.
						return Transaction.success(md);
					}else if(_transactionAbort){
						return Transaction.abort();
					}else{
						return null;
					}
				}

				@Override
				public void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData) {
					// Cleared before the event goes out, so AIR may start the next transaction as
					// soon as it handles it. An error-free finish sends TRANSACTION_COMPLETE
					// whether or not anything was committed, for example after continueAbort, and
					// the committed flag is not passed on.
					isTransactionBusy = false;
					if(error == null){
						MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TRANSACTION_COMPLETE, _id + "|||" + convertDataSnapshotToJson(currentData).toString());
					}else{
						MyExtension.AS3_CONTEXT.dispatchStatusEventAsync(ExConsts.TRANSACTION_FAILURE, _id + "|||" + error.getMessage());
					}
				}
			});

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(ExConsts.DEBUGGING) Log.i(ExConsts.TAG,"onPostExecute");
		}
	}
}
