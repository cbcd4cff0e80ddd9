// Stands in for Firebase Realtime Database's DataSnapshot: a copy of one node of the in-memory tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The plain value: null, String, Long, Double, Boolean or a map of child values. */
    public Object getValue() {
        return value;
    }

    /** A new object of the type built from the stored properties, or null when nothing is stored. */
    public <T> T getValue(Class<T> valueType) {
        return FirebaseDatabase.fromStored(value, valueType);
    }

    /** One snapshot per child, in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) children.add(new DataSnapshot(child));
        }
        return children;
    }
}
