// Plain stand-in for the Facebook SDK (the library is served, but it needs Facebook's app and servers, which cannot be had here): only the members the app calls.
package com.facebook.share;

/**
 * A Facebook share.
 */
public interface Sharer {

    /** The outcome of a share. */
    class Result {
    }
}
