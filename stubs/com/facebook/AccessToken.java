// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.facebook;

/** Stand-in for a Facebook access token. */
public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
