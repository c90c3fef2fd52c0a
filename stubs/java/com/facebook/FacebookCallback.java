// Plain stand-in for the Facebook SDK (the library is served, but it needs Facebook's app and servers, which cannot be had here): only the members the app calls.
package com.facebook;

/**
 * Receives the outcome of a Facebook dialog.
 */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
