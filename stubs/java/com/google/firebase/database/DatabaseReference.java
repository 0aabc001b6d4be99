package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Firebase Realtime Database's DatabaseReference: a location in the in-memory
 * database, read as a Query and written through FirebaseDatabase.
 */
public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private static long lastPushId;

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(FirebaseDatabase.split(pathString));
        return new DatabaseReference(db, p);
    }

    public String getKey() {
        return key();
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.subList(0, path.size() - 1));
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(db, new ArrayList<>());
    }

    /**
     * A new child whose key sorts after every key push gave before: "-" and a 19-digit count of
     * microseconds, moved on by one when the clock has not.
     */
    public DatabaseReference push() {
        long id;
        synchronized (DatabaseReference.class) {
            id = lastPushId = Math.max(System.currentTimeMillis() * 1000, lastPushId + 1);
        }
        return child(String.format("-%019d", id));
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(this);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(root -> FirebaseDatabase.set(root, path, 0, FirebaseDatabase.normalize(value)), listener, this);
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        db.write(root -> FirebaseDatabase.set(root, path, 0,
                FirebaseDatabase.withPriority(FirebaseDatabase.normalize(value), priority)), listener, this);
    }

    /**
     * Each key is a path below this location.
     */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.write(root -> FirebaseDatabase.update(root, path, update), listener, this);
    }

    public void removeValue(CompletionListener listener) {
        setValue(null, listener);
    }

    public void setPriority(Object priority, CompletionListener listener) {
        db.write(root -> FirebaseDatabase.set(root, path, 0,
                FirebaseDatabase.withPriority(FirebaseDatabase.get(root, path), priority)), listener, this);
    }

    /**
     * Runs the handler on the calling thread, without holding the database, and again on the new
     * data while another write changed it before the answer came. Then writes its result;
     * onComplete follows once the write is done (at once when online).
     */
    public void runTransaction(Transaction.Handler handler) {
        Object data;
        Transaction.Result result;
        do {
            data = db.read(path);
            result = handler.doTransaction(new MutableData(getKey(), data));
        } while (result != null && result.data != null && !Objects.equals(data, db.read(path)));
        if (result == null || result.data == null) {
            handler.onComplete(null, false, new DataSnapshot(getKey(), db.read(path)));
            return;
        }
        Object node = result.data.node();
        db.write(root -> FirebaseDatabase.set(root, path, 0, node),
                (error, ref) -> handler.onComplete(error, error == null, new DataSnapshot(getKey(), db.read(path))), this);
    }
}
