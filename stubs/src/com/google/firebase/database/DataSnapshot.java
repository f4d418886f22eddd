// Stand-in for the Firebase Realtime Database SDK (not the real library): an immutable copy of
// the data at one location. The stored tree is copy-on-write, so a snapshot keeps the value it
// was taken with even after later writes.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String mKey;
    // String, Long, Double, Boolean, an unmodifiable Map<String, Object> in key order, or null.
    private final Object mValue;

    DataSnapshot(String key, Object value) {
        mKey = key;
        mValue = value;
    }

    /** The last path segment of this location; null for the root. */
    public String getKey() {
        return mKey;
    }

    /** A leaf value, the subtree as a Map (children in Firebase key order), or null. */
    public Object getValue() {
        return mValue;
    }

    /** The children in Firebase key order; empty for a leaf or missing location. */
    public Iterable<DataSnapshot> getChildren() {
        if (!(mValue instanceof Map)) {
            return Collections.emptyList();
        }
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) mValue).entrySet()) {
            children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
        }
        return children;
    }

    /** The snapshot at a relative path ('/'-separated); never null, value null when missing. */
    public DataSnapshot child(String path) {
        List<String> segments = FirebaseDatabase.splitPath(path);
        Object value = FirebaseDatabase.valueAt(mValue, segments);
        String key = segments.isEmpty() ? mKey : segments.get(segments.size() - 1);
        return new DataSnapshot(key, value);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + mKey + ", value = " + mValue + " }";
    }
}
