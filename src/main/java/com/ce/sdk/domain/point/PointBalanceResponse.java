/*
 * Holds the reply for a user's loyalty balance. Jackson can fill it through the no-argument
 * constructor and the setters, and skips JSON properties it does not know, so extra server fields
 * do not stop reading. It also travels between Android components as a Parcel.
 */
package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The user's loyalty account: confirmed and pending points, the date the account was made and
 * the loyalty ID the user entered (external ID).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PointBalanceResponse implements Parcelable {

    /**
     * Android finds this field by its name, CREATOR, and rebuilds each instance through the
     * private Parcel constructor.
     */
    public static final Parcelable.Creator<PointBalanceResponse> CREATOR = new Parcelable.Creator<PointBalanceResponse>() {
        public PointBalanceResponse createFromParcel(Parcel source) {
            return new PointBalanceResponse(source);
        }

        public PointBalanceResponse[] newArray(int size) {
            return new PointBalanceResponse[size];
        }
    };

    /**
     * Both counts stay 0 when the JSON leaves them out, because int fields start at 0.
     */
    private int confirmedPoints;
    private int pendingPoints;
    private String createdDate;
    private String externalId;

    public PointBalanceResponse() {
    }

    /**
     * Reads the two ints and then the two strings in the same order that writeToParcel writes
     * them. Any field that is added or moved must change in both methods.
     */
    private PointBalanceResponse(Parcel in) {
        confirmedPoints = in.readInt();
        pendingPoints = in.readInt();
        createdDate = in.readString();
        externalId = in.readString();
    }

    public int getConfirmedPoints() {
        return confirmedPoints;
    }

    public void setConfirmedPoints(int confirmedPoints) {
        this.confirmedPoints = confirmedPoints;
    }

    public int getPendingPoints() {
        return pendingPoints;
    }

    public void setPendingPoints(int pendingPoints) {
        this.pendingPoints = pendingPoints;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(confirmedPoints);
        dest.writeInt(pendingPoints);
        dest.writeString(createdDate);
        dest.writeString(externalId);
    }
}
