// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.auth;

/** Stand-in for the Facebook provider of Firebase Auth. */
public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
