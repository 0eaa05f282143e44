// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.firebase.auth;

/** Stand-in for the result of a Firebase Auth sign-in. */
public interface AuthResult {
}
