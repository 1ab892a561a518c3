/*
 * Stand-in for the Firebase Realtime Database client (see FirebaseDatabase): a place in the in-process tree.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path; // "/" and the keys joined by "/"
    private final String[] keys;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
        this.keys = path.split("/");
    }

    /**
     * Any key is accepted here, unlike Firebase, which throws on keys containing '.', '#', '$',
     * '[' or ']'.
     */
    public DatabaseReference child(String key) {
        return new DatabaseReference(database, path + "/" + key);
    }

    /**
     * The root reference gives an empty key here, unlike Firebase, which gives null.
     */
    public String getKey() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Keys here are '-' and fifteen digits taken from the clock or one past the last key, unlike
     * Firebase's twenty-character push IDs that end in random characters.
     */
    public DatabaseReference push() {
        database.lastPushed = Math.max(database.lastPushed + 1, System.currentTimeMillis());
        return child(String.format("-%015d", database.lastPushed));
    }

    public void setValue(Object value) {
        database.root = put(database.root, 1, normalize(value));
        changed();
    }

    public void updateChildren(Map<String, Object> children) {
        for (Map.Entry<String, Object> child : children.entrySet()) {
            database.root = child(child.getKey()).put(database.root, 1, normalize(child.getValue()));
        }
        changed();
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        deliver(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.listeners.removeIf(entry -> entry.getKey().path.equals(path) && entry.getValue() == listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    private Object value() {
        Object node = database.root;
        for (int i = 1; i < keys.length; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(keys[i]) : null;
        }
        return node;
    }

    // a copy of node with value at keys[i..]; empty maps are dropped, as the server drops them
    @SuppressWarnings("unchecked")
    private Object put(Object node, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<>();
        Object child = put(map.get(keys[i]), i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // whole numbers are kept as Long, maps are copied
    private static Object normalize(Object value) {
        if (value instanceof Number && ((Number) value).doubleValue() == ((Number) value).longValue()) {
            return ((Number) value).longValue();
        }
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = normalize(entry.getValue());
            if (child != null) {
                map.put(String.valueOf(entry.getKey()), child);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private void changed() {
        for (Map.Entry<DatabaseReference, ValueEventListener> entry : new ArrayList<>(database.listeners)) {
            String other = entry.getKey().path + "/";
            if (other.startsWith(path + "/") || (path + "/").startsWith(other)) {
                entry.getKey().deliver(entry.getValue());
            }
        }
    }

    // on the main thread, after the call that asked for it has returned
    private void deliver(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(getKey(), value());
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
