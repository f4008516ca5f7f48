/*
 * Part of the Firebase Realtime Database stand-in (see FirebaseDatabase): the tree operations on
 * plain values, where a node is a map sorted by child name.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Values {
    private Values() {
    }

    /** base followed by the child names of a slash-separated path. */
    static List<String> path(List<String> base, String path) {
        List<String> result = new ArrayList<String>(base);
        // No name is rejected here; the SDK's child throws DatabaseException on a name holding
        // '.', '#', '$', '[' or ']'.
        for (String name : path.split("/")) {
            if (name.length() > 0) {
                result.add(name);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    static Object get(Object value, List<String> path) {
        for (String name : path) {
            if (!(value instanceof Map)) {
                return null;
            }
            value = ((Map<String, Object>) value).get(name);
        }
        return value;
    }

    /** The tree with value put at path[from..]; a node left without children is removed. */
    @SuppressWarnings("unchecked")
    static Object put(Object tree, List<String> path, int from, Object value) {
        if (from == path.size()) {
            return value;
        }
        Map<String, Object> node = tree instanceof Map ? (Map<String, Object>) tree : new TreeMap<String, Object>();
        String name = path.get(from);
        Object child = put(node.get(name), path, from + 1, value);
        if (child == null) {
            node.remove(name);
        } else {
            node.put(name, child);
        }
        return node.isEmpty() ? null : node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> copy = new TreeMap<String, Object>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            Object child = copy(entry.getValue());
            if (child != null) {
                copy.put(entry.getKey(), child);
            }
        }
        return copy.isEmpty() ? null : copy;
    }

    /** The database's order of values: null, false, true, numbers, strings, then nodes. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return rankA < rankB ? -1 : 1;
        }
        if (a instanceof Boolean) {
            return ((Boolean) a).compareTo((Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Number) {
            return 2;
        } else if (value instanceof String) {
            return 3;
        }
        return 4;
    }
}
