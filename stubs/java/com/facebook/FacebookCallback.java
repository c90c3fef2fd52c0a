// Plain stand-in for the Facebook SDK (facebook-core 4.42.0 is not on the class path yet): only the members the app calls.
package com.facebook;

/**
 * Receives the outcome of a Facebook dialog.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
