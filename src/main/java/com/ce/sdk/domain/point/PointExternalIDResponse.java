package com.ce.sdk.domain.point;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of saving a loyalty ID. The server sends no body, so it holds only the HTTP status.
 */
public class PointExternalIDResponse implements Parcelable {

    /**
     * Android looks this field up by name through reflection when unparcelling, so it must stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<PointExternalIDResponse> CREATOR = new Parcelable.Creator<PointExternalIDResponse>() {
        public PointExternalIDResponse createFromParcel(Parcel source) {
            return new PointExternalIDResponse(source);
        }

        public PointExternalIDResponse[] newArray(int size) {
            return new PointExternalIDResponse[size];
        }
    };

    private int statusCode;

    /**
     * Creates the result with the given HTTP status.
     */
    public PointExternalIDResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Reads back the single int that writeToParcel writes; the two sides must keep the same type.
     */
    private PointExternalIDResponse(Parcel in) {
        statusCode = in.readInt();
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }
}
