// Plain stand-in for the Facebook SDK's own screen (the library is served, but it needs Facebook's app and servers, which cannot be had here).
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

/**
 * FacebookActivity
 * <p/>
 * The screen that a share dialog shows. Closes at once: cancelled (RESULT_CANCELED), unless a test
 * set that the next share is posted ({@link #setNextShared}), which comes back once with RESULT_OK.
 */
public class FacebookActivity extends Activity {

    private static boolean nextShared;

    /**
     * Sets that the next share ends posted, as if the user had shared it on Facebook.
     */
    public static void setNextShared() {
        nextShared = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(nextShared ? RESULT_OK : RESULT_CANCELED);
        nextShared = false;
        finish();
    }
}
