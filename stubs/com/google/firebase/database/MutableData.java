/*
 * Stand-in for the Firebase Realtime Database's MutableData (see FirebaseDatabase): the data a
 * transaction works on, a copy of the tree below the transaction's path.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class MutableData {
    /** The transaction's data, shared by the MutableData of its children. */
    private final Object[] data;
    private final List<String> path;

    MutableData(Object value) {
        this(new Object[]{value}, new ArrayList<String>());
    }

    private MutableData(Object[] data, List<String> path) {
        this.data = data;
        this.path = path;
    }

    /** The data at a slash-separated path below this one. */
    public MutableData child(String path) {
        return new MutableData(data, Values.path(this.path, path));
    }

    /** Sets a String, Long or Boolean; null removes the value. */
    public void setValue(Object value) {
        // Any object is stored unchecked; the SDK throws DatabaseException for a type it can't
        // store.
        data[0] = Values.put(data[0], path, 0, value);
    }

    Object getValue() {
        return Values.get(data[0], path);
    }
}
