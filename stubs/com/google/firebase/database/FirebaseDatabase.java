// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.database;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Realtime Database: one JSON-like tree kept in memory for the life of the
 * process. Nodes are Strings, Longs, Doubles, Booleans and maps of children in Firebase's key
 * order; writing null or an empty map removes a node. Safe to use from any thread.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** Keys that are 32-bit integers come first, in numeric order, then all others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return x.compareTo(y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private final Random random = new SecureRandom();
    private final int[] lastRandom = new int[12];
    private long lastPushTime;

    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    /** A copy of the node at the path, or null when there is none. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
    }

    /** Each key of the update may be a path below the reference; each value replaces its node. */
    synchronized void update(DatabaseReference ref, Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            write(ref.child(entry.getKey()).path, entry.getValue());
        }
    }

    /** 20 characters: 8 of time, 12 random, so keys sort in the order they were made. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        if (sameTime) {
            int i = 11;
            while (lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            lastRandom[i]++;
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) return value;
        @SuppressWarnings("unchecked")
        Map<String, Object> children = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        String key = path.get(index);
        Object child = put(children.get(key), path, index + 1, value);
        if (child == null) {
            children.remove(key);
        } else {
            children.put(key, child);
        }
        return children.isEmpty() ? null : children;
    }

    /** Converts a written value to a node: numbers become Long (whole) or Double, lists become maps keyed 0, 1, ... */
    private static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            boolean whole = !(value instanceof Float || value instanceof Double) || (d == Math.rint(d) && Math.abs(d) < 9.0E15);
            return whole ? (Object) ((Number) value).longValue() : (Object) d;
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) children.put(entry.getKey().toString(), child);
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = normalize(item);
                if (child != null) children.put(String.valueOf(i), child);
                i++;
            }
        } else {
            throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
        }
        return children.isEmpty() ? null : children;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            copy.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }

    /** The value as read back by getValue(): maps become mutable HashMaps. */
    static Object plain(Object node) {
        if (!(node instanceof Map)) return node;
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            map.put((String) entry.getKey(), plain(entry.getValue()));
        }
        return map;
    }

    private static Integer asInt(String key) {
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
