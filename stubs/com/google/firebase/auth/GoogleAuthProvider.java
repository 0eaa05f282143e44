package com.google.firebase.auth;

/** Stand-in for the Google provider of Firebase Auth. */
public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
