package com.google.firebase.database;

import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's OnDisconnect: writes kept for one location, which the
 * in-memory server runs when the client goes offline. Each listener is told at once that its
 * operation was accepted.
 */
public class OnDisconnect {
    private final DatabaseReference ref;

    OnDisconnect(DatabaseReference ref) {
        this.ref = ref;
    }

    public void setValue(Object value, DatabaseReference.CompletionListener listener) {
        ref.db.onDisconnect(ref, root -> FirebaseDatabase.set(root, ref.path, 0, FirebaseDatabase.normalize(value)), listener);
    }

    public void setValue(Object value, Object priority, DatabaseReference.CompletionListener listener) {
        ref.db.onDisconnect(ref, root -> FirebaseDatabase.set(root, ref.path, 0,
                FirebaseDatabase.withPriority(FirebaseDatabase.normalize(value), priority)), listener);
    }

    public void updateChildren(Map<String, Object> update, DatabaseReference.CompletionListener listener) {
        ref.db.onDisconnect(ref, root -> FirebaseDatabase.update(root, ref.path, update), listener);
    }

    public void removeValue(DatabaseReference.CompletionListener listener) {
        setValue(null, listener);
    }

    /**
     * Drops the kept writes of this location and of the locations below it.
     */
    public void cancel(DatabaseReference.CompletionListener listener) {
        ref.db.onDisconnect(ref, null, listener);
    }
}
