package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply to adding a line: the lines, totals and item count of the order.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemResponse implements Parcelable {

    public static final Parcelable.Creator<AddOrderItemResponse> CREATOR = new Parcelable.Creator<AddOrderItemResponse>() {
        @Override
        public AddOrderItemResponse createFromParcel(Parcel in) {
            return new AddOrderItemResponse(in);
        }

        @Override
        public AddOrderItemResponse[] newArray(int size) {
            return new AddOrderItemResponse[size];
        }
    };

    /**
     * Null when the reply has no orderItems field.
     */
    private List<OrderItem> orderItems;
    private OrderTotal orderTotal;
    private ItemsCountDetails itemsCountDetails;

    /**
     * Creates an empty response.
     */
    public AddOrderItemResponse() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected AddOrderItemResponse(Parcel in) {
        // Reads fields in the order writeToParcel writes them. A list written as null comes back
        // null.
        this.orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        // The class loader lets the stored class name resolve. A total or count written as null is
        // read back as null.
        this.orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        this.itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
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

    /**
     * Returns the item count.
     */
    public ItemsCountDetails getItemsCountDetails() {
        return itemsCountDetails;
    }

    /**
     * Sets the item count.
     */
    public void setItemsCountDetails(ItemsCountDetails itemsCountDetails) {
        this.itemsCountDetails = itemsCountDetails;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.orderItems);
        // writeParcelable stores the class name ahead of the fields, so the reader must use
        // readParcelable rather than calling the CREATOR directly.
        dest.writeParcelable(this.orderTotal, flags);
        dest.writeParcelable(this.itemsCountDetails, flags);
    }
}
