package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An option chosen for a new line; options can hold options of their own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItem implements Parcelable {

    /**
     * Also rebuilds the options of AddOrderItemRequest and the nested options list below.
     */
    public static final Parcelable.Creator<AddOrderItem> CREATOR = new Parcelable.Creator<AddOrderItem>() {
        @Override
        public AddOrderItem createFromParcel(Parcel in) {
            return new AddOrderItem(in);
        }

        @Override
        public AddOrderItem[] newArray(int size) {
            return new AddOrderItem[size];
        }
    };

    private String itemId;
    private String groupId;
    /**
     * Stays 0 when not set.
     */
    private int quantity;
    /**
     * Has the same type as the parent, so options form a tree of any depth. Null means no nested
     * list was set.
     */
    private List<AddOrderItem> options;

    /**
     * Creates an empty option.
     */
    public AddOrderItem() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected AddOrderItem(Parcel in) {
        this.itemId = in.readString();
        this.groupId = in.readString();
        this.quantity = in.readInt();
        // Nested options are rebuilt recursively through this class's CREATOR. A list written as
        // null comes back null, not empty.
        this.options = in.createTypedArrayList(AddOrderItem.CREATOR);
    }

    /**
     * Returns the item id of the option.
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Sets the item id of the option.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns the option group id.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the option group id.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the quantity.
     */
    public int getQuantity() {
        return quantity;
    }

    /**
     * Sets the quantity.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Returns the nested options.
     */
    public List<AddOrderItem> getOptions() {
        return options;
    }

    /**
     * Sets the nested options.
     */
    public void setOptions(List<AddOrderItem> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.itemId);
        dest.writeString(this.groupId);
        dest.writeInt(this.quantity);
        // Each nested option writes itself in turn, so the whole tree is parcelled depth first.
        dest.writeTypedList(this.options);
    }
}
