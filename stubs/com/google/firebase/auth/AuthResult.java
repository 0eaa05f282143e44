package com.google.firebase.auth;

/** Stand-in for the result of a Firebase Auth sign-in. */
public interface AuthResult {
}
