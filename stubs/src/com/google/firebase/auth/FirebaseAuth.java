// Stand-in for Firebase Auth (not the real library): an in-memory sign-in state, signed out at
// start. signInWithCredential decodes (without verifying) the Google ID token's JWT payload:
// uid = claim "sub", display name = "name", email = "email". A null or malformed token, or one
// without "sub", signs nobody in and changes nothing. Auth state listeners are called on the
// main thread once when added and again on each sign-in and each sign-out of a signed-in user.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    private static FirebaseAuth sInstance;

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private volatile FirebaseUser mCurrentUser;
    private final List<AuthStateListener> mListeners = new CopyOnWriteArrayList<>();

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /** The signed-in user, or null when signed out. */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        mListeners.add(listener);
        post(listener);
    }

    public void signInWithCredential(AuthCredential credential) {
        FirebaseUser user = credential == null ? null : decode(credential.getIdToken());
        if (user == null) {
            return;
        }
        mCurrentUser = user;
        notifyListeners();
    }

    public void signOut() {
        if (mCurrentUser == null) {
            return;
        }
        mCurrentUser = null;
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : mListeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    /** The user named by a JWT's payload, or null if the token is null or malformed. */
    private static FirebaseUser decode(String idToken) {
        if (idToken == null) {
            return null;
        }
        String[] parts = idToken.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.getUrlDecoder().decode(parts[1]);
            JSONObject claims = new JSONObject(new String(payload, StandardCharsets.UTF_8));
            String uid = claim(claims, "sub");
            if (uid == null || uid.isEmpty()) {
                return null;
            }
            return new FirebaseUser(uid, claim(claims, "name"), claim(claims, "email"));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }

    private static String claim(JSONObject claims, String name) throws JSONException {
        return claims.has(name) && !claims.isNull(name) ? claims.get(name).toString() : null;
    }
}
