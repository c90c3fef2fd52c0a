/*
 * Carries what a check-in returned. Jackson fills both lists through the no-argument constructor
 * and the setters. The parcel form writes messages and then offers, each as a typed list, so the
 * response can be handed to other components.
 */
package com.ce.sdk.domain.checkIn;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.message.DistributedMessageResponse;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The content a check-in gave the user: messages and offers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CheckInResponse implements Parcelable {

    public static final Parcelable.Creator<CheckInResponse> CREATOR = new Parcelable.Creator<CheckInResponse>() {
        public CheckInResponse createFromParcel(Parcel source) {
            return new CheckInResponse(source);
        }

        public CheckInResponse[] newArray(int size) {
            return new CheckInResponse[size];
        }
    };

    private List<DistributedMessageResponse> messages;
    private List<DistributedOfferResponse> offers;

    /**
     * Jackson builds the object empty and then fills it; both lists stay null until they are set.
     */
    public CheckInResponse() {
    }

    /**
     * Must read in the same order writeToParcel writes. A list written as null comes back null,
     * not empty, so callers still need a null check on each list.
     */
    private CheckInResponse(Parcel in) {
        messages = in.createTypedArrayList(DistributedMessageResponse.CREATOR);
        offers = in.createTypedArrayList(DistributedOfferResponse.CREATOR);
    }

    public List<DistributedMessageResponse> getMessages() {
        return messages;
    }

    public void setMessages(List<DistributedMessageResponse> messages) {
        this.messages = messages;
    }

    public List<DistributedOfferResponse> getOffers() {
        return offers;
    }

    public void setOffers(List<DistributedOfferResponse> offers) {
        this.offers = offers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(messages);
        dest.writeTypedList(offers);
    }
}
