package com.ce.sdk.domain.appcompatibility;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * App compatibility check: the platform and the SDK version that fill the check's query.
 */
public class AppCompatibilityRequest implements Parcelable {

    public static final Parcelable.Creator<AppCompatibilityRequest> CREATOR = new Parcelable.Creator<AppCompatibilityRequest>() {
        @Override
        public AppCompatibilityRequest createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first string read is the platform and
            // the second is the SDK version, matching writeToParcel.
            return new AppCompatibilityRequest(in.readString(), in.readString());
        }

        @Override
        public AppCompatibilityRequest[] newArray(int size) {
            return new AppCompatibilityRequest[size];
        }
    };

    /**
     * Final, with no setters, so the creator has to rebuild the request through the public
     * constructor.
     */
    private final String platform;
    private final String sdkVersion;

    /**
     * Creates a check for the given platform and SDK version.
     */
    public AppCompatibilityRequest(String platform, String sdkVersion) {
        this.platform = platform;
        this.sdkVersion = sdkVersion;
    }

    /**
     * Returns the platform.
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * Returns the SDK version.
     */
    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.platform);
        dest.writeString(this.sdkVersion);
    }
}
