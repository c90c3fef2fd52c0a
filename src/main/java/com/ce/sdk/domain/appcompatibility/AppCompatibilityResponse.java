package com.ce.sdk.domain.appcompatibility;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the app compatibility check: a status such as "UPGRADE_REQUIRED" and a message to show.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AppCompatibilityResponse implements Parcelable {

    public static final Parcelable.Creator<AppCompatibilityResponse> CREATOR = new Parcelable.Creator<AppCompatibilityResponse>() {
        @Override
        public AppCompatibilityResponse createFromParcel(Parcel in) {
            // There is no Parcel constructor. The creator sets the private fields directly, which
            // it may do because it is nested in this class. Status is read before message, as
            // written.
            AppCompatibilityResponse response = new AppCompatibilityResponse();
            response.status = in.readString();
            response.message = in.readString();
            return response;
        }

        @Override
        public AppCompatibilityResponse[] newArray(int size) {
            return new AppCompatibilityResponse[size];
        }
    };

    /**
     * Both stay null when the reply leaves them out. The class annotation makes Jackson skip any
     * other keys.
     */
    private String status;
    private String message;

    /**
     * Returns the compatibility status.
     */
    public String getStatus() {
        return status;
    }

    /**
     * Sets the compatibility status.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the message to show the user.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message to show the user.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // An unset field prints as "null".
        return "AppCompatibilityResponse [status=" + status + ", message=" + message + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.message);
    }
}
