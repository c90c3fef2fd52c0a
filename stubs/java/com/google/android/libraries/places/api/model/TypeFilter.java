// Plain stand-in for Google Places' place type filter (the Places SDK is not served).
package com.google.android.libraries.places.api.model;

/**
 * Kinds of places the autocomplete looks for; the stand-in looks up addresses only.
 */
public enum TypeFilter {
    /**
     * Library has more.
     */
    ADDRESS
}
