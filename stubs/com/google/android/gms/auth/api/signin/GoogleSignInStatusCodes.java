// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

/** Stand-in for Google Sign-In's status codes. */
public final class GoogleSignInStatusCodes {

    public static final int SIGN_IN_CANCELLED = 12501;
}
