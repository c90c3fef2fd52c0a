package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the sign-up call: whether the new account is already verified.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignUpResponse implements Parcelable {

    public static final Parcelable.Creator<SignUpResponse> CREATOR = new Parcelable.Creator<SignUpResponse>() {
        @Override
        public SignUpResponse createFromParcel(Parcel in) {
            return new SignUpResponse(in);
        }

        @Override
        public SignUpResponse[] newArray(int size) {
            return new SignUpResponse[size];
        }
    };

    /**
     * Jackson sets this from the "verified" key through setVerified. It stays false when the key
     * is absent.
     */
    private boolean verified;

    /**
     * Creates an empty response.
     */
    public SignUpResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected SignUpResponse(Parcel in) {
        // Only 1 reads as true, which matches the 1 or 0 that writeToParcel writes.
        this.verified = in.readInt() == 1;
    }

    /**
     * Returns true when the account is verified.
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * Sets whether the account is verified.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.verified ? 1 : 0);
    }
}
