/*
 * Stand-in for the Firebase Realtime Database's ValueEventListener (see FirebaseDatabase): receives
 * the value read.
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
