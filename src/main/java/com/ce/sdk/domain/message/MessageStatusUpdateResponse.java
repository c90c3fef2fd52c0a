/*
 * Wraps a single int so that the result of a status change can be passed across a Parcel. It has
 * no setter, so the value is fixed once the object is built.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a message status change. Only the HTTP status is kept.
 */
public class MessageStatusUpdateResponse implements Parcelable {

    public static final Parcelable.Creator<MessageStatusUpdateResponse> CREATOR = new Parcelable.Creator<MessageStatusUpdateResponse>() {
        public MessageStatusUpdateResponse createFromParcel(Parcel source) {
            return new MessageStatusUpdateResponse(source);
        }

        public MessageStatusUpdateResponse[] newArray(int size) {
            return new MessageStatusUpdateResponse[size];
        }
    };

    /**
     * Holds the HTTP status as received, e.g. 200; nothing here interprets it as success or
     * failure.
     */
    private int statusCode;

    /**
     * Creates the result with the given HTTP status.
     */
    public MessageStatusUpdateResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Reads the single int that writeToParcel wrote, so the two sides must stay one writeInt and
     * one readInt.
     */
    private MessageStatusUpdateResponse(Parcel in) {
        statusCode = in.readInt();
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(statusCode);
    }
}
