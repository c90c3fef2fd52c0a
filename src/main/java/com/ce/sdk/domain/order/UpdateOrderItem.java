package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A changed order line, or one of its options; options can hold options of their own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateOrderItem implements Parcelable {

    public static final Parcelable.Creator<UpdateOrderItem> CREATOR = new Parcelable.Creator<UpdateOrderItem>() {
        @Override
        public UpdateOrderItem createFromParcel(Parcel in) {
            return new UpdateOrderItem(in);
        }

        @Override
        public UpdateOrderItem[] newArray(int size) {
            return new UpdateOrderItem[size];
        }
    };

    private ItemType itemType;
    private String itemId;
    private String orderItemId;
    private String groupId;
    /**
     * An int, so it is 0 when the JSON omits it.
     */
    private int quantity;
    private String catalogId;
    private String itemInstructions;
    /**
     * Options nest to any depth and are parcelled recursively, so they must form a tree with no
     * cycle.
     */
    private List<UpdateOrderItem> options;

    /**
     * Creates an empty line update.
     */
    public UpdateOrderItem() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected UpdateOrderItem(Parcel in) {
        // The enum travels as its constant name; a null is written as null and skipped on read.
        String itemTypeName = in.readString();
        // valueOf throws IllegalArgumentException for a name with no matching constant, so
        // renaming an ItemType constant breaks reading parcels written under the old name.
        this.itemType = itemTypeName == null ? null : ItemType.valueOf(itemTypeName);
        this.itemId = in.readString();
        this.orderItemId = in.readString();
        this.groupId = in.readString();
        this.quantity = in.readInt();
        this.catalogId = in.readString();
        this.itemInstructions = in.readString();
        // Nested options come back through this same CREATOR; a null list reads back null.
        this.options = in.createTypedArrayList(UpdateOrderItem.CREATOR);
    }

    /**
     * Returns the kind of line.
     */
    public ItemType getItemType() {
        return itemType;
    }

    /**
     * Sets the kind of line.
     */
    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    /**
     * Returns the menu item id.
     */
    public String getItemId() {
        return itemId;
    }

    /**
     * Sets the menu item id.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Returns the order line id.
     */
    public String getOrderItemId() {
        return orderItemId;
    }

    /**
     * Sets the order line id.
     */
    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Returns the menu group id.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the menu group id.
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
     * Returns the catalog id.
     */
    public String getCatalogId() {
        return catalogId;
    }

    /**
     * Sets the catalog id.
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Returns the special instructions.
     */
    public String getItemInstructions() {
        return itemInstructions;
    }

    /**
     * Sets the special instructions.
     */
    public void setItemInstructions(String itemInstructions) {
        this.itemInstructions = itemInstructions;
    }

    /**
     * Returns the chosen options.
     */
    public List<UpdateOrderItem> getOptions() {
        // Returns the live list; changes by the caller alter what is parcelled or serialised.
        return options;
    }

    /**
     * Sets the chosen options.
     */
    public void setOptions(List<UpdateOrderItem> options) {
        this.options = options;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the constructor: type name first, then three strings, the
        // quantity, two more strings and the options.
        dest.writeString(this.itemType == null ? null : this.itemType.name());
        dest.writeString(this.itemId);
        dest.writeString(this.orderItemId);
        dest.writeString(this.groupId);
        dest.writeInt(this.quantity);
        dest.writeString(this.catalogId);
        dest.writeString(this.itemInstructions);
        dest.writeTypedList(this.options);
    }
}
