// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for the result of a Facebook login. */
public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
