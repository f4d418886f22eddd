// Stand-in for Firebase Auth (not the real library): a sign-in credential holding a Google ID
// token (a JWT), made by GoogleAuthProvider.getCredential.
package com.google.firebase.auth;

public class AuthCredential {
    private final String mIdToken;

    AuthCredential(String idToken) {
        mIdToken = idToken;
    }

    String getIdToken() {
        return mIdToken;
    }
}
