/*
 * Holds one check-in body as four strings. Jackson can write them out through the getters, and
 * Android can pass the request between components as a Parcel. The parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body of a check-in: the code the user entered or scanned, and where the user is.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInRequest implements Request {

    /**
     * Android rebuilds a request from a parcel written by writeToParcel through this creator;
     * newArray only sizes an empty array for the framework.
     */
    public static final Parcelable.Creator<CheckInRequest> CREATOR = new Parcelable.Creator<CheckInRequest>() {
        public CheckInRequest createFromParcel(Parcel source) {
            return new CheckInRequest(source);
        }

        public CheckInRequest[] newArray(int size) {
            return new CheckInRequest[size];
        }
    };

    private String userId;
    private String checkInCode;
    private String latitude;
    private String longitude;

    /**
     * Creates the request; the location may be null when it is not known.
     */
    public CheckInRequest(String userId, String checkInCode, String latitude, String longitude) {
        this.userId = userId;
        this.checkInCode = checkInCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads in the order writeToParcel wrote them: user, code, latitude, longitude. writeString
     * and readString keep null, so an unknown location comes back as null.
     */
    private CheckInRequest(Parcel in) {
        userId = in.readString();
        checkInCode = in.readString();
        latitude = in.readString();
        longitude = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public String getCheckInCode() {
        return checkInCode;
    }

    /**
     * Latitude travels as text and is not parsed; no range is checked here.
     */
    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(checkInCode);
        dest.writeString(latitude);
        dest.writeString(longitude);
    }
}
