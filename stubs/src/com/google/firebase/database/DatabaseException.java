// Stand-in for the Firebase Realtime Database SDK (not the real library): the unchecked
// exception for database failures (e.g. a value of an unsupported type).
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
