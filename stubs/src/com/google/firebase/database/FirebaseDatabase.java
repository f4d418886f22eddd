// Stand-in for the Firebase Realtime Database SDK (not the real library): one in-memory JSON-like
// tree per process. load() replaces it with a document in Firebase's export format; writes go
// through DatabaseReference. Value listeners are told on the main thread whenever the value at
// their path changes. Children are kept in Firebase key order: keys that are canonical 32-bit
// integers ("0", "7", "-3"; not "07" or "+7") first by numeric value, then the rest as strings.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase sInstance;

    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asInt(a);
            Integer ib = asInt(b);
            if (ia != null && ib != null) {
                return Integer.compare(ia, ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static class Registration {
        final List<String> path;
        final ValueEventListener listener;
        Object lastValue;

        Registration(List<String> path, ValueEventListener listener, Object lastValue) {
            this.path = path;
            this.listener = listener;
            this.lastValue = lastValue;
        }
    }

    // Copy-on-write tree: leaves are String/Long/Double/Boolean, inner nodes unmodifiable
    // TreeMaps ordered by KEY_ORDER. null = nothing stored.
    private Object mRoot;
    private final List<Registration> mRegistrations = new ArrayList<>();
    private boolean mInUse;

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    /** Keeps nothing (the stand-in lives in memory only), but like the SDK refuses once in use. */
    public void setPersistenceEnabled(boolean enabled) {
        if (mInUse) {
            throw new DatabaseException("setPersistenceEnabled must come before any other use");
        }
    }

    public DatabaseReference getReference() {
        mInUse = true;
        return new DatabaseReference(this, new ArrayList<String>());
    }

    /**
     * Replaces the whole tree with a JSON export document. Arrays become children "0", "1", ...;
     * integral numbers become Long, other numbers Double; JSON nulls are dropped.
     */
    public void load(String exportJson) {
        Object value;
        try {
            value = convertJson(new JSONTokener(exportJson).nextValue());
        } catch (JSONException e) {
            throw new DatabaseException("Invalid export JSON: " + e.getMessage());
        }
        synchronized (this) {
            mRoot = value;
            notifyChanged(null);
        }
    }

    synchronized void addListener(List<String> path, final ValueEventListener listener) {
        Object current = valueAt(mRoot, path);
        mRegistrations.add(new Registration(path, listener, current));
        post(listener, snapshot(path, current));
    }

    synchronized void write(List<String> path, Object value) {
        mRoot = setAt(mRoot, path, 0, value);
        notifyChanged(path);
    }

    /** Tells listeners at, under or above writtenPath (all listeners if null) about changes. */
    private void notifyChanged(List<String> writtenPath) {
        for (Registration r : mRegistrations) {
            if (writtenPath != null && !isPrefix(writtenPath, r.path) && !isPrefix(r.path, writtenPath)) {
                continue;
            }
            Object value = valueAt(mRoot, r.path);
            if (!Objects.equals(value, r.lastValue)) {
                r.lastValue = value;
                post(r.listener, snapshot(r.path, value));
            }
        }
    }

    private static DataSnapshot snapshot(List<String> path, Object value) {
        return new DataSnapshot(path.isEmpty() ? null : path.get(path.size() - 1), value);
    }

    private static void post(final ValueEventListener listener, final DataSnapshot snapshot) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    private static boolean isPrefix(List<String> prefix, List<String> path) {
        return prefix.size() <= path.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    private static Object setAt(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        String key = path.get(index);
        Object oldChild = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        Object newChild = setAt(oldChild, path, index + 1, value);
        if (node instanceof Map && oldChild == newChild) {
            return node;
        }
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                copy.put((String) e.getKey(), e.getValue());
            }
        }
        if (newChild == null) {
            copy.remove(key);
        } else {
            copy.put(key, newChild);
        }
        return copy.isEmpty() ? null : Collections.unmodifiableMap(copy);
    }

    static Object valueAt(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    static List<String> splitPath(String path) {
        if (path == null) {
            throw new NullPointerException("path");
        }
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        return segments;
    }

    /** Converts a value given to setValue into the stored form (null = nothing). */
    static Object convertWritten(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        throw new DatabaseException("Unsupported value type: " + value.getClass().getName());
    }

    /** Converts a parsed org.json value into the stored form (null = nothing). */
    private static Object convertJson(Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                putIfPresent(map, key, convertJson(object.get(key)));
            }
            return map.isEmpty() ? null : Collections.unmodifiableMap(map);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            TreeMap<String, Object> map = new TreeMap<>(KEY_ORDER);
            for (int i = 0; i < array.length(); i++) {
                putIfPresent(map, Integer.toString(i), convertJson(array.get(i)));
            }
            return map.isEmpty() ? null : Collections.unmodifiableMap(map);
        }
        // org.json gives the rest as String, Boolean, Integer, Long or Double.
        return convertWritten(value);
    }

    private static void putIfPresent(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** The key as an int if it is a canonical 32-bit integer, else null. */
    private static Integer asInt(String key) {
        if (key.isEmpty() || key.length() > 11) {
            return null;
        }
        try {
            int n = Integer.parseInt(key);
            return Integer.toString(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
