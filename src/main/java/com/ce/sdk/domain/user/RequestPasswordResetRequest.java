package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request for a password reset mail. The email is the user id in the call's path.
 */
public class RequestPasswordResetRequest implements Parcelable {

    public static final Parcelable.Creator<RequestPasswordResetRequest> CREATOR = new Parcelable.Creator<RequestPasswordResetRequest>() {
        @Override
        public RequestPasswordResetRequest createFromParcel(Parcel in) {
            // Reads the only value writeToParcel writes.
            return new RequestPasswordResetRequest(in.readString());
        }

        @Override
        public RequestPasswordResetRequest[] newArray(int size) {
            return new RequestPasswordResetRequest[size];
        }
    };

    /**
     * Final, and there is no setter or no-argument constructor, so the constructor is the only way
     * to set the email.
     */
    private final String userEmail;

    /**
     * Creates a reset request for the given email.
     */
    public RequestPasswordResetRequest(String userEmail) {
        this.userEmail = userEmail;
    }

    /**
     * Returns the user's email.
     */
    public String getUserEmail() {
        return userEmail;
    }

    @Override
    public String toString() {
        return "RequestPasswordResetRequest [userEmail=" + userEmail + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userEmail);
    }
}
