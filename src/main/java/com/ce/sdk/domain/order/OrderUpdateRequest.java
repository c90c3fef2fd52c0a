/*
 * Wraps the list of operations sent as the body of an order PATCH; each OrderUpdateItem holds op,
 * path and value strings. The list goes into a Parcel with writeTypedList and comes back through
 * OrderUpdateItem.CREATOR in the same order, so operations keep their order across components.
 */
package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The operations of an order PATCH.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderUpdateRequest implements Parcelable {

    public static final Parcelable.Creator<OrderUpdateRequest> CREATOR = new Parcelable.Creator<OrderUpdateRequest>() {
        @Override
        public OrderUpdateRequest createFromParcel(Parcel in) {
            return new OrderUpdateRequest(in);
        }

        @Override
        public OrderUpdateRequest[] newArray(int size) {
            return new OrderUpdateRequest[size];
        }
    };

    /**
     * The list order is the order the operations are serialized in; the field is null until it is
     * set.
     */
    private List<OrderUpdateItem> orderUpdateItems;

    /**
     * Creates an empty request.
     */
    public OrderUpdateRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderUpdateRequest(Parcel in) {
        // Rebuilds each operation through its own parcel constructor; a list written as null reads
        // back as null.
        this.orderUpdateItems = in.createTypedArrayList(OrderUpdateItem.CREATOR);
    }

    /**
     * Returns the operations.
     */
    public List<OrderUpdateItem> getOrderUpdateItems() {
        return orderUpdateItems;
    }

    /**
     * Sets the operations.
     */
    public void setOrderUpdateItems(List<OrderUpdateItem> orderUpdateItems) {
        this.orderUpdateItems = orderUpdateItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element writes its three strings in turn through OrderUpdateItem.writeToParcel.
        dest.writeTypedList(this.orderUpdateItems);
    }
}
