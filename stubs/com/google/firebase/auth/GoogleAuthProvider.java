// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.auth;

/** Stand-in for the Google provider of Firebase Auth. */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
