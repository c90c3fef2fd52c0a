package com.ce.sdk.domain.oauth;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.configs.SDKContext;

/**
 * Password-grant token request. The client id is taken from the SDK context when the request is
 * created; grant type and scope are fixed.
 */
public class AuthenticationRequest implements Parcelable {

    public static final Parcelable.Creator<AuthenticationRequest> CREATOR = new Parcelable.Creator<AuthenticationRequest>() {
        @Override
        public AuthenticationRequest createFromParcel(Parcel in) {
            return new AuthenticationRequest(in);
        }

        @Override
        public AuthenticationRequest[] newArray(int size) {
            return new AuthenticationRequest[size];
        }
    };

    private final String username;
    private final String password;
    private final String clientId;

    /**
     * Creates a token request for the given credentials.
     */
    public AuthenticationRequest(String username, String password) {
        this.username = username;
        this.password = password;
        // The client id is read only once, here. A later change in the SDK context does not reach
        // a request that already exists.
        this.clientId = SDKContext.getContextInstance().getClientId();
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected AuthenticationRequest(Parcel in) {
        this.username = in.readString();
        this.password = in.readString();
        // The client id comes from the parcel, not the SDK context, so a rebuilt request keeps the
        // sender's value.
        this.clientId = in.readString();
    }

    /**
     * Returns the user name.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Returns the client id.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns the grant type, "password".
     */
    public String getGrantType() {
        // Grant type and scope are constants, so they are neither stored nor parcelled.
        return Constants.OAUTH_GRANT_TYPE_PASSWORD;
    }

    /**
     * Returns the scope, already form-encoded ("read%20write").
     */
    public String getScope() {
        return Constants.OAUTH_SCOPE_READ_AND_WRITE;
    }

    @Override
    public String toString() {
        // The password is left out, so printing or logging the request does not show it.
        return "AuthenticationRequest [username=" + username + ", clientId=" + clientId + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.username);
        dest.writeString(this.password);
        dest.writeString(this.clientId);
    }
}
