// Stand-in for Firebase Auth (not the real library): the signed-in user, built from the claims
// of the Google ID token ("sub", "name", "email").
package com.google.firebase.auth;

public class FirebaseUser {
    private final String mUid;
    private final String mDisplayName;
    private final String mEmail;

    FirebaseUser(String uid, String displayName, String email) {
        mUid = uid;
        mDisplayName = displayName;
        mEmail = email;
    }

    public String getUid() {
        return mUid;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getEmail() {
        return mEmail;
    }
}
