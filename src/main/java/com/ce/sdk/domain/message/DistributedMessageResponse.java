/*
 * Holds one distributed message as seven strings that Jackson fills through the no-argument
 * constructor and the setters, skipping keys it does not know. The same seven fields cross a
 * Parcel in one fixed order, so the parcel constructor and writeToParcel have to list them
 * identically. CheckInResponse rebuilds lists of these through CREATOR.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One message distributed to the user. A survey message names its survey.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DistributedMessageResponse implements Parcelable {

    /**
     * CheckInResponse passes this creator to createTypedArrayList, so renaming or removing it
     * breaks that class's parcel reading.
     */
    public static final Parcelable.Creator<DistributedMessageResponse> CREATOR = new Parcelable.Creator<DistributedMessageResponse>() {
        public DistributedMessageResponse createFromParcel(Parcel source) {
            return new DistributedMessageResponse(source);
        }

        public DistributedMessageResponse[] newArray(int size) {
            return new DistributedMessageResponse[size];
        }
    };

    private String messageId;
    private String title;
    private String shortDescription;
    private String longDescription;
    private String status;
    private String messageType;
    /**
     * Null whenever the JSON has no surveyId key, since nothing sets a default.
     */
    private String surveyId;

    public DistributedMessageResponse() {
    }

    /**
     * Reads in writeToParcel's order, messageId through surveyId. A new field must go at the same
     * position in both methods, or every later field shifts: for example, a new field written
     * after title would be read as shortDescription by the old order.
     */
    private DistributedMessageResponse(Parcel in) {
        messageId = in.readString();
        title = in.readString();
        shortDescription = in.readString();
        longDescription = in.readString();
        status = in.readString();
        messageType = in.readString();
        surveyId = in.readString();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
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

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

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
        dest.writeString(title);
        dest.writeString(shortDescription);
        dest.writeString(longDescription);
        dest.writeString(status);
        dest.writeString(messageType);
        dest.writeString(surveyId);
    }
}
