package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply to removing a line: the remaining lines and the totals of the order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DeleteOrderItemResponse implements Parcelable {

    /**
     * Android uses this to rebuild the response; the constructor it calls must mirror
     * writeToParcel.
     */
    public static final Parcelable.Creator<DeleteOrderItemResponse> CREATOR = new Parcelable.Creator<DeleteOrderItemResponse>() {
        @Override
        public DeleteOrderItemResponse createFromParcel(Parcel in) {
            return new DeleteOrderItemResponse(in);
        }

        @Override
        public DeleteOrderItemResponse[] newArray(int size) {
            return new DeleteOrderItemResponse[size];
        }
    };

    private List<OrderItem> orderItems;
    private OrderTotal orderTotal;

    /**
     * Creates an empty response.
     */
    public DeleteOrderItemResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected DeleteOrderItemResponse(Parcel in) {
        // The list is read before the totals because it is written first. Swapping one side only
        // corrupts both values.
        this.orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        // The class loader lets Android find OrderTotal when reading. A null total written by
        // writeParcelable reads back as null.
        this.orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
    }

    /**
     * Returns the order lines.
     */
    public List<OrderItem> getOrderItems() {
        return orderItems;
    }

    /**
     * Sets the order lines.
     */
    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    /**
     * Returns the order totals.
     */
    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    /**
     * Sets the order totals.
     */
    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lines are written before the totals; the parcel constructor depends on this order.
        dest.writeTypedList(this.orderItems);
        dest.writeParcelable(this.orderTotal, flags);
    }
}
