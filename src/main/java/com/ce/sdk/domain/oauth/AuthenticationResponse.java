package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * OAuth token reply: {"access_token", "refresh_token", "expires_in" (seconds), "accountId"}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AuthenticationResponse implements Parcelable {

    public static final Parcelable.Creator<AuthenticationResponse> CREATOR = new Parcelable.Creator<AuthenticationResponse>() {
        @Override
        public AuthenticationResponse createFromParcel(Parcel in) {
            return new AuthenticationResponse(in);
        }

        @Override
        public AuthenticationResponse[] newArray(int size) {
            return new AuthenticationResponse[size];
        }
    };

    /**
     * The JSON names access_token and refresh_token come from annotations on both getter and
     * setter, so reading and writing use the same key.
     */
    private String accessToken;
    private String refreshToken;
    /**
     * Whole seconds; for example, 3600 means one hour. Stays 0 when the reply omits it.
     */
    private int expiresIn;
    /**
     * Has no annotation, so Jackson maps it to the JSON name "accountId" taken from the accessor
     * names.
     */
    private String accountId;

    /**
     * Creates an empty reply.
     */
    public AuthenticationResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected AuthenticationResponse(Parcel in) {
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        // Reads fields in the order writeToParcel writes them. The int sits between strings, so
        // misordering shifts every later field.
        this.expiresIn = in.readInt();
        this.accountId = in.readString();
    }

    /**
     * Returns the access token.
     */
    @JsonProperty("access_token")
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Sets the access token.
     */
    @JsonProperty("access_token")
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Returns the refresh token.
     */
    @JsonProperty("refresh_token")
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Sets the refresh token.
     */
    @JsonProperty("refresh_token")
    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    /**
     * Returns the token lifetime in seconds.
     */
    @JsonProperty("expires_in")
    public int getExpiresIn() {
        return expiresIn;
    }

    /**
     * Sets the token lifetime in seconds.
     */
    @JsonProperty("expires_in")
    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    /**
     * Returns the signed-in user's account id.
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * Sets the account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    @Override
    public String toString() {
        // Both tokens are left out, so printing or logging the reply does not show them.
        return "AuthenticationResponse [accountId=" + accountId + ", expiresIn=" + expiresIn + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeInt(this.expiresIn);
        dest.writeString(this.accountId);
    }
}
