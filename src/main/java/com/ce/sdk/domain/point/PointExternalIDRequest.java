/*
 * Carries one loyalty ID as a request body, which Jackson writes through getExternalId. It also
 * travels as a Parcel that holds that single string.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body that saves the loyalty ID the user entered as the account's external ID.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointExternalIDRequest implements Parcelable {

    public static final Parcelable.Creator<PointExternalIDRequest> CREATOR = new Parcelable.Creator<PointExternalIDRequest>() {
        public PointExternalIDRequest createFromParcel(Parcel source) {
            return new PointExternalIDRequest(source);
        }

        public PointExternalIDRequest[] newArray(int size) {
            return new PointExternalIDRequest[size];
        }
    };

    /**
     * Only the constructors set this field and there is no setter, so a request keeps the ID it
     * was created with.
     */
    private String externalId;

    /**
     * Creates the request for the given loyalty ID.
     */
    public PointExternalIDRequest(String externalId) {
        this.externalId = externalId;
    }

    /**
     * Reads back the one string that writeToParcel writes. A null ID comes back as null.
     */
    private PointExternalIDRequest(Parcel in) {
        externalId = in.readString();
    }

    public String getExternalId() {
        return externalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(externalId);
    }
}
