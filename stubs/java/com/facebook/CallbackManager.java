// Plain stand-in for the Facebook SDK (the library is served, but it needs Facebook's app and servers, which cannot be had here): only the members the app calls.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes activity results to the Facebook dialogs' callbacks.
 */
public interface CallbackManager {

    /** Hands an activity result to the registered callbacks; true when one took it. */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /** Makes callback managers. */
    class Factory {

        /** Makes a callback manager, to which each dialog registers the handler of its results. */
        public static CallbackManager create() {
            return new Handlers();
        }
    }

    /**
     * The callback manager that {@link Factory#create()} makes: it hands each result to the
     * handler registered for its request code.
     */
    final class Handlers implements CallbackManager {

        private final Map<Integer, CallbackManager> handlers = new HashMap<>();

        /** Registers the handler of the results with this request code. */
        public void register(int requestCode, CallbackManager handler) {
            handlers.put(requestCode, handler);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            CallbackManager handler = handlers.get(requestCode);
            return handler != null && handler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
