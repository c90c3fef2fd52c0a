package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The menu group an order line or option belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItemGroup implements Parcelable {

    /**
     * readParcelable in OrderItem relies on this; it must stay public, static and named CREATOR.
     */
    public static final Parcelable.Creator<OrderItemGroup> CREATOR = new Parcelable.Creator<OrderItemGroup>() {
        @Override
        public OrderItemGroup createFromParcel(Parcel in) {
            return new OrderItemGroup(in);
        }

        @Override
        public OrderItemGroup[] newArray(int size) {
            return new OrderItemGroup[size];
        }
    };

    private String groupId;

    /**
     * Creates an empty group.
     */
    public OrderItemGroup() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderItemGroup(Parcel in) {
        // The only field; the write side must change with it if more are added. A null id comes
        // back null.
        this.groupId = in.readString();
    }

    /**
     * Returns the group id.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the group id.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * 0 means the content holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupId);
    }
}
