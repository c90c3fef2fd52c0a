// Plain stand-in for the Facebook share SDK: the library is served, but it needs Facebook's app and servers, which cannot be had here; only the members the app calls.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * The Facebook share dialog. It shows the stand-in {@link FacebookActivity}, which answers
 * cancelled unless a test set that the share is posted; the registered callback gets the outcome
 * through the activity's result, as with the library.
 */
public final class ShareDialog {

    /** The request code of the share screen, the library's own (0xface + 1). */
    private static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;

    /** How the dialog is shown. */
    public enum Mode {
        WEB
    }

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Registers the callback that gets the share's outcome. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Handlers) callbackManager).register(REQUEST_CODE, new CallbackManager() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    /** Tells whether this kind of content can be shared: a link can. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    /** Shows the dialog for the content. */
    public void show(ShareLinkContent content, Mode mode) {
        // Content and mode are ignored, unlike the library, which shows the link in the chosen
        // mode.
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }
}
