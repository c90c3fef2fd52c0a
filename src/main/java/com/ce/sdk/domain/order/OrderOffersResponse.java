/*
 * Carries the offers that apply to an order. It is filled from JSON, skipping unknown properties,
 * and passed between Android components as a Parcel. The list is written with writeTypedList and
 * rebuilt with createTypedArrayList through OrderOffer.CREATOR, so each element goes through
 * OrderOffer's own parcel code.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The offers that can be applied to the order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderOffersResponse implements Parcelable {

    public static final Parcelable.Creator<OrderOffersResponse> CREATOR = new Parcelable.Creator<OrderOffersResponse>() {
        @Override
        public OrderOffersResponse createFromParcel(Parcel in) {
            return new OrderOffersResponse(in);
        }

        @Override
        public OrderOffersResponse[] newArray(int size) {
            return new OrderOffersResponse[size];
        }
    };

    /**
     * Stays null on a new instance, or when Jackson finds no matching property in the reply, so
     * callers must handle null as well as an empty list.
     */
    private List<OrderOffer> applicableOffers;

    /**
     * Creates an empty response.
     */
    public OrderOffersResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderOffersResponse(Parcel in) {
        // A list written as null comes back as null rather than empty.
        this.applicableOffers = in.createTypedArrayList(OrderOffer.CREATOR);
    }

    /**
     * Returns the offers.
     */
    public List<OrderOffer> getApplicableOffers() {
        // Returns the stored list itself, so changes a caller makes to it are seen by this object.
        return applicableOffers;
    }

    /**
     * Sets the offers.
     */
    public void setApplicableOffers(List<OrderOffer> applicableOffers) {
        this.applicableOffers = applicableOffers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Element order is kept, so the rebuilt list matches this one index for index.
        dest.writeTypedList(this.applicableOffers);
    }
}
