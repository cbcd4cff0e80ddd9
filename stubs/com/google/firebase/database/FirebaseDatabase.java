// Stands in for Firebase Realtime Database (com.google.firebase.database.FirebaseDatabase): one
// in-memory tree of values kept for the life of the process instead of a remote server.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The tree holds only String, Long, Double, Boolean and maps of them keyed by child name. Objects
 * are stored as their bean properties (public getters, and isX for booleans) and read back by
 * building a new object through its no-arg constructor and public setters. An empty map or a
 * null removes the node, as on the server.
 */
public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    // The root node: null, a leaf or a map of children. Touched on the main thread only.
    private Object root;

    private FirebaseDatabase() { }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(new ArrayList<>(), path));
    }

    static List<String> split(List<String> into, String path) {
        for (String key : path.split("/")) {
            if (!key.isEmpty()) into.add(key);
        }
        return into;
    }

    /** A copy of the value at path, so later writes do not show through. */
    Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = (node instanceof Map) ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    /** Puts an already converted value at path, making or pruning the maps on the way. */
    void set(List<String> path, Object stored) {
        root = with(root, path, 0, stored);
    }

    @SuppressWarnings("unchecked")
    private static Object with(Object node, List<String> path, int i, Object stored) {
        if (i == path.size()) return stored;
        Map<String, Object> map = (node instanceof Map) ? (Map<String, Object>) node : new TreeMap<>();
        Object child = with(map.get(path.get(i)), path, i + 1, stored);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object stored) {
        if (!(stored instanceof Map)) return stored;
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) stored).entrySet()) map.put((String) e.getKey(), copy(e.getValue()));
        return map;
    }

    /** Converts what the app hands over into the tree's plain values. Integral numbers become Long. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> map = new TreeMap<>();
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) put(map, String.valueOf(e.getKey()), e.getValue());
            } else {
                for (Method m : value.getClass().getMethods()) {
                    String name = property(m, "get", 0);
                    if (name == null && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
                        name = property(m, "is", 0);
                    }
                    if (name != null) put(map, name, m.invoke(value));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot store " + value.getClass().getName(), e);
        }
        return map.isEmpty() ? null : map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) map.put(key, stored);
    }

    /** Builds a value of the given type from a stored one: numbers as the type asks, beans anew. */
    @SuppressWarnings("unchecked")
    static <T> T fromStored(Object stored, Class<T> type) {
        if (stored == null) return null;
        if (type == Object.class || Map.class.isAssignableFrom(type)) return (T) copy(stored);
        if (type == String.class || type == boolean.class || type == Boolean.class) return (T) stored;
        if (type == int.class || type == Integer.class) return (T) Integer.valueOf(((Number) stored).intValue());
        if (type == long.class || type == Long.class) return (T) Long.valueOf(((Number) stored).longValue());
        if (type == double.class || type == Double.class) return (T) Double.valueOf(((Number) stored).doubleValue());
        if (type == float.class || type == Float.class) return (T) Float.valueOf(((Number) stored).floatValue());
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            Map<?, ?> map = (Map<?, ?>) stored;
            for (Method m : type.getMethods()) {
                String name = property(m, "set", 1);
                if (name != null && map.containsKey(name)) {
                    m.invoke(bean, fromStored(map.get(name), m.getParameterTypes()[0]));
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot build " + type.getName(), e);
        }
    }

    /** The property a public getter or setter names (getFileTime, setFileTime: fileTime), or null. */
    private static String property(Method m, String prefix, int parameters) {
        String name = m.getName();
        if (Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class
                || m.getParameterCount() != parameters || !name.startsWith(prefix) || name.length() == prefix.length()
                || (parameters == 0 && m.getReturnType() == void.class)) {
            return null;
        }
        return Character.toLowerCase(name.charAt(prefix.length())) + name.substring(prefix.length() + 1);
    }
}
