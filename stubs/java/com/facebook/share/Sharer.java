// Plain stand-in for the Facebook SDK (facebook-common 4.42.0 is not on the class path yet): only the members the app calls.
package com.facebook.share;

/**
 * A Facebook share.
 */
public interface Sharer {

    /** The outcome of a share. */
    class Result {
    }
}
