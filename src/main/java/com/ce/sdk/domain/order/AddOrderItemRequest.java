package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Body of the add-line and item-price calls: the item, its group, quantity, instructions and
 * chosen options.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddOrderItemRequest implements Parcelable {

    public static final Parcelable.Creator<AddOrderItemRequest> CREATOR = new Parcelable.Creator<AddOrderItemRequest>() {
        @Override
        public AddOrderItemRequest createFromParcel(Parcel in) {
            return new AddOrderItemRequest(in);
        }

        @Override
        public AddOrderItemRequest[] newArray(int size) {
            return new AddOrderItemRequest[size];
        }
    };

    private ItemType itemType;
    private String itemId;
    /**
     * Separate from itemId: itemId names the menu item, while this names a line already in the
     * order.
     */
    private String orderItemId;
    private String groupId;
    private int quantity;
    private String sku;
    private String upc;
    private String catalogId;
    private String brandId;
    private String itemInstructions;
    private List<AddOrderItem> options;

    /**
     * Creates an empty request.
     */
    public AddOrderItemRequest() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected AddOrderItemRequest(Parcel in) {
        // The enum travels as its constant name. A type written as null comes back null.
        String itemTypeName = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a constant. Renaming an
        // ItemType constant therefore breaks reading any parcel that holds the old name.
        this.itemType = itemTypeName == null ? null : ItemType.valueOf(itemTypeName);
        this.itemId = in.readString();
        this.orderItemId = in.readString();
        this.groupId = in.readString();
        // Stays 0 when unset. The value is passed through as is, with no range check here.
        this.quantity = in.readInt();
        this.sku = in.readString();
        this.upc = in.readString();
        this.catalogId = in.readString();
        this.brandId = in.readString();
        this.itemInstructions = in.readString();
        // A list written as null comes back null, not empty. Each option rebuilds its own nested
        // options.
        this.options = in.createTypedArrayList(AddOrderItem.CREATOR);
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
     * Returns the SKU.
     */
    public String getSku() {
        return sku;
    }

    /**
     * Sets the SKU.
     */
    public void setSku(String sku) {
        this.sku = sku;
    }

    /**
     * Returns the UPC.
     */
    public String getUpc() {
        return upc;
    }

    /**
     * Sets the UPC.
     */
    public void setUpc(String upc) {
        this.upc = upc;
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
     * Returns the brand id.
     */
    public String getBrandId() {
        return brandId;
    }

    /**
     * Sets the brand id.
     */
    public void setBrandId(String brandId) {
        this.brandId = brandId;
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
    public List<AddOrderItem> getOptions() {
        return options;
    }

    /**
     * Sets the chosen options.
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
        // The name is written, not the ordinal, so reordering ItemType constants does not change
        // what a parcel means.
        dest.writeString(this.itemType == null ? null : this.itemType.name());
        dest.writeString(this.itemId);
        dest.writeString(this.orderItemId);
        dest.writeString(this.groupId);
        dest.writeInt(this.quantity);
        dest.writeString(this.sku);
        dest.writeString(this.upc);
        dest.writeString(this.catalogId);
        dest.writeString(this.brandId);
        dest.writeString(this.itemInstructions);
        // Reads must follow this sequence exactly. A new field has to be inserted at the same
        // position in both methods.
        dest.writeTypedList(this.options);
    }
}
