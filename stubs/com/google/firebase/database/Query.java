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

    /** orderByChild(path): the children ordered by the value at that child path, ascending. */
    public Query b(String path) {
        return new Query(database, this.path, path);
    }

    /** addListenerForSingleValueEvent(listener): one read of the current value. */
    public void a(final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(database.read(path), orderByChild);
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }
}
