package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.configs.Constants;

/**
 * Refresh-token grant request; grant type and scope are fixed.
 */
public class RefreshAuthenticationRequest implements Parcelable {

    public static final Parcelable.Creator<RefreshAuthenticationRequest> CREATOR = new Parcelable.Creator<RefreshAuthenticationRequest>() {
        @Override
        public RefreshAuthenticationRequest createFromParcel(Parcel in) {
            // There is no parcel constructor. The creator reads the single string itself, so
            // writeToParcel must keep writing exactly one string.
            return new RefreshAuthenticationRequest(in.readString());
        }

        @Override
        public RefreshAuthenticationRequest[] newArray(int size) {
            return new RefreshAuthenticationRequest[size];
        }
    };

    private final String refreshToken;

    /**
     * Creates a request to refresh the session with the given refresh token.
     */
    public RefreshAuthenticationRequest(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Returns the refresh token.
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Returns the grant type, "refresh_token".
     */
    public String getGrantType() {
        // Grant type and scope are constants and are not parcelled.
        return Constants.OAUTH_GRANT_TYPE_REFRESH_TOKEN;
    }

    /**
     * Returns the scope, already form-encoded ("read%20write").
     */
    public String getScope() {
        return Constants.OAUTH_SCOPE_READ_AND_WRITE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The refresh token is the only state that is parcelled.
        dest.writeString(this.refreshToken);
    }
}
