// Stand-in for the Firebase Realtime Database SDK (not the real library): callback interface
// for value changes at a DatabaseReference, called on the main thread by the in-memory database.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
