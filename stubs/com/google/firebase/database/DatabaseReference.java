/*
 * Stand-in for the Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in
 * the in-memory tree.
 */
package com.google.firebase.database;

import java.util.List;

public class DatabaseReference extends Query {
    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    /** The reference to a slash-separated path below this one. */
    public DatabaseReference child(String path) {
        return new DatabaseReference(database, Values.path(this.path, path));
    }

    /**
     * Runs the handler on a copy of the value here and stores the data its result holds;
     * onComplete follows on the main thread.
     */
    public void runTransaction(final Transaction.Handler handler) {
        // The handler runs once, on the caller's thread; the SDK runs it on a background thread
        // and may run it again.
        Transaction.Result result = handler.doTransaction(new MutableData(database.read(path)));
        DatabaseError error = null;
        boolean committed = false;
        if (database.isOffline()) {
            error = new DatabaseError("The operation could not be performed due to a network error.");
        } else {
            database.write(path, result.getData().getValue());
            committed = true;
        }
        final DatabaseError completionError = error;
        final boolean completionCommitted = committed;
        final DataSnapshot snapshot = new DataSnapshot(database.read(path), null);
        database.post(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(completionError, completionCommitted, snapshot);
            }
        });
    }
}
