// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.auth;

/** Stand-in: an account with this e-mail exists already. */
public class FirebaseAuthUserCollisionException extends Exception {

    public FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
