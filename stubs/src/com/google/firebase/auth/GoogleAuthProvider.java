// Stand-in for Firebase Auth (not the real library): turns a Google ID token into an
// AuthCredential. The access token is not used.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
