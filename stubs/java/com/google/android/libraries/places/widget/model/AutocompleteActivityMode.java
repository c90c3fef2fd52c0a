// Plain stand-in for Google Places' autocomplete display mode (the Places SDK is not served).
package com.google.android.libraries.places.widget.model;

/**
 * How the autocomplete screen is shown; the stand-in always shows a full screen.
 */
public enum AutocompleteActivityMode {
    /**
     * OVERLAY mode is absent here.
     */
    FULLSCREEN
}
