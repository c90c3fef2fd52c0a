// Plain stand-in for the Facebook SDK (the library is served, but it needs Facebook's app and servers, which cannot be had here): only the members the app calls.
package com.facebook;

/**
 * An error reported by the Facebook SDK.
 */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
