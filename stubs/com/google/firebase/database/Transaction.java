/*
 * Stand-in for the Firebase Realtime Database's Transaction (see FirebaseDatabase): the handler a
 * transaction runs and the result it returns.
 */
package com.google.firebase.database;

public class Transaction {
    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }

        MutableData getData() {
            return data;
        }
    }

    /** The result that stores the data. */
    public static Result success(MutableData data) {
        return new Result(data);
    }
}
