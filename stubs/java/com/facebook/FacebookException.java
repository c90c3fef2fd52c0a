// Plain stand-in for the Facebook SDK (facebook-core 4.42.0 is not on the class path yet): only the members the app calls.
package com.facebook;

/**
 * An error reported by the Facebook SDK.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
