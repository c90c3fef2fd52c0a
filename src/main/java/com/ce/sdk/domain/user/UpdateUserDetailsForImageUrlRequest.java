package com.ce.sdk.domain.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One element of the profile-image PATCH body, a JSON patch operation such as
 * {"op": "replace", "path": "/profileImageUrl", "value": url} (SettingsFragment).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateUserDetailsForImageUrlRequest implements Parcelable {

    public static final Parcelable.Creator<UpdateUserDetailsForImageUrlRequest> CREATOR = new Parcelable.Creator<UpdateUserDetailsForImageUrlRequest>() {
        @Override
        public UpdateUserDetailsForImageUrlRequest createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the three reads come back as op, path and
            // value, the order writeToParcel writes them.
            return new UpdateUserDetailsForImageUrlRequest(in.readString(), in.readString(), in.readString());
        }

        @Override
        public UpdateUserDetailsForImageUrlRequest[] newArray(int size) {
            return new UpdateUserDetailsForImageUrlRequest[size];
        }
    };

    /**
     * There is no field-visibility annotation here, so Jackson writes these fields through getOp,
     * getPath and getValue. Renaming a getter renames its JSON key.
     */
    private final String op;
    private final String path;
    private final String value;

    /**
     * Creates the operation: what to do (op) with which field (path), and the new value.
     */
    public UpdateUserDetailsForImageUrlRequest(String op, String path, String value) {
        this.op = op;
        this.path = path;
        this.value = value;
    }

    /**
     * Returns the operation, e.g. "replace".
     */
    public String getOp() {
        return op;
    }

    /**
     * Returns the field, e.g. "/profileImageUrl".
     */
    public String getPath() {
        return path;
    }

    /**
     * Returns the new value.
     */
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(op);
        dest.writeString(path);
        dest.writeString(value);
    }
}
