package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Change-password request. It travels to the intent service as a Parcelable; only its
 * {@link UpdatePassword} payload is posted as JSON.
 */
public class UpdatePasswordRequest implements Parcelable {

    public static final Parcelable.Creator<UpdatePasswordRequest> CREATOR = new Parcelable.Creator<UpdatePasswordRequest>() {
        @Override
        public UpdatePasswordRequest createFromParcel(Parcel in) {
            // Java evaluates arguments left to right. The first string read is therefore the
            // current password, matching the order of writeToParcel.
            return new UpdatePasswordRequest(in.readString(), in.readString());
        }

        @Override
        public UpdatePasswordRequest[] newArray(int size) {
            return new UpdatePasswordRequest[size];
        }
    };

    private final UpdatePassword updatePassword;

    /**
     * Creates a request to replace the current password with the new one.
     */
    public UpdatePasswordRequest(String currentPassword, String newPassword) {
        // The parcel carries only the two strings. The constructor rebuilds the nested payload
        // from them on the receiving side.
        this.updatePassword = new UpdatePassword(currentPassword, newPassword);
    }

    /**
     * Returns the JSON payload of the change-password call.
     */
    public UpdatePassword getUpdatePassword() {
        return updatePassword;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private fields of the nested class can be read here because UpdatePassword is nested
        // in this class.
        dest.writeString(this.updatePassword.currentPassword);
        dest.writeString(this.updatePassword.newPassword);
    }

    /**
     * JSON body of the change-password call: {"currentPassword": ..., "newPassword": ...}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class UpdatePassword {

        /**
         * There are no getters. Field visibility ANY lets Jackson write these final fields under
         * their own names, so renaming one changes the JSON key.
         */
        private final String currentPassword;
        private final String newPassword;

        /**
         * Package-private, so only code in this package can build a payload directly.
         */
        UpdatePassword(String currentPassword, String newPassword) {
            this.currentPassword = currentPassword;
            this.newPassword = newPassword;
        }
    }
}
