package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An option chosen on an order line; options can hold options of their own.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderSubItem implements Parcelable {

    public static final Parcelable.Creator<OrderSubItem> CREATOR = new Parcelable.Creator<OrderSubItem>() {
        @Override
        public OrderSubItem createFromParcel(Parcel in) {
            return new OrderSubItem(in);
        }

        @Override
        public OrderSubItem[] newArray(int size) {
            return new OrderSubItem[size];
        }
    };

    private String itemId;
    private String orderItemId;
    private OrderItemGroup group;
    /**
     * When the JSON omits quantity it stays 0, the int default.
     */
    private int quantity;
    private int unitPrice;
    private String displayInfoTitle;
    /**
     * Options nest to any depth and parcelling recurses once per level, so they must form a tree
     * with no cycle or writing never ends.
     */
    private List<OrderSubItem> options;
    private List<OrderDiscount> itemDiscounts;

    /**
     * Creates an empty option.
     */
    public OrderSubItem() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderSubItem(Parcel in) {
        // Must read the same types in the same order as writeToParcel; a mismatch shifts every
        // later field.
        this.itemId = in.readString();
        this.orderItemId = in.readString();
        // The class loader lets the nested parcelable be found; a null written by writeParcelable
        // reads back null.
        this.group = in.readParcelable(OrderItemGroup.class.getClassLoader());
        this.quantity = in.readInt();
        this.unitPrice = in.readInt();
        this.displayInfoTitle = in.readString();
        // Each nested option is rebuilt through this same CREATOR, recursively; a null list reads
        // back null.
        this.options = in.createTypedArrayList(OrderSubItem.CREATOR);
        this.itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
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
     * Returns the id of this option in the order.
     */
    public String getOrderItemId() {
        return orderItemId;
    }

    /**
     * Sets the id of this option in the order.
     */
    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Returns the option group.
     */
    public OrderItemGroup getGroup() {
        return group;
    }

    /**
     * Sets the option group.
     */
    public void setGroup(OrderItemGroup group) {
        this.group = group;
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
     * Returns the unit price in thousandths.
     */
    public int getUnitPrice() {
        // Thousandths, so 2500 means 2.5 units; an int tops out at 2,147,483.647 units.
        return unitPrice;
    }

    /**
     * Sets the unit price in thousandths.
     */
    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Returns the title shown for the option.
     */
    public String getDisplayInfoTitle() {
        return displayInfoTitle;
    }

    /**
     * Sets the title shown for the option.
     */
    public void setDisplayInfoTitle(String displayInfoTitle) {
        this.displayInfoTitle = displayInfoTitle;
    }

    /**
     * Returns the nested options.
     */
    public List<OrderSubItem> getOptions() {
        return options;
    }

    /**
     * Sets the nested options.
     */
    public void setOptions(List<OrderSubItem> options) {
        this.options = options;
    }

    /**
     * Returns the discounts applied to this option.
     */
    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    /**
     * Sets the discounts applied to this option.
     */
    public void setItemDiscounts(List<OrderDiscount> itemDiscounts) {
        this.itemDiscounts = itemDiscounts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be added here and in the Parcel constructor at the same position.
        dest.writeString(this.itemId);
        dest.writeString(this.orderItemId);
        dest.writeParcelable(this.group, flags);
        dest.writeInt(this.quantity);
        dest.writeInt(this.unitPrice);
        dest.writeString(this.displayInfoTitle);
        dest.writeTypedList(this.options);
        dest.writeTypedList(this.itemDiscounts);
    }
}
