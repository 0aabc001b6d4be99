/*
 * Builds query descriptions, each builder returning a modified copy, which the in-memory
 * FirebaseDatabase evaluates against its whole tree by filtering, sorting and limiting one
 * location's children.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Realtime Database's Query: a location with an order, bounds and a limit.
 * Each method returns a new query. Children are ordered by priority then key unless an orderBy
 * says otherwise.
 */
public class Query {
    private static final int BY_PRIORITY = 0, BY_KEY = 1, BY_VALUE = 2, BY_CHILD = 3;

    final FirebaseDatabase db;
    final List<String> path;
    private int order = BY_PRIORITY;
    private List<String> orderChild;
    // {value, key or null}, or null for no bound
    private Object[] start, end;
    private int limit;
    private boolean limitFirst;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.order = order;
        q.orderChild = orderChild;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.limitFirst = limitFirst;
        return q;
    }

    private Query ordered(int order, String child) {
        Query q = copy();
        q.order = order;
        q.orderChild = child == null ? null : FirebaseDatabase.split(child);
        return q;
    }

    private Query bounded(Object value, String key, boolean isStart, boolean isEnd) {
        Query q = copy();
        if (isStart) q.start = new Object[]{value, key};
        if (isEnd) q.end = new Object[]{value, key};
        return q;
    }

    private Query limited(int limit, boolean first) {
        Query q = copy();
        q.limit = limit;
        q.limitFirst = first;
        return q;
    }

    /**
     * Calling an orderBy method a second time simply replaces the order here, whereas Firebase
     * throws IllegalArgumentException when orderBy calls are combined.
     */
    public Query orderByChild(String path) { return ordered(BY_CHILD, path); }
    public Query orderByKey() { return ordered(BY_KEY, null); }
    public Query orderByPriority() { return ordered(BY_PRIORITY, null); }
    public Query orderByValue() { return ordered(BY_VALUE, null); }

    /**
     * A second startAt, endAt or equalTo silently replaces the earlier bound here, whereas
     * Firebase throws IllegalArgumentException when a bound is set twice.
     */
    public Query startAt(String value) { return bounded(value, null, true, false); }
    public Query startAt(String value, String key) { return bounded(value, key, true, false); }
    public Query startAt(double value) { return bounded(value, null, true, false); }
    public Query startAt(double value, String key) { return bounded(value, key, true, false); }
    public Query startAt(boolean value) { return bounded(value, null, true, false); }
    public Query startAt(boolean value, String key) { return bounded(value, key, true, false); }
    public Query endAt(String value) { return bounded(value, null, false, true); }
    public Query endAt(String value, String key) { return bounded(value, key, false, true); }
    public Query endAt(double value) { return bounded(value, null, false, true); }
    public Query endAt(double value, String key) { return bounded(value, key, false, true); }
    public Query endAt(boolean value) { return bounded(value, null, false, true); }
    public Query endAt(boolean value, String key) { return bounded(value, key, false, true); }
    public Query equalTo(String value) { return bounded(value, null, true, true); }
    public Query equalTo(String value, String key) { return bounded(value, key, true, true); }
    public Query equalTo(double value) { return bounded(value, null, true, true); }
    public Query equalTo(double value, String key) { return bounded(value, key, true, true); }
    public Query equalTo(boolean value) { return bounded(value, null, true, true); }
    public Query equalTo(boolean value, String key) { return bounded(value, key, true, true); }

    /**
     * Here a limit of zero or less means no limit, and a second limit replaces the first; Firebase
     * throws IllegalArgumentException in both cases.
     */
    public Query limitToFirst(int limit) { return limited(limit, true); }
    public Query limitToLast(int limit) { return limited(limit, false); }

    public DatabaseReference getRef() {
        return new DatabaseReference(db, path);
    }

    /**
     * Everything is held in memory, so there is nothing to keep.
     */
    public void keepSynced(boolean keepSynced) {
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * What a value listener gets: the node itself for a plain location, else the query's
     * children in order (null when there are none).
     */
    Object value(Object root) {
        if (order == BY_PRIORITY && start == null && end == null && limit == 0) {
            return FirebaseDatabase.get(root, path);
        }
        Map<String, Object> children = children(root);
        return children.isEmpty() ? null : children;
    }

    LinkedHashMap<String, Object> children(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        if (node instanceof Map && !((Map<?, ?>) node).containsKey(".value")) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
                if (!e.getKey().equals(".priority") && (start == null || compare(e, start) >= 0)
                        && (end == null || compare(e, end) <= 0)) {
                    list.add(e);
                }
            }
        }
        list.sort((a, b) -> {
            int c = order == BY_KEY ? 0 : FirebaseDatabase.compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : FirebaseDatabase.compareKeys(a.getKey(), b.getKey());
        });
        if (limit > 0 && list.size() > limit) {
            list = limitFirst ? list.subList(0, limit) : list.subList(list.size() - limit, list.size());
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : list) result.put(e.getKey(), e.getValue());
        return result;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        switch (order) {
            case BY_VALUE: return FirebaseDatabase.withPriority(child.getValue(), null);
            case BY_CHILD: return FirebaseDatabase.withPriority(FirebaseDatabase.get(child.getValue(), orderChild), null);
            default: return FirebaseDatabase.priority(child.getValue());
        }
    }

    /**
     * The child against a bound: negative before it, 0 at it, positive after it. A bound without
     * a key takes in every child of an equal value.
     */
    private int compare(Map.Entry<String, Object> child, Object[] bound) {
        if (order == BY_KEY) return FirebaseDatabase.compareKeys(child.getKey(), String.valueOf(bound[0]));
        int c = FirebaseDatabase.compareValues(sortValue(child), bound[0]);
        return c != 0 || bound[1] == null ? c : FirebaseDatabase.compareKeys(child.getKey(), (String) bound[1]);
    }
}
