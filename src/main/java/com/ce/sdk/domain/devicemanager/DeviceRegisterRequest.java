package com.ce.sdk.domain.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.configs.Constants;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the device registration call: the push token and the device type ("android"). The
 * device id itself travels in the call's path.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DeviceRegisterRequest implements Parcelable {

    public static final Parcelable.Creator<DeviceRegisterRequest> CREATOR = new Parcelable.Creator<DeviceRegisterRequest>() {
        @Override
        public DeviceRegisterRequest createFromParcel(Parcel in) {
            // Only the token is in the parcel, so the public constructor rebuilds the whole
            // request from it.
            return new DeviceRegisterRequest(in.readString());
        }

        @Override
        public DeviceRegisterRequest[] newArray(int size) {
            return new DeviceRegisterRequest[size];
        }
    };

    /**
     * There are no getters, so Jackson serializes both fields directly, through the field
     * visibility set on the class.
     */
    private final String deviceToken;
    /**
     * The same for every instance, so writeToParcel leaves it out. The copy the creator builds
     * gets the same value from this initializer.
     */
    private final String deviceType = Constants.DEVICE_TYPE;

    /**
     * Creates a registration for the given push token.
     */
    public DeviceRegisterRequest(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public String toString() {
        return "DeviceRegisterRequest [deviceToken=" + deviceToken + ", deviceType=" + deviceType + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.deviceToken);
    }
}
