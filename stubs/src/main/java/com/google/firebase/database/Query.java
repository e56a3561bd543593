/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served
 * here. One in-process tree of values: what is written can be read and queried back.
 */
package com.google.firebase.database;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    private final String orderBy;
    private final Object equal;
    private final Object end;
    private final int limitLast;

    Query(FirebaseDatabase database, List<String> path, String orderBy, Object equal, Object end, int limitLast) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equal = equal;
        this.end = end;
        this.limitLast = limitLast;
    }

    public Query orderByChild(String child) {
        return new Query(database, path, child, equal, end, limitLast);
    }

    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value, end, limitLast);
    }

    public Query endAt(double value) {
        return new Query(database, path, orderBy, equal, FirebaseDatabase.normalize(value), limitLast);
    }

    /**
     * A limit of zero or less means no limit in this stub. The real limitToLast throws
     * IllegalArgumentException for it.
     */
    public Query limitToLast(int limit) {
        return new Query(database, path, orderBy, equal, end, limit);
    }

    /** Answers once, on the main looper, with what the tree holds when the answer is made. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addPending(listener);
        database.post(() -> {
            if (database.removePending(listener)) {
                listener.onDataChange(new DataSnapshot(key(), select(database.read(path))));
            }
        });
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removePending(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** The children that pass the filters, in the query's order, or null when none does. */
    private Object select(Object value) {
        if (!(value instanceof Map)) {
            return orderBy == null && equal == null && end == null && limitLast == 0 ? value : null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            Object sortValue = orderBy == null ? null : childValue(e.getValue());
            if ((equal == null || compare(sortValue, equal) == 0) && (end == null || compare(sortValue, end) <= 0)) {
                children.add(new AbstractMap.SimpleEntry<>((String) e.getKey(), e.getValue()));
            }
        }
        Collections.sort(children, (a, b) -> {
            int c = orderBy == null ? 0 : compare(childValue(a.getValue()), childValue(b.getValue()));
            // Ties fall back to plain string order of keys, so "10" sorts before "9". The real
            // database puts keys that parse as 32-bit integers first, in numeric order.
            return c != 0 ? c : a.getKey().compareTo(b.getKey());
        });
        if (limitLast > 0 && children.size() > limitLast) {
            children = children.subList(children.size() - limitLast, children.size());
        }
        if (children.isEmpty()) {
            return null;
        }
        Map<String, Object> ordered = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            ordered.put(e.getKey(), e.getValue());
        }
        return ordered;
    }

    private Object childValue(Object child) {
        Object node = child;
        for (String key : orderBy.split("/")) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** The service's order of values: missing, false, true, numbers, strings, then maps. */
    private static int compare(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0 || a == null || a instanceof Map) {
            return c;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((String) a).compareTo((String) b);
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
