// Plain stand-in for the Facebook SDK (facebook-core 4.42.0 is not on the class path yet): only the members the app calls.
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
