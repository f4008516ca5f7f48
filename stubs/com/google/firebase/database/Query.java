/*
 * Stand-in for the Firebase Realtime Database's Query (see FirebaseDatabase): the children of a path,
 * optionally ordered by the value of one of their children.
 */
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderByChild;

    Query(FirebaseDatabase database, List<String> path, String orderByChild) {
        this.database = database;
        this.path = path;
        this.orderByChild = orderByChild;
    }

    /** The children ordered by the value at that child path, ascending. */
    public Query orderByChild(String path) {
        return new Query(database, this.path, path);
    }

    /** One read of the current value. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        // onCancelled is never called; the SDK calls it when a read is refused, for example by
        // security rules.
        final DataSnapshot snapshot = new DataSnapshot(database.read(path), orderByChild);
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
