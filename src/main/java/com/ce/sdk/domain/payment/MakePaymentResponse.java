/*
 * Holds the make-payment result, read from JSON with unknown properties skipped and moved between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor move the four
 * fields in the same order, with the order status stored as its enum name or as null.
 */
package com.ce.sdk.domain.payment;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Reply of the make-payment call: the order status and, on success, the fulfil time, the order
 * number and the store name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MakePaymentResponse implements Parcelable {

    private OrderStatus orderStatus;
    private String orderFulfillTime;
    private String orderNumber;
    private String locationName;

    /**
     * Jackson needs this constructor to create the reply before it applies the setters.
     */
    public MakePaymentResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected MakePaymentResponse(Parcel in) {
        // Null marks a missing status; valueOf throws IllegalArgumentException if the stored name
        // is not an OrderStatus constant.
        String status = in.readString();
        orderStatus = status != null ? OrderStatus.valueOf(status) : null;
        orderFulfillTime = in.readString();
        orderNumber = in.readString();
        locationName = in.readString();
    }

    /**
     * Android rebuilds replies through this creator, which delegates to the protected constructor.
     */
    public static final Creator<MakePaymentResponse> CREATOR = new Creator<MakePaymentResponse>() {
        @Override
        public MakePaymentResponse createFromParcel(Parcel in) {
            return new MakePaymentResponse(in);
        }

        @Override
        public MakePaymentResponse[] newArray(int size) {
            return new MakePaymentResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing name() rather than the ordinal keeps the parcel independent of the order of
        // constants in OrderStatus.
        dest.writeString(orderStatus != null ? orderStatus.name() : null);
        dest.writeString(orderFulfillTime);
        dest.writeString(orderNumber);
        // The last write must stay the last read; a new field goes at the same position on both
        // sides.
        dest.writeString(locationName);
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
}
