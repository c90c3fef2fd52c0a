/*
 * Holds the offer id sent in a remove-discount call, as a bean that Jackson can fill and that can
 * pass between Android components as a Parcel. The parcel constructor and writeToParcel must stay
 * in step: a field added to one has to be added to the other at the same position.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the remove-discount call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOfferRemoveRequest implements Parcelable {

    /**
     * Android finds this static field by name to rebuild instances, and createFromParcel hands off
     * to the protected parcel constructor.
     */
    public static final Parcelable.Creator<OrderOfferRemoveRequest> CREATOR = new Parcelable.Creator<OrderOfferRemoveRequest>() {
        @Override
        public OrderOfferRemoveRequest createFromParcel(Parcel in) {
            return new OrderOfferRemoveRequest(in);
        }

        @Override
        public OrderOfferRemoveRequest[] newArray(int size) {
            return new OrderOfferRemoveRequest[size];
        }
    };

    private String offerId;

    /**
     * Creates an empty request.
     */
    public OrderOfferRemoveRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderOfferRemoveRequest(Parcel in) {
        // A null offer id written by writeToParcel reads back as null.
        this.offerId = in.readString();
    }

    /**
     * Returns the offer id.
     */
    public String getOfferId() {
        return offerId;
    }

    /**
     * Sets the offer id.
     */
    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This one string is the whole parcel layout that the constructor reads back.
        dest.writeString(this.offerId);
    }
}
