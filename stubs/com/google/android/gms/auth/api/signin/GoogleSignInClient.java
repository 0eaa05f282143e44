// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/** Stand-in for the Google Sign-In client; see GoogleSignIn. */
public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra("serverClientId", options.serverClientId);
    }
}
