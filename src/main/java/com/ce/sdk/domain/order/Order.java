package com.ce.sdk.domain.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * An order: where and how it is fulfilled, who ordered it, its lines, discounts and totals.
 * Sent to create or update an order, and returned by the view, copy and history calls.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Order implements Parcelable {

    /**
     * Android uses this to rebuild an order; the constructor it calls must mirror writeToParcel
     * field for field.
     */
    public static final Parcelable.Creator<Order> CREATOR = new Parcelable.Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    private String orderId;
    private String clientId;
    private String locationId;
    private String locationName;
    private String merchantId;
    /**
     * A free string, not an enum, so any value from the server is kept as it is.
     */
    private String orderType;
    private String orderName;
    private String orderNumber;
    /**
     * The status may be null. It is parcelled by constant name, not by ordinal.
     */
    private OrderStatus status;
    /**
     * The time fields are kept as the strings received and are never parsed here.
     */
    private String requestedFulfillTime;
    private String orderFulfillTime;
    private String closedTime;
    private String languageCode;
    private Customer customer;
    private DeliveryInfo delivery;
    private List<OrderItem> orderItems;
    private List<OrderDiscount> orderDiscounts;
    private OrderTotal orderTotal;
    private ItemsCountDetails itemsCountDetails;
    private List<Check> checks;

    /**
     * Creates an empty order.
     */
    public Order() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them.
     */
    protected Order(Parcel in) {
        // The twenty values are read in exactly the order writeToParcel writes them. A field
        // added, removed or moved on one side only shifts every later value. The fault then shows
        // up far from its cause, for example as a wrong class or a bad list size.
        this.orderId = in.readString();
        this.clientId = in.readString();
        this.locationId = in.readString();
        this.locationName = in.readString();
        this.merchantId = in.readString();
        this.orderType = in.readString();
        this.orderName = in.readString();
        this.orderNumber = in.readString();
        // The status travels as its constant name so that reordering OrderStatus constants does
        // not change meaning. Renaming one makes valueOf throw IllegalArgumentException on a
        // parcel written with the old name.
        String statusName = in.readString();
        this.status = statusName == null ? null : OrderStatus.valueOf(statusName);
        this.requestedFulfillTime = in.readString();
        this.orderFulfillTime = in.readString();
        this.closedTime = in.readString();
        this.languageCode = in.readString();
        // Nested objects may be null. Each uses its own class loader so Android can find the class
        // written by writeParcelable.
        this.customer = in.readParcelable(Customer.class.getClassLoader());
        this.delivery = in.readParcelable(DeliveryInfo.class.getClassLoader());
        // A null list is read back as null, and an empty list as empty.
        this.orderItems = in.createTypedArrayList(OrderItem.CREATOR);
        this.orderDiscounts = in.createTypedArrayList(OrderDiscount.CREATOR);
        this.orderTotal = in.readParcelable(OrderTotal.class.getClassLoader());
        this.itemsCountDetails = in.readParcelable(ItemsCountDetails.class.getClassLoader());
        // The checks are read last because they are written last.
        this.checks = in.createTypedArrayList(Check.CREATOR);
    }

    /**
     * Returns the order id.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * Sets the order id.
     */
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the client id.
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Sets the client id.
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns the id of the store.
     */
    public String getLocationId() {
        return locationId;
    }

    /**
     * Sets the id of the store.
     */
    public void setLocationId(String locationId) {
        this.locationId = locationId;
    }

    /**
     * Returns the name of the store.
     */
    public String getLocationName() {
        return locationName;
    }

    /**
     * Sets the name of the store.
     */
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    /**
     * Returns the merchant id.
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * Sets the merchant id.
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Returns the order type (pickup or delivery).
     */
    public String getOrderType() {
        return orderType;
    }

    /**
     * Sets the order type (pickup or delivery).
     */
    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    /**
     * Returns the order name.
     */
    public String getOrderName() {
        return orderName;
    }

    /**
     * Sets the order name.
     */
    public void setOrderName(String orderName) {
        this.orderName = orderName;
    }

    /**
     * Returns the order number shown to the user.
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Sets the order number shown to the user.
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Returns the order status.
     */
    public OrderStatus getStatus() {
        return status;
    }

    /**
     * Sets the order status.
     */
    public void setStatus(OrderStatus status) {
        this.status = status;
    }

    /**
     * Returns the requested fulfillment time.
     */
    public String getRequestedFulfillTime() {
        return requestedFulfillTime;
    }

    /**
     * Sets the requested fulfillment time.
     */
    public void setRequestedFulfillTime(String requestedFulfillTime) {
        this.requestedFulfillTime = requestedFulfillTime;
    }

    /**
     * Returns the fulfillment time.
     */
    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    /**
     * Sets the fulfillment time.
     */
    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    /**
     * Returns the time the order was closed.
     */
    public String getClosedTime() {
        return closedTime;
    }

    /**
     * Sets the time the order was closed.
     */
    public void setClosedTime(String closedTime) {
        this.closedTime = closedTime;
    }

    /**
     * Returns the language code.
     */
    public String getLanguageCode() {
        return languageCode;
    }

    /**
     * Sets the language code.
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    /**
     * Returns the customer.
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * Sets the customer.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    /**
     * Returns the delivery details.
     */
    public DeliveryInfo getDelivery() {
        return delivery;
    }

    /**
     * Sets the delivery details.
     */
    public void setDelivery(DeliveryInfo delivery) {
        this.delivery = delivery;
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
     * Returns the discounts applied to the whole order.
     */
    public List<OrderDiscount> getOrderDiscounts() {
        return orderDiscounts;
    }

    /**
     * Sets the discounts applied to the whole order.
     */
    public void setOrderDiscounts(List<OrderDiscount> orderDiscounts) {
        this.orderDiscounts = orderDiscounts;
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

    /**
     * Returns the checks with their payments.
     */
    public List<Check> getChecks() {
        return checks;
    }

    /**
     * Sets the checks with their payments.
     */
    public void setChecks(List<Check> checks) {
        this.checks = checks;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the parcel constructor. Nested objects and lists must stay
        // at the same positions as their reads.
        dest.writeString(this.orderId);
        dest.writeString(this.clientId);
        dest.writeString(this.locationId);
        dest.writeString(this.locationName);
        dest.writeString(this.merchantId);
        dest.writeString(this.orderType);
        dest.writeString(this.orderName);
        dest.writeString(this.orderNumber);
        // A null status is written as a null string, which the reader turns back into null instead
        // of calling valueOf.
        dest.writeString(this.status == null ? null : this.status.name());
        dest.writeString(this.requestedFulfillTime);
        dest.writeString(this.orderFulfillTime);
        dest.writeString(this.closedTime);
        dest.writeString(this.languageCode);
        // The flags are passed on to the nested Parcelables unchanged.
        dest.writeParcelable(this.customer, flags);
        dest.writeParcelable(this.delivery, flags);
        dest.writeTypedList(this.orderItems);
        dest.writeTypedList(this.orderDiscounts);
        dest.writeParcelable(this.orderTotal, flags);
        dest.writeParcelable(this.itemsCountDetails, flags);
        dest.writeTypedList(this.checks);
    }
}
