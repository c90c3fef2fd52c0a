package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the cookie login call. No caller in the app builds one yet, so it carries no fields.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SignInRequest implements Parcelable {

    public static final Parcelable.Creator<SignInRequest> CREATOR = new Parcelable.Creator<SignInRequest>() {
        @Override
        public SignInRequest createFromParcel(Parcel in) {
            // writeToParcel writes nothing, so a new instance is returned without reading. A field
            // added later must be written and read in the same order.
            return new SignInRequest();
        }

        @Override
        public SignInRequest[] newArray(int size) {
            return new SignInRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
