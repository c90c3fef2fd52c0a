/*
 * Holds the inputs of an activity-based content call: the language, latitude and longitude as
 * strings, a local date-time string, and a map from event names to lists of values. All fields are
 * final and set once in the constructor. There are no getters, so field visibility ANY in
 * JsonAutoDetect is what lets Jackson serialize the private fields. Across a Parcel, the four
 * strings travel in order and the map goes as one Serializable value.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Body of the activity-based content calls: language, location, local time and the events, each
 * event name with its values, e.g. {"check-in": ["beacon uuid"]}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ActivityBasedContentRequest implements Parcelable {

    public static final Parcelable.Creator<ActivityBasedContentRequest> CREATOR = new Parcelable.Creator<ActivityBasedContentRequest>() {
        @Override
        public ActivityBasedContentRequest createFromParcel(Parcel in) {
            return new ActivityBasedContentRequest(in);
        }

        @Override
        public ActivityBasedContentRequest[] newArray(int size) {
            return new ActivityBasedContentRequest[size];
        }
    };

    private final String languageCode;
    private final String latitude;
    private final String longitude;
    private final String localDateTime;
    /**
     * The concrete HashMap and ArrayList types are Serializable, which writeSerializable needs. A
     * plain Map or List field type would not guarantee that.
     */
    private final HashMap<String, ArrayList<String>> events;

    /**
     * Creates a request for the given events.
     */
    public ActivityBasedContentRequest(String languageCode, String latitude, String longitude,
                                       String localDateTime, HashMap<String, ArrayList<String>> events) {
        this.languageCode = languageCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.localDateTime = localDateTime;
        this.events = events;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    @SuppressWarnings("unchecked")
    protected ActivityBasedContentRequest(Parcel in) {
        this.languageCode = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.localDateTime = in.readString();
        // readSerializable returns Object, which is why this cast is unchecked. A null map written
        // by writeSerializable comes back as null.
        this.events = (HashMap<String, ArrayList<String>>) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: the four strings first, then the event map.
        dest.writeString(this.languageCode);
        dest.writeString(this.latitude);
        dest.writeString(this.longitude);
        dest.writeString(this.localDateTime);
        dest.writeSerializable(this.events);
    }
}
