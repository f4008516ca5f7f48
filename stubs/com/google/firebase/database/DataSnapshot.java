/*
 * Stand-in for the Firebase Realtime Database's DataSnapshot (see FirebaseDatabase): a value read from
 * the tree, with its children in the order of the query that read it.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final Object value;
    private final String orderByChild;

    DataSnapshot(Object value, String orderByChild) {
        this.value = value;
        this.orderByChild = orderByChild;
    }

    /** The snapshot of a slash-separated path below this one. */
    public DataSnapshot child(String path) {
        return new DataSnapshot(Values.get(value, Values.path(Collections.<String>emptyList(), path)), null);
    }

    /** A String, Long or Boolean, a map of the children's values, or null. */
    public Object getValue() {
        return value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    /** The children, by name or, for an ordered query, by the ordering value (then by name). */
    @SuppressWarnings("unchecked")
    public Iterable<DataSnapshot> getChildren() {
        // Unordered children come in plain string order of name, so "10" precedes "2"; the SDK
        // puts names that parse as 32-bit integers first, in numeric order.
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Object child : ((Map<String, Object>) value).values()) {
                children.add(new DataSnapshot(child, null));
            }
        }
        if (orderByChild != null) {
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    return Values.compare(a.child(orderByChild).value, b.child(orderByChild).value);
                }
            });
        }
        return children;
    }
}
