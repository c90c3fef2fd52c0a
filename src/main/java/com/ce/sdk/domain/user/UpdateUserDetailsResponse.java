package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Result of an account change (details, password, password reset): the HTTP status of the call.
 * Any JSON body the server sends is ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsResponse implements Parcelable {

    public static final Parcelable.Creator<UpdateUserDetailsResponse> CREATOR = new Parcelable.Creator<UpdateUserDetailsResponse>() {
        @Override
        public UpdateUserDetailsResponse createFromParcel(Parcel in) {
            // Reads the single int that writeToParcel writes.
            return new UpdateUserDetailsResponse(in.readInt());
        }

        @Override
        public UpdateUserDetailsResponse[] newArray(int size) {
            return new UpdateUserDetailsResponse[size];
        }
    };

    private int statusCode;

    /**
     * Used by Jackson when a reply body is read into this type.
     */
    private UpdateUserDetailsResponse() {
    }

    /**
     * Creates a result with the given HTTP status.
     */
    public UpdateUserDetailsResponse(int statusCode) {
        // The caller supplies the HTTP status directly; it does not come from a reply body.
        this.statusCode = statusCode;
    }

    /**
     * Returns the HTTP status, 200 on success.
     */
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        // Only the status is shown, because it is the only field.
        return "UpdateUserDetailsResponse [statusCode=" + statusCode + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.statusCode);
    }
}
