/*
 * Carries the changed order lines for the update call as JSON, skipping unknown properties, and as
 * a Parcelable between Android components. Its only state is the line list, which writeToParcel
 * writes as a typed list and the Parcel constructor rebuilds through UpdateOrderItem.CREATOR.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Body of the update-lines call.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItemsRequest implements Parcelable {

    /**
     * Android calls this creator to rebuild a request from a parcel; it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<UpdateOrderItemsRequest> CREATOR = new Parcelable.Creator<UpdateOrderItemsRequest>() {
        @Override
        public UpdateOrderItemsRequest createFromParcel(Parcel in) {
            return new UpdateOrderItemsRequest(in);
        }

        @Override
        public UpdateOrderItemsRequest[] newArray(int size) {
            return new UpdateOrderItemsRequest[size];
        }
    };

    private List<UpdateOrderItem> orderItems;

    /**
     * Creates an empty request.
     */
    public UpdateOrderItemsRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected UpdateOrderItemsRequest(Parcel in) {
        // A list written as null comes back null, not empty.
        this.orderItems = in.createTypedArrayList(UpdateOrderItem.CREATOR);
    }

    /**
     * Returns the changed lines.
     */
    public List<UpdateOrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Sets the changed lines.
     */
    public void setOrderItems(List<UpdateOrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.orderItems);
    }
}
