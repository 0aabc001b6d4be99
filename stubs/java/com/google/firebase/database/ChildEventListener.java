package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's ChildEventListener: gets each change of a query's
 * children, with the key of the child ordered before it (null for the first).
 */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    void onCancelled(DatabaseError error);
}
