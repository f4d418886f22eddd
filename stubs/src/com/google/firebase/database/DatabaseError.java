// Stand-in for the Firebase Realtime Database SDK (not the real library): an error passed to
// ValueEventListener.onCancelled. The in-memory database never cancels a listener itself.
package com.google.firebase.database;

public class DatabaseError {
    private final String mMessage;

    public DatabaseError(String message) {
        mMessage = message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + mMessage);
    }

    @Override
    public String toString() {
        return "DatabaseError: " + mMessage;
    }
}
