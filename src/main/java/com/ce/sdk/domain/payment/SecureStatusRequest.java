package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the 3-D Secure enrolment check. No caller builds one yet, so it carries no fields and is
 * sent as an empty JSON object.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecureStatusRequest implements Parcelable {

    public SecureStatusRequest() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing. A field added here must also be written
     * there, in the same order.
     */
    protected SecureStatusRequest(Parcel in) {
    }

    public static final Creator<SecureStatusRequest> CREATOR = new Creator<SecureStatusRequest>() {
        @Override
        public SecureStatusRequest createFromParcel(Parcel in) {
            return new SecureStatusRequest(in);
        }

        @Override
        public SecureStatusRequest[] newArray(int size) {
            return new SecureStatusRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so the parcel form stays empty and matches the reading constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
