// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase's immutable copy of one node and its children. */
public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    /** String, Long, Double, Boolean, a HashMap of children, or null. */
    public Object getValue() {
        return FirebaseDatabase.plain(value);
    }

    /** A new instance of the class with each field named like a child set from that child. */
    public <T> T getValue(Class<T> type) {
        if (value == null) return null;
        // Here a leaf value must already be of the requested class, or this throws
        // ClassCastException. Firebase converts numbers between types instead.
        if (!(value instanceof Map)) return type.cast(value);
        try {
            // Unlike Firebase's mapper, this fills any non-static field by name, private fields
            // included. It ignores setters, getters and @Exclude. Children with no matching field
            // are dropped silently.
            T object = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Field field = findField(type, (String) entry.getKey());
                if (field != null) {
                    Object converted = convert(entry.getValue(), field.getType());
                    if (converted != null) {
                        field.setAccessible(true);
                        field.set(object, converted);
                    }
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Cannot read " + type.getName() + ": " + e);
        }
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** In key order, or by the value of the ordering child, then by key. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue(), null));
            }
        }
        if (orderBy != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    int byValue = compareValues(a.childValue(orderBy), b.childValue(orderBy));
                    return byValue != 0 ? byValue : FirebaseDatabase.KEY_ORDER.compare(a.key, b.key);
                }
            });
        }
        return children;
    }

    private Object childValue(String child) {
        return value instanceof Map ? ((Map<?, ?>) value).get(child) : null;
    }

    /** Firebase's order of values: none, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) return rank;
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof String) return 3;
        return 4;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())) return field;
            }
        }
        return null;
    }

    private static Object convert(Object v, Class<?> type) {
        // Where Firebase throws on a type mismatch, this turns any non-map value into its string.
        // For other mismatches it returns null, which leaves the field unset.
        if (type == String.class) return v instanceof Map ? null : v.toString();
        if (v instanceof Boolean && (type == boolean.class || type == Boolean.class)) return v;
        if (!(v instanceof Number)) return null;
        Number n = (Number) v;
        if (type == long.class || type == Long.class) return n.longValue();
        if (type == int.class || type == Integer.class) return n.intValue();
        if (type == double.class || type == Double.class) return n.doubleValue();
        if (type == float.class || type == Float.class) return n.floatValue();
        return null;
    }
}
