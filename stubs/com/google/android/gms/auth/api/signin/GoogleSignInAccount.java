// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

/** Stand-in for a signed-in Google account. */
public class GoogleSignInAccount {

    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
