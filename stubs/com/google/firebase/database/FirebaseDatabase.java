/*
 * Stand-in for the Firebase Realtime Database (the SDK and its server can't be had here): one
 * in-memory tree of values per process. Values are Strings, Longs, Booleans and nodes (sorted maps of
 * child name to value); a reference names a path of child names in that tree. Callbacks arrive on
 * the main thread, as the SDK delivers them. Unlike the real database, while offline a transaction
 * fails at once with a network error instead of waiting for the connection.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private Object root;
    private boolean offline;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** The reference to the root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /** The reference to a path below the root. */
    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Cuts the connection: transactions fail with a network error until goOnline. */
    public synchronized void goOffline() {
        offline = true;
    }

    public synchronized void goOnline() {
        offline = false;
    }

    synchronized boolean isOffline() {
        return offline;
    }

    /** A copy of the value at path, or null. */
    synchronized Object read(List<String> path) {
        return Values.copy(Values.get(root, path));
    }

    /** Puts a copy of value at path; null removes it. */
    synchronized void write(List<String> path, Object value) {
        root = Values.put(root, path, 0, Values.copy(value));
    }

    /** Delivers a callback on the main thread. */
    void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
