/*
 * Stand-in for the Firebase Realtime Database (com.google.firebase.database), which is not served
 * here. One in-process tree of values: what is written can be read and queried back.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<ValueEventListener> pending = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Random random = new Random();
    private final char[] lastRandom = new char[12];
    private long lastPushTime = -1;
    /** The whole tree: null, or a Map of children, or a leaf (String, Long, Double, Boolean). */
    private Object root;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    /**
     * Reads and writes reach only this in-memory tree. Nothing goes to a server or to disk, so the
     * data is gone when the process ends, unlike the real database, which syncs with its backend.
     */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        root = put(root, path, 0, normalize(value));
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Values are kept as the service keeps them: whole numbers as Long, maps without null or empty children. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && !Double.isInfinite(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = normalize(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        // Lists and plain Java objects throw here. The real setValue also stores lists, and stores
        // an object's getters or public fields as children.
        throw new IllegalArgumentException("Value of type " + value.getClass().getName() + " cannot be stored");
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    /** A 20-character key that sorts after every key pushed before it: 8 characters of time, 12 of chance. */
    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == PUSH_CHARS.charAt(63)) {
                lastRandom[i] = PUSH_CHARS.charAt(0);
                i--;
            }
            if (i >= 0) {
                lastRandom[i] = PUSH_CHARS.charAt(PUSH_CHARS.indexOf(lastRandom[i]) + 1);
            }
        } else {
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = PUSH_CHARS.charAt(random.nextInt(64));
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        System.arraycopy(lastRandom, 0, key, 8, 12);
        return new String(key);
    }

    void post(Runnable runnable) {
        main.post(runnable);
    }

    synchronized void addPending(ValueEventListener listener) {
        pending.add(listener);
    }

    synchronized boolean removePending(ValueEventListener listener) {
        return pending.remove(listener);
    }
}
