// Plain stand-in for Google Places' entry point (the Places SDK is not served): only what the app calls.
package com.google.android.libraries.places.api;

/**
 * Places
 * <p/>
 * The stand-in autocomplete needs no API key, so it is always ready.
 */
public final class Places {

    private Places() {
    }

    /**
     * Tells whether Places can be used; always true for the stand-in.
     */
    public static boolean isInitialized() {
        // Library: false until initialized.
        return true;
    }
}
