/*
 * Holds one page of past orders with its paging data, filled by Jackson (unknown fields are
 * skipped) and passed between Android components as a Parcelable. The Parcel constructor must read
 * fields in the same order writeToParcel writes them.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.Paging;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A page of past orders.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderHistoryResponse implements Parcelable {

    public static final Parcelable.Creator<OrderHistoryResponse> CREATOR = new Parcelable.Creator<OrderHistoryResponse>() {
        @Override
        public OrderHistoryResponse createFromParcel(Parcel in) {
            return new OrderHistoryResponse(in);
        }

        @Override
        public OrderHistoryResponse[] newArray(int size) {
            return new OrderHistoryResponse[size];
        }
    };

    /**
     * Stays null until it is set or read, and getOrders returns this same list rather than a copy.
     */
    private List<Order> orders;
    private Paging paging;

    /**
     * Creates an empty response.
     */
    public OrderHistoryResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderHistoryResponse(Parcel in) {
        // Reads the list that writeTypedList wrote, building each order through Order.CREATOR.
        this.orders = in.createTypedArrayList(Order.CREATOR);
        // Uses Paging's class loader so the class name written by writeParcelable can be resolved.
        this.paging = in.readParcelable(Paging.class.getClassLoader());
    }

    /**
     * Returns the orders.
     */
    public List<Order> getOrders() {
        return orders;
    }

    /**
     * Sets the orders.
     */
    public void setOrders(List<Order> orders) {
        this.orders = orders;
    }

    /**
     * Returns the paging.
     */
    public Paging getPaging() {
        return paging;
    }

    /**
     * Sets the paging.
     */
    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Orders go before paging because the constructor reads them in that order.
        dest.writeTypedList(this.orders);
        dest.writeParcelable(this.paging, flags);
    }
}
