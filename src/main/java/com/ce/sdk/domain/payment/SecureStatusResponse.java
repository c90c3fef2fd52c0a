package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the 3-D Secure enrolment check. No caller reads its content yet, so it keeps none;
 * unknown JSON properties are skipped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SecureStatusResponse implements Parcelable {

    public SecureStatusResponse() {
    }

    /**
     * Reads nothing because writeToParcel writes nothing. A field added here must also be written
     * there, in the same order.
     */
    protected SecureStatusResponse(Parcel in) {
    }

    public static final Creator<SecureStatusResponse> CREATOR = new Creator<SecureStatusResponse>() {
        @Override
        public SecureStatusResponse createFromParcel(Parcel in) {
            return new SecureStatusResponse(in);
        }

        @Override
        public SecureStatusResponse[] newArray(int size) {
            return new SecureStatusResponse[size];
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
