// Stand-in for Google Sign-In (not the real library): builds the sign-in Intent (action
// "com.google.android.gms.auth.GOOGLE_SIGN_IN"), which the host answers; see GoogleSignIn for
// the result format.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Nothing to clear: the stand-in keeps no Google-side session; each sign-in asks the host. */
    public void signOut() {
    }
}
