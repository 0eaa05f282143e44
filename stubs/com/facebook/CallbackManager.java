// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook Login, a sign-in service that needs the Facebook app: the login screen's
 * result carries the access token in EXTRA_ACCESS_TOKEN, or an error in EXTRA_ERROR; a cancelled
 * result is a cancelled login.
 */
public interface CallbackManager {

    String EXTRA_ACCESS_TOKEN = "facebookAccessToken";
    String EXTRA_ERROR = "facebookError";

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes the manager that an activity hands its results to. */
    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Hands a login result to the callback registered through LoginManager. */
    class Impl implements CallbackManager {

        public FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != LoginManager.REQUEST_CODE) return false;
            if (callback == null) return true;
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data != null && data.getStringExtra(EXTRA_ACCESS_TOKEN) != null) {
                callback.onSuccess(new LoginResult(new AccessToken(data.getStringExtra(EXTRA_ACCESS_TOKEN))));
            } else {
                String error = data == null ? "No login result" : data.getStringExtra(EXTRA_ERROR);
                callback.onError(new FacebookException(new Exception(error)));
            }
            return true;
        }
    }
}
