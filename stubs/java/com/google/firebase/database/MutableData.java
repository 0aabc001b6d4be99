package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database's MutableData: the data a transaction reads and
 * changes before Transaction.success hands it back to be written.
 */
public class MutableData {
    private final String key;
    private Object value;
    private Object priority;

    MutableData(String key, Object node) {
        this.key = key;
        this.value = FirebaseDatabase.withPriority(node, null);
        this.priority = FirebaseDatabase.priority(node);
    }

    Object node() {
        return FirebaseDatabase.withPriority(value, priority);
    }

    public Object getValue() {
        return FirebaseDatabase.toJava(value);
    }

    public void setValue(Object value) {
        this.value = FirebaseDatabase.normalize(value);
    }

    public String getKey() {
        return key;
    }

    public Object getPriority() {
        return priority;
    }

    public void setPriority(Object priority) {
        this.priority = priority;
    }
}
