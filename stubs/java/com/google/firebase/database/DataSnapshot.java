package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's DataSnapshot: an unchanging copy of the data at a
 * location (or of a query's children).
 */
public class DataSnapshot {
    private final String key;
    private final Object node;

    DataSnapshot(String key, Object node) {
        this.key = key;
        this.node = node;
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    public Object getPriority() {
        return FirebaseDatabase.priority(node);
    }

    public Object getValue() {
        return FirebaseDatabase.toJava(node);
    }
}
