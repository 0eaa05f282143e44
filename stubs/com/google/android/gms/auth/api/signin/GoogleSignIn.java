// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In, a sign-in service that needs Google Play services: the sign-in
 * screen's result intent carries the account's ID token in EXTRA_ID_TOKEN, or a failure's status
 * code in EXTRA_STATUS_CODE; a result without either is a cancelled sign-in.
 */
public final class GoogleSignIn {

    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    public static final String EXTRA_STATUS_CODE = "googleSignInStatusCode";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.getStringExtra(EXTRA_ID_TOKEN) != null) {
            return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN)));
        }
        int status = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        return Tasks.forException(new ApiException(new Status(status)));
    }
}
