package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of an access code check: the HTTP status and whether the server verified the code.
 */
public class VerifyAccessCodeResponse implements Parcelable {

    /**
     * Android calls this to rebuild the result. The constructor it calls must read status first,
     * then verified.
     */
    public static final Parcelable.Creator<VerifyAccessCodeResponse> CREATOR = new Parcelable.Creator<VerifyAccessCodeResponse>() {
        @Override
        public VerifyAccessCodeResponse createFromParcel(Parcel in) {
            return new VerifyAccessCodeResponse(in);
        }

        @Override
        public VerifyAccessCodeResponse[] newArray(int size) {
            return new VerifyAccessCodeResponse[size];
        }
    };

    /**
     * There is no getter. The status is seen only through toString and the parcel.
     */
    private int statusCode;
    private boolean verified;

    /**
     * Creates an empty result.
     */
    public VerifyAccessCodeResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected VerifyAccessCodeResponse(Parcel in) {
        this.statusCode = in.readInt();
        // Only 1 reads as true, matching the 1 or 0 that writeToParcel writes.
        this.verified = in.readInt() == 1;
    }

    /**
     * Sets the HTTP status of the check.
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Returns true when the server verified the code.
     */
    public boolean isVerified() {
        return verified;
    }

    /**
     * Sets whether the server verified the code.
     */
    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    @Override
    public String toString() {
        return "VerifyAccessCodeResponse [statusCode=" + statusCode + ", verified=" + verified + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The status comes first and the verified flag second; the parcel constructor reads them
        // in the same order.
        dest.writeInt(this.statusCode);
        dest.writeInt(this.verified ? 1 : 0);
    }
}
