package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body that changes the status of one distributed message (READ or DELETED).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageStatusUpdateRequest implements Parcelable {

    public static final Parcelable.Creator<DistributedMessageStatusUpdateRequest> CREATOR = new Parcelable.Creator<DistributedMessageStatusUpdateRequest>() {
        public DistributedMessageStatusUpdateRequest createFromParcel(Parcel source) {
            return new DistributedMessageStatusUpdateRequest(source);
        }

        public DistributedMessageStatusUpdateRequest[] newArray(int size) {
            return new DistributedMessageStatusUpdateRequest[size];
        }
    };

    /**
     * Jackson serializes this body through the getters, so renaming a getter renames the JSON
     * property.
     */
    private String distributedMessageId;
    private String status;

    /**
     * Creates the request for the given message and status.
     */
    public DistributedMessageStatusUpdateRequest(String distributedMessageId, String status) {
        // The status is stored as given. Nothing here limits it to READ or DELETED.
        this.distributedMessageId = distributedMessageId;
        this.status = status;
    }

    /**
     * Reads the id, then the status, matching writeToParcel. Either string may be null.
     */
    private DistributedMessageStatusUpdateRequest(Parcel in) {
        distributedMessageId = in.readString();
        status = in.readString();
    }

    public String getDistributedMessageId() {
        return distributedMessageId;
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
        dest.writeString(distributedMessageId);
        dest.writeString(status);
    }
}
