// Working replacement for the Firebase Realtime Database's snapshot: a copy of a value in the tree.
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    @SuppressWarnings("unchecked")
    DataSnapshot(Object value) {
        // Shallow copy: nested maps stay shared, unlike the library's fixed snapshots.
        this.value = value instanceof Map ? new HashMap<>((Map<String, Object>) value) : value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String key : path.split("/")) {
            if (!key.isEmpty()) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
        }
        return new DataSnapshot(node);
    }

    public Object getValue() {
        return value;
    }
}
