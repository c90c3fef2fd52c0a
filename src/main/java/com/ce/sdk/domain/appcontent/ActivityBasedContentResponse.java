/*
 * Holds the content granted for an activity as two nested parts, a messages wrapper and an offers
 * wrapper, which Jackson fills through the setters. For Parcel transport, writeParcelable writes
 * each part along with its class name. readParcelable then reads it back with the matching class
 * loader, messages first and offers second.
 */
package com.ce.sdk.domain.appcontent;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Content granted for an activity: {"messageList": {"messages": [...]}, "offerList": {"offers": [...]}}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityBasedContentResponse implements Parcelable {

    public static final Parcelable.Creator<ActivityBasedContentResponse> CREATOR = new Parcelable.Creator<ActivityBasedContentResponse>() {
        @Override
        public ActivityBasedContentResponse createFromParcel(Parcel in) {
            return new ActivityBasedContentResponse(in);
        }

        @Override
        public ActivityBasedContentResponse[] newArray(int size) {
            return new ActivityBasedContentResponse[size];
        }
    };

    /**
     * Either part stays null when the JSON lacks it. writeParcelable stores null as a null class
     * name, and readParcelable then returns null.
     */
    private ActivityBasedMessagesResponse messageList;
    private ActivityBasedOffersResponse offerList;

    /**
     * Creates an empty reply.
     */
    public ActivityBasedContentResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected ActivityBasedContentResponse(Parcel in) {
        // The class loaders let readParcelable find each nested class's CREATOR. The nested
        // constructors then handle their own flag for a null list.
        this.messageList = in.readParcelable(ActivityBasedMessagesResponse.class.getClassLoader());
        this.offerList = in.readParcelable(ActivityBasedOffersResponse.class.getClassLoader());
    }

    /**
     * Returns the granted messages.
     */
    public ActivityBasedMessagesResponse getMessageList() {
        return messageList;
    }

    /**
     * Sets the granted messages.
     */
    public void setMessageList(ActivityBasedMessagesResponse messageList) {
        this.messageList = messageList;
    }

    /**
     * Returns the granted offers.
     */
    public ActivityBasedOffersResponse getOfferList() {
        return offerList;
    }

    /**
     * Sets the granted offers.
     */
    public void setOfferList(ActivityBasedOffersResponse offerList) {
        this.offerList = offerList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The same flags are passed on to each nested writeToParcel call.
        dest.writeParcelable(this.messageList, flags);
        dest.writeParcelable(this.offerList, flags);
    }
}
