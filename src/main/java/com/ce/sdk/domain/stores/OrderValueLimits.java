/*
 * Holds the order value range and message for one order type of a store. A Store keeps one
 * instance for pickup and one for delivery. It is read from JSON, where unknown properties are
 * skipped, and passed as a Parcel.
 */
package com.ce.sdk.domain.stores;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Minimum and maximum order value of a store for one order type, in thousandths of the currency
 * unit (a maximum of 0 means no maximum), with the message to show when a limit is not met.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderValueLimits implements Parcelable {

    public static final Parcelable.Creator<OrderValueLimits> CREATOR = new Parcelable.Creator<OrderValueLimits>() {
        public OrderValueLimits createFromParcel(Parcel source) {
            return new OrderValueLimits(source);
        }

        public OrderValueLimits[] newArray(int size) {
            return new OrderValueLimits[size];
        }
    };

    /**
     * For example, 12500 stands for 12.5 currency units. As an int, the largest value it can hold
     * is 2,147,483,647, which is about 2.1 million units.
     */
    private int minOrderValue;

    /**
     * When the JSON leaves this field out it stays 0, which, by the class comment's convention,
     * means no maximum.
     */
    private int maxOrderValue;

    private String displayMessage;

    public OrderValueLimits() {
    }

    /**
     * Reads the two ints and then the message in the order that writeToParcel writes them.
     * Swapping the ints would silently swap the minimum and the maximum.
     */
    private OrderValueLimits(Parcel parcel) {
        minOrderValue = parcel.readInt();
        maxOrderValue = parcel.readInt();
        displayMessage = parcel.readString();
    }

    public int getMinOrderValue() {
        return minOrderValue;
    }

    public void setMinOrderValue(int minOrderValue) {
        this.minOrderValue = minOrderValue;
    }

    public int getMaxOrderValue() {
        return maxOrderValue;
    }

    public void setMaxOrderValue(int maxOrderValue) {
        this.maxOrderValue = maxOrderValue;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minOrderValue);
        dest.writeInt(maxOrderValue);
        dest.writeString(displayMessage);
    }
}
