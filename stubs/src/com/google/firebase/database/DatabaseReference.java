// Stand-in for the Firebase Realtime Database SDK (not the real library): a path into the
// in-memory tree held by FirebaseDatabase. Writes apply at once; listeners hear of them on the
// main thread.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase mDatabase;
    private final List<String> mSegments;

    DatabaseReference(FirebaseDatabase database, List<String> segments) {
        mDatabase = database;
        mSegments = segments;
    }

    public DatabaseReference getRoot() {
        return new DatabaseReference(mDatabase, new ArrayList<String>());
    }

    /** A reference below this one; path may hold several '/'-separated segments. */
    public DatabaseReference child(String path) {
        List<String> segments = new ArrayList<>(mSegments);
        segments.addAll(FirebaseDatabase.splitPath(path));
        return new DatabaseReference(mDatabase, segments);
    }

    /** No-op: everything is already in memory. */
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Delivers the current value once, then again after each write that changes the value at
     * this path. All calls are posted to the main thread.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.addListener(mSegments, listener);
        return listener;
    }

    /**
     * Stores String, Boolean or Number (integral types as Long, Float/Double as Double); null
     * removes the value.
     */
    public void setValue(Object value) {
        mDatabase.write(mSegments, FirebaseDatabase.convertWritten(value));
    }

    public void removeValue() {
        mDatabase.write(mSegments, null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", mSegments);
    }
}
