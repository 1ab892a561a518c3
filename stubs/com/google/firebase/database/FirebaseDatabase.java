/*
 * Stand-in for the Firebase Realtime Database client, which no registry here serves, and for its server: one
 * in-process JSON tree of maps (keys in order) with String, Long, Double and Boolean leaves.
 */
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    // replaced on each write, never changed in place, so that a snapshot keeps what it was given
    Object root;
    final List<Map.Entry<DatabaseReference, ValueEventListener>> listeners = new ArrayList<>();
    long lastPushed;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "/" + path);
    }

    void listen(DatabaseReference reference, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<>(reference, listener));
    }
}
