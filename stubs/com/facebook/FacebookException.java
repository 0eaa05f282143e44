// Stand-in written for this project, not the real library: see README, "Stand-ins".
package com.facebook;

/** Stand-in for Facebook's exception. */
public class FacebookException extends RuntimeException {

    public FacebookException(Throwable cause) {
        super(cause);
    }
}
