// Plain stand-in for Google Places' autocomplete widget (the Places SDK is not served): only what the app calls.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * Autocomplete
 * <p/>
 * Builds the intent of the stand-in autocomplete screen ({@link AutocompleteActivity}) and reads
 * the place it returns.
 */
public final class Autocomplete {

    static final String EXTRA_INITIAL_QUERY = "places_initial_query";
    static final String EXTRA_PLACE = "places_place";

    private Autocomplete() {
    }

    /**
     * Returns the place picked on the autocomplete screen.
     */
    public static Place getPlaceFromIntent(Intent intent) {
        return intent.getParcelableExtra(EXTRA_PLACE);
    }

    /**
     * Returns the status of a failed autocomplete; the stand-in never fails, so this is a plain
     * error status.
     */
    public static Status getStatusFromIntent(Intent intent) {
        return new Status(CommonStatusCodes.ERROR);
    }

    /**
     * Builder of the autocomplete screen's intent.
     */
    public static class IntentBuilder {

        private String initialQuery;

        /**
         * The mode and the fields are accepted as they are: the stand-in always shows a full
         * screen and returns id, name, address and coordinates.
         */
        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        /**
         * Text the search starts with.
         */
        public IntentBuilder setInitialQuery(String initialQuery) {
            this.initialQuery = initialQuery;
            return this;
        }

        /**
         * Accepted as it is: the stand-in looks up addresses only.
         */
        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            return this;
        }

        /**
         * The intent to start for a result.
         */
        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class).putExtra(EXTRA_INITIAL_QUERY, initialQuery);
        }
    }
}
