// Stand-in for Firebase Storage (not the real library): storage references name files in a
// local folder, given by the system property "ragnarokquery.storage" (default "stubs/storage",
// relative to the working directory). The reference "monsters/x.png" is the file
// <folder>/monsters/x.png; FirebaseImageLoader reads it.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage sInstance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    /** The root reference (path "/"). */
    public StorageReference getReference() {
        return new StorageReference("");
    }
}
