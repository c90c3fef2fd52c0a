// Plain stand-in for the Facebook share SDK: the library is served, but it needs Facebook's app and servers, which cannot be had here; only the members the app calls.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * The Facebook share dialog. Facebook cannot be reached here, so it can never be shown.
 */
public final class ShareDialog {

    /** How the dialog is shown. */
    public enum Mode {
        WEB
    }

    public ShareDialog(Activity activity) {
    }

    /** Registers the callback that gets the share's outcome. */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    /** Tells whether this kind of content can be shared: never, without Facebook. */
    public static boolean canShow(Class<?> contentType) {
        return false;
    }

    /** Shows the dialog for the content; never reached, as {@link #canShow(Class)} is false. */
    public void show(ShareLinkContent content, Mode mode) {
    }
}
