/*
 * Holds the three strings of a share body. Jackson can read them through the getters, and as a
 * Request the body can also go over a Parcel, using the same field order in both directions.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The body sent when the user shares a message, so the sharing can be rewarded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ShareMessageRequest implements Request {

    /**
     * Android uses this to rebuild the request. Its methods only forward to the private parcel
     * constructor or allocate an array.
     */
    public static final Parcelable.Creator<ShareMessageRequest> CREATOR = new Parcelable.Creator<ShareMessageRequest>() {
        public ShareMessageRequest createFromParcel(Parcel source) {
            return new ShareMessageRequest(source);
        }

        public ShareMessageRequest[] newArray(int size) {
            return new ShareMessageRequest[size];
        }
    };

    private String userId;
    private String messageId;
    private String shareType;

    /**
     * Creates the request for the given user, message and share type.
     */
    public ShareMessageRequest(String userId, String messageId, String shareType) {
        this.userId = userId;
        this.messageId = messageId;
        this.shareType = shareType;
    }

    /**
     * Reads userId, messageId and shareType in the order writeToParcel writes them; changing one
     * side alone would shift every later field.
     */
    private ShareMessageRequest(Parcel in) {
        userId = in.readString();
        messageId = in.readString();
        shareType = in.readString();
    }

    public String getUserId() {
        return userId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Passed through as given; no set of share types is checked here.
     */
    public String getShareType() {
        return shareType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(messageId);
        dest.writeString(shareType);
    }
}
