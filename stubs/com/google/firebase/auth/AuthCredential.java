// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.auth;

/** Stand-in for a credential of another sign-in provider. */
public class AuthCredential {

    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }
}
