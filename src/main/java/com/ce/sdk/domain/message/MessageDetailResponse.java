/*
 * Holds one inbox message as seven strings that Jackson fills through the empty constructor and
 * the setters, with unknown keys skipped. Unlike DistributedMessageResponse, it carries a merchant
 * id and no message type. The parcel constructor and writeToParcel must list the fields in the
 * same order. MessageResponse rebuilds its message list with this CREATOR.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One inbox message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageDetailResponse implements Parcelable {

    /**
     * MessageResponse passes this to createTypedArrayList, so a page of messages survives a Parcel
     * only if this creator and writeToParcel agree.
     */
    public static final Parcelable.Creator<MessageDetailResponse> CREATOR = new Parcelable.Creator<MessageDetailResponse>() {
        public MessageDetailResponse createFromParcel(Parcel source) {
            return new MessageDetailResponse(source);
        }

        public MessageDetailResponse[] newArray(int size) {
            return new MessageDetailResponse[size];
        }
    };

    private String messageId;
    private String merchantId;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String status;
    private String surveyId;

    /**
     * Jackson needs this constructor; every field stays null until its key is read.
     */
    public MessageDetailResponse() {
    }

    /**
     * The order is messageId, merchantId, title, the three text fields, then surveyId. merchantId
     * sits second here and has no counterpart in DistributedMessageResponse, so the two parcel
     * layouts are not interchangeable.
     */
    private MessageDetailResponse(Parcel in) {
        messageId = in.readString();
        merchantId = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        status = in.readString();
        surveyId = in.readString();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public void setLongDescription(String longDescription) {
        this.longDescription = longDescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The survey this message invites the user to answer, or null.
     */
    public String getSurveyId() {
        return surveyId;
    }

    public void setSurveyId(String surveyId) {
        this.surveyId = surveyId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageId);
        dest.writeString(merchantId);
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(status);
        dest.writeString(surveyId);
    }
}
