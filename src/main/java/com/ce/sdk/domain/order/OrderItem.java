package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.ce.sdk.domain.mobilelist.DisplayInfo;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * A line of an order: the menu item, its group, quantity and prices (in thousandths), the
 * chosen options, instructions and discounts.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItem implements Parcelable {

    /**
     * OrderOfferRequest reads its lines through this creator, so it must stay public, static and
     * named CREATOR.
     */
    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    private String itemId;
    private String orderItemId;
    private String groupId;
    /**
     * groupId and group.groupId are stored separately; nothing here keeps them in step, and both
     * are parcelled.
     */
    private OrderItemGroup group;
    private String catalogId;
    private String categoryId;
    private String brandId;
    private String sku;
    private String upc;
    /**
     * quantity counts units and unitPrice is per unit in thousandths, so 2 at 3500 is 7000, or 7
     * currency units. An int caps at 2,147,483,647 thousandths, about 2.1 million units.
     */
    private int quantity;
    private int unitPrice;
    private String itemInstructions;
    private DisplayInfo displayInfo;
    private List<OrderSubItem> options;
    private List<OrderDiscount> itemDiscounts;
    /**
     * Line totals are carried as given; nothing here recomputes them from quantity, price or
     * discounts.
     */
    private ItemTotal itemTotal;

    /**
     * Creates an empty order line.
     */
    public OrderItem() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected OrderItem(Parcel in) {
        // Sixteen fields are read in the exact order writeToParcel writes them; a new field must
        // go at the same position on both sides, or every later read is misaligned.
        this.itemId = in.readString();
        this.orderItemId = in.readString();
        this.groupId = in.readString();
        // A null group comes back null; OrderItemGroup's class loader lets its creator be found.
        this.group = in.readParcelable(OrderItemGroup.class.getClassLoader());
        this.catalogId = in.readString();
        this.categoryId = in.readString();
        this.brandId = in.readString();
        this.sku = in.readString();
        this.upc = in.readString();
        this.quantity = in.readInt();
        this.unitPrice = in.readInt();
        this.itemInstructions = in.readString();
        // readValue reads the type tag writeValue put before the value; the cast assumes a
        // DisplayInfo or null was written, otherwise it throws ClassCastException.
        this.displayInfo = (DisplayInfo) in.readValue(DisplayInfo.class.getClassLoader());
        // Null option or discount lists come back null, not empty, since writeTypedList marks null
        // with a -1 count.
        this.options = in.createTypedArrayList(OrderSubItem.CREATOR);
        this.itemDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        this.itemTotal = in.readParcelable(ItemTotal.class.getClassLoader());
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
     * Returns the id of this line in the order.
     */
    public String getOrderItemId() {
        return orderItemId;
    }

    /**
     * Sets the id of this line in the order.
     */
    public void setOrderItemId(String orderItemId) {
        this.orderItemId = orderItemId;
    }

    /**
     * Returns the menu group id sent with the line.
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * Sets the menu group id sent with the line.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the menu group of the line.
     */
    public OrderItemGroup getGroup() {
        return group;
    }

    /**
     * Sets the menu group of the line.
     */
    public void setGroup(OrderItemGroup group) {
        this.group = group;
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
     * Returns the category id.
     */
    public String getCategoryId() {
        return categoryId;
    }

    /**
     * Sets the category id.
     */
    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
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
        return unitPrice;
    }

    /**
     * Sets the unit price in thousandths.
     */
    public void setUnitPrice(int unitPrice) {
        this.unitPrice = unitPrice;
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
     * Returns the title and images of the item.
     */
    public DisplayInfo getDisplayInfo() {
        return displayInfo;
    }

    /**
     * Sets the title and images of the item.
     */
    public void setDisplayInfo(DisplayInfo displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * Returns the chosen options.
     */
    public List<OrderSubItem> getOptions() {
        return options;
    }

    /**
     * Sets the chosen options.
     */
    public void setOptions(List<OrderSubItem> options) {
        this.options = options;
    }

    /**
     * Returns the discounts applied to this line.
     */
    public List<OrderDiscount> getItemDiscounts() {
        return itemDiscounts;
    }

    /**
     * Sets the discounts applied to this line.
     */
    public void setItemDiscounts(List<OrderDiscount> itemDiscounts) {
        this.itemDiscounts = itemDiscounts;
    }

    /**
     * Returns the totals of this line.
     */
    public ItemTotal getItemTotal() {
        return itemTotal;
    }

    /**
     * Sets the totals of this line.
     */
    public void setItemTotal(ItemTotal itemTotal) {
        this.itemTotal = itemTotal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order identical to the Parcel constructor.
        dest.writeString(this.itemId);
        dest.writeString(this.orderItemId);
        dest.writeString(this.groupId);
        dest.writeParcelable(this.group, flags);
        dest.writeString(this.catalogId);
        dest.writeString(this.categoryId);
        dest.writeString(this.brandId);
        dest.writeString(this.sku);
        dest.writeString(this.upc);
        dest.writeInt(this.quantity);
        dest.writeInt(this.unitPrice);
        dest.writeString(this.itemInstructions);
        // Written with writeValue, not writeParcelable, so it must be read back with readValue.
        dest.writeValue(this.displayInfo);
        dest.writeTypedList(this.options);
        dest.writeTypedList(this.itemDiscounts);
        dest.writeParcelable(this.itemTotal, flags);
    }
}
