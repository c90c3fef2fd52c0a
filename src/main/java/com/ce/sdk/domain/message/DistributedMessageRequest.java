/*
 * Holds the message id and language code that select one distributed message, and moves both
 * across a Parcel. Having no setters, the request does not change after construction.
 */
package com.ce.sdk.domain.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asks for one distributed message in the given language.
 */
public class DistributedMessageRequest implements Parcelable {

    public static final Parcelable.Creator<DistributedMessageRequest> CREATOR = new Parcelable.Creator<DistributedMessageRequest>() {
        public DistributedMessageRequest createFromParcel(Parcel source) {
            return new DistributedMessageRequest(source);
        }

        public DistributedMessageRequest[] newArray(int size) {
            return new DistributedMessageRequest[size];
        }
    };

    private String distributedMessageID;
    private String languageCode;

    /**
     * Creates the request for the given message and language code.
     */
    public DistributedMessageRequest(String distributedMessageID, String languageCode) {
        this.distributedMessageID = distributedMessageID;
        this.languageCode = languageCode;
    }

    /**
     * Reads the id and then the language, the order writeToParcel uses; a null in either field
     * survives the round trip.
     */
    private DistributedMessageRequest(Parcel in) {
        distributedMessageID = in.readString();
        languageCode = in.readString();
    }

    public String getDistributedMessageID() {
        return distributedMessageID;
    }

    /**
     * Returned as given; its case and format are not checked here.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(distributedMessageID);
        dest.writeString(languageCode);
    }
}
