package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * Stand-in for Firebase Realtime Database's FirebaseDatabase: client and server in one, in memory.
 * Data is a tree: a node is null (absent), a Long, Double, String or Boolean, or a Map of
 * children; a priority is a ".priority" entry (a leaf with one is {".value": v, ".priority": p}).
 * Trees are never changed in place: a write copies the maps along its path. The server's tree,
 * the client's last copy of it (base) and the client's own (local, base plus the writes made
 * offline) are kept apart. Listeners see the local tree and are called on the thread that made
 * the change.
 */
public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private Object server, base, local;
    private boolean online = true;
    private boolean used;
    // {op, listener, ref} of the writes made offline, and of the on-disconnect writes
    private List<Object[]> pending = new ArrayList<>();
    private final List<Object[]> onDisconnect = new ArrayList<>();
    // {query, listener, last result}
    private final List<Object[]> listeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public static String getSdkVersion() {
        return "in-memory stand-in 1.0";
    }

    public DatabaseReference getReference() {
        return getReference("");
    }

    public DatabaseReference getReference(String path) {
        used = true;
        return new DatabaseReference(this, split(path));
    }

    public void setPersistenceEnabled(boolean enabled) {
        if (used) {
            throw new IllegalStateException("Persistence can be set only before the database is first used.");
        }
    }

    /**
     * The stand-in writes no log, so there is no level to keep.
     */
    public void setLogLevel(Logger.Level level) {
    }

    /**
     * The server runs the on-disconnect writes; the local tree keeps what it had.
     */
    public void goOffline() {
        synchronized (lock) {
            if (!online) return;
            online = false;
            for (Object[] w : onDisconnect) server = op(w).apply(server);
            onDisconnect.clear();
        }
    }

    /**
     * Sends the waiting writes, completes them and takes the server's tree.
     */
    public void goOnline() {
        synchronized (lock) {
            if (online) return;
            online = true;
            List<Object[]> sent = pending;
            pending = new ArrayList<>();
            for (Object[] w : sent) server = op(w).apply(server);
            base = local = server;
            changed();
            for (Object[] w : sent) complete(w, null);
        }
    }

    public void purgeOutstandingWrites() {
        synchronized (lock) {
            List<Object[]> purged = pending;
            pending = new ArrayList<>();
            local = base;
            changed();
            for (Object[] w : purged) complete(w, new DatabaseError("The write was canceled by the user."));
        }
    }

    Object read(List<String> path) {
        synchronized (lock) {
            return get(local, path);
        }
    }

    void write(UnaryOperator<Object> op, DatabaseReference.CompletionListener listener, DatabaseReference ref) {
        Object[] w = {op, listener, ref};
        synchronized (lock) {
            if (online) {
                server = base = local = op.apply(server);
            } else {
                local = op.apply(local);
                pending.add(w);
            }
            changed();
            if (online) complete(w, null);
        }
    }

    /**
     * Keeps op for ref's location; a null op drops those of that location and below it.
     */
    void onDisconnect(DatabaseReference ref, UnaryOperator<Object> op, DatabaseReference.CompletionListener listener) {
        synchronized (lock) {
            if (op != null) {
                onDisconnect.add(new Object[]{op, listener, ref});
            } else {
                onDisconnect.removeIf(w -> {
                    List<String> p = ((DatabaseReference) w[2]).path;
                    return p.size() >= ref.path.size() && p.subList(0, ref.path.size()).equals(ref.path);
                });
            }
        }
        listener.onComplete(null, ref);
    }

    void listen(Query query, Object listener, boolean once) {
        synchronized (lock) {
            Object[] l = {query, listener, null};
            if (once) {
                ((ValueEventListener) listener).onDataChange(new DataSnapshot(query.key(), query.value(local)));
                return;
            }
            listeners.add(l);
            deliver(l, true);
        }
    }

    void unlisten(Object listener) {
        synchronized (lock) {
            listeners.removeIf(l -> l[1] == listener);
        }
    }

    private static UnaryOperator<Object> op(Object[] w) {
        return (UnaryOperator<Object>) w[0];
    }

    private static void complete(Object[] w, DatabaseError error) {
        if (w[1] != null) ((DatabaseReference.CompletionListener) w[1]).onComplete(error, (DatabaseReference) w[2]);
    }

    private void changed() {
        for (Object[] l : new ArrayList<>(listeners)) {
            if (listeners.contains(l)) deliver(l, false);
        }
    }

    /**
     * Tells one listener what changed in its query's result since it was last told.
     */
    private void deliver(Object[] l, boolean first) {
        Query q = (Query) l[0];
        if (l[1] instanceof ValueEventListener) {
            Object now = q.value(local);
            if (!first && Objects.equals(now, l[2])) return;
            l[2] = now;
            ((ValueEventListener) l[1]).onDataChange(new DataSnapshot(q.key(), now));
            return;
        }
        ChildEventListener listener = (ChildEventListener) l[1];
        LinkedHashMap<String, Object> old = first ? new LinkedHashMap<>() : (LinkedHashMap<String, Object>) l[2];
        LinkedHashMap<String, Object> now = q.children(local);
        l[2] = now;
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) listener.onChildRemoved(new DataSnapshot(e.getKey(), e.getValue()));
        }
        List<String> oldOrder = new ArrayList<>(old.keySet()), newOrder = new ArrayList<>(now.keySet());
        oldOrder.retainAll(now.keySet());
        newOrder.retainAll(old.keySet());
        String previous = null;
        for (Map.Entry<String, Object> e : now.entrySet()) {
            String key = e.getKey();
            DataSnapshot snapshot = new DataSnapshot(key, e.getValue());
            if (!old.containsKey(key)) {
                listener.onChildAdded(snapshot, previous);
            } else if (!old.get(key).equals(e.getValue())) {
                listener.onChildChanged(snapshot, previous);
                if (!Objects.equals(before(oldOrder, key), before(newOrder, key))) listener.onChildMoved(snapshot, previous);
            }
            previous = key;
        }
    }

    private static String before(List<String> keys, String key) {
        int i = keys.indexOf(key);
        return i > 0 ? keys.get(i - 1) : null;
    }

    // The tree

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) segments.add(s);
        }
        return segments;
    }

    static Object get(Object node, List<String> path) {
        for (String s : path) node = node instanceof Map ? ((Map<?, ?>) node).get(s) : null;
        return node;
    }

    /**
     * The tree with value at path; maps left with no children are dropped.
     */
    static Object set(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        Map<String, Object> m = node instanceof Map && !((Map<?, ?>) node).containsKey(".value")
                ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = set(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return hasChildren(m) ? m : null;
    }

    static Object update(Object root, List<String> path, Map<String, Object> update) {
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> p = new ArrayList<>(path);
            p.addAll(split(e.getKey()));
            root = set(root, p, 0, normalize(e.getValue()));
        }
        return root;
    }

    private static boolean hasChildren(Map<String, Object> m) {
        for (String key : m.keySet()) {
            if (!key.equals(".priority")) return true;
        }
        return false;
    }

    /**
     * A caller's value as a node: whole numbers become Long, Lists become Maps keyed "0".."n-1",
     * null children and empty Maps are dropped and ServerValue.TIMESTAMP becomes the time now.
     */
    static Object normalize(Object value) {
        if (value instanceof List) {
            Map<String, Object> m = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) m.put(String.valueOf(i), list.get(i));
            value = m;
        }
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if ("timestamp".equals(in.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> m = new HashMap<>();
            for (Map.Entry<?, ?> e : in.entrySet()) {
                Object child = ".priority".equals(e.getKey()) ? e.getValue() : normalize(e.getValue());
                if (child != null) m.put(String.valueOf(e.getKey()), child);
            }
            if (m.containsKey(".value")) return withPriority(m.get(".value"), m.get(".priority"));
            return hasChildren(m) ? m : null;
        }
        if (value instanceof Number && !(value instanceof Long)) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.2e18 ? (Object) (long) d : (Object) d;
        }
        return value;
    }

    static Object withPriority(Object node, Object priority) {
        if (node == null) return null;
        Map<String, Object> m = new HashMap<>();
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        else m.put(".value", node);
        if (priority == null) m.remove(".priority");
        else m.put(".priority", priority);
        return m.size() == 1 && m.containsKey(".value") ? m.get(".value") : m;
    }

    static Object priority(Object node) {
        return node instanceof Map ? ((Map<?, ?>) node).get(".priority") : null;
    }

    /**
     * A node as the caller reads it: no priorities, and a Map whose keys are 0..n-1 as a List.
     */
    static Object toJava(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> in = (Map<String, Object>) node;
        if (in.containsKey(".value")) return in.get(".value");
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : in.entrySet()) {
            if (!e.getKey().equals(".priority")) out.put(e.getKey(), toJava(e.getValue()));
        }
        List<Object> list = new ArrayList<>();
        while (out.containsKey(String.valueOf(list.size()))) list.add(out.get(String.valueOf(list.size())));
        return list.size() == out.size() ? list : out;
    }

    /**
     * Firebase's order: null, false, true, numbers, strings, objects.
     */
    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) return c;
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        return v instanceof String ? 4 : 5;
    }

    /**
     * Keys that are 32-bit integers first, in numeric order, then the others as strings.
     */
    static int compareKeys(String a, String b) {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        try {
            Integer i = Integer.valueOf(key);
            return i.toString().equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
