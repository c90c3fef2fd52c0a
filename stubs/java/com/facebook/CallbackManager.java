// Plain stand-in for the Facebook SDK (the library is served, but it needs Facebook's app and servers, which cannot be had here): only the members the app calls.
package com.facebook;

import android.content.Intent;

/**
 * Routes activity results to the Facebook dialogs' callbacks.
 */
public interface CallbackManager {

    /** Hands an activity result to the registered callbacks; true when one took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    class Factory {

        /** Makes a callback manager; this stand-in's dialogs never answer, so it takes no result. */
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
