// Stand-in for Google Sign-In (not the real library). The sign-in Intent from GoogleSignInClient
// is answered by the host (a test, or a Google sign-in screen) with a result Intent carrying the
// Google ID token (a JWT) as the String extra "idToken". A null Intent or a missing/empty
// "idToken" extra (e.g. the user cancelled) gives a failed Task whose getResult throws
// ApiException with status code 12501 (sign-in cancelled).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static final String EXTRA_ID_TOKEN = "idToken";
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null || idToken.isEmpty()) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(idToken), null);
    }
}
