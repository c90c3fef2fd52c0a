/*
 * Pairs an inbox message id with a new status string. Jackson serializes both through the getters,
 * and the request crosses a Parcel as id then status.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body that changes the status of one inbox message (READ or DELETED).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageStatusRequest implements Parcelable {

    /**
     * Android calls this to rebuild the request; it forwards to the private parcel constructor.
     */
    public static final Parcelable.Creator<MessageStatusRequest> CREATOR = new Parcelable.Creator<MessageStatusRequest>() {
        public MessageStatusRequest createFromParcel(Parcel source) {
            return new MessageStatusRequest(source);
        }

        public MessageStatusRequest[] newArray(int size) {
            return new MessageStatusRequest[size];
        }
    };

    private String messageId;
    private String status;

    /**
     * Creates the request for the given message and status.
     */
    public MessageStatusRequest(String messageId, String status) {
        this.messageId = messageId;
        // Stored as given; no check limits the status to particular values.
        this.status = status;
    }

    /**
     * Reads in writeToParcel's order; swapping either side alone would put the status into
     * messageId.
     */
    private MessageStatusRequest(Parcel in) {
        messageId = in.readString();
        status = in.readString();
    }

    public String getMessageId() {
        return messageId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(status);
    }
}
