package com.ce.android.base.app.util;

import com.ce.android.base.app.fragment.OrdersBaseFragment;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.mobilelist.Item;
import com.ce.sdk.domain.order.Customer;
import com.ce.sdk.domain.order.ItemsCountDetails;
import com.ce.sdk.domain.order.OrderItem;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.services.giftcard.GiftCardResponse;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.List;

/**
 * OrderManager is singleton class, maintain current order details and order flow.
 *
 */
public class OrderManager {

    private static OrderManager orderManagerInstance;
    private OrdersBaseFragment.OrderType orderType;
    private String fullAddress;
    private ItemsCountDetails itemsCountDetails;
    private OrderTotal orderTotal;
    private List<OrderItem> orderItems;
    private String aptSuite;
    private String orderID = null;
    private Customer customer = null;
    private Store selectedStore = null;
    private String deliveryInstructions = null;
    private String orderNote = null;
    private String catalogId = null;
    private Address address = null;
    private String requestedFulFillTime = null;
    private Calendar pickupTime,deliveryTime;
    private int tipAmount = 0;
    private int tipPercentage = 0;
    private Item selectedItem;
    private String orderFulfillTime = null;
    private String merchantId = null;
    private String orderNumber;
    private String orderLocation;
    private String tableNumber;
    private LatLng deliveryLatLng;
    private boolean isEasyOrder;
    private boolean isOrderPrepError;
    private PresetOrderConfig presetOrderConfig;
    private String pickUpOrderOption;
    private GiftCardResponse defaultGiftCard;

    /**
     * Private constructor
     */
    private OrderManager() {
        // doc: to single Tone pattern according, constructor is private.
    }

    /**
     * Returns instance of OrderManager singleton Object.
     *
     * @return Object of OrderManager singleton
     */
    public static OrderManager getOrderManagerInstance() {
        // Lazily created without synchronization; all order state lives in this one shared
        // instance until it is cleared.
        if (orderManagerInstance == null) {
            orderManagerInstance = new OrderManager();
        }
        return orderManagerInstance;
    }

    public int getTipAmount(){
        return this.tipAmount;
    }

    public void setTipAmount(int tipAmount){
        this.tipAmount = tipAmount;
    }

    public String getOrderFulfillTime() {
        return orderFulfillTime;
    }

    public void setOrderFulfillTime(String orderFulfillTime) {
        this.orderFulfillTime = orderFulfillTime;
    }

    /**
     * Gets the requested Fulfill Time.
     *
     * @return the requested Fulfill Time.
     */
    public String getRequestedFulFillTime() {
        return requestedFulFillTime;
    }

    /**
     * Sets the requested Fulfillment Time.
     *
     * @param requestedFulFillTime the new requested Fulfillment Time.
     */
    public void setRequestedFulFillTime(String requestedFulFillTime) {
        this.requestedFulFillTime = requestedFulFillTime;
    }

    /**.
     * Gets address
     * @return address
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Sets address.
     * @param address address of the customer address
     */
    public void setAddress(Address address) {
        this.address = address;
    }

    /**.
     * Gets aptSuite.
     *
     * @return aptSuite of the customer
     */
    public String getAptSuite() {
        return aptSuite;
    }

    /**
     * Sets aptSuite.
     *
     * @param aptSuite aptSuite of the customer address
     */
    public void setAptSuite(String aptSuite) {
        this.aptSuite = aptSuite;
    }

    /**
     * Gets the customer.
     *
     * @return the customer
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * Sets the customer.
     *
     * @param customer the customer
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    public String getDeliveryInstructions() {
        return deliveryInstructions;
    }

    public void setDeliveryInstructions(String deliveryInstructions) {
        this.deliveryInstructions = deliveryInstructions;
    }

    public String getOrderNote() {
        return orderNote;
    }

    public void setOrderNote(String orderNote) {
        this.orderNote = orderNote;
    }

    /**
     * method to get selectedStore.
     * @return selectedStore
     */
    public Store getSelectedStore() {
        return selectedStore;
    }

    /**
     * Sets the selected Store.
     *
     * @param selectedStore the new selected Store.
     */
    public void setSelectedStore(Store selectedStore) {
        this.selectedStore = selectedStore;
    }

    /**
     * Gets the order type.
     *
     * @return the order type
     */
    public OrdersBaseFragment.OrderType getOrderType() {
        return orderType;
    }

    /**
     * Sets the order type.
     *
     * @param orderType the new order type.
     */
    public void setOrderType(OrdersBaseFragment.OrderType orderType) {
        this.orderType = orderType;
    }

    /**
     * Gets the full address.
     *
     * @return the full address
     */
    public String getFullAddress() {
        return fullAddress;
    }

    /**
     * Sets the full address.
     *
     * @param fullAddress the new full address
     */
    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    /**
     * Sets the items count details.
     *
     * @param itemsCountDetailsDescriptionList items count details of the order
     */
    public void setItemsCountDetails(ItemsCountDetails itemsCountDetailsDescriptionList) {
        this.itemsCountDetails = itemsCountDetailsDescriptionList;
    }

    /**
     * Sets the order total.
     *
     * @param orderTotal Order total object
     */
    public void setOrderTotal(OrderTotal orderTotal) {
        this.orderTotal = orderTotal;
    }

    /**
     * Returns order total.
     *
     * @return the orderTotal Order total object
     */
    public OrderTotal getOrderTotal() {
        return orderTotal;
    }

    public void setOrderItems(List<OrderItem> orderItems) {
        this.orderItems = orderItems;
    }

    /**
     * Gets the order ID.
     *
     * @return the order ID
     */
    public String getOrderID() {
        return orderID;
    }

    /**
     * Sets the order ID.
     *
     * @param orderID the new order ID.
     */
    public void setOrderID(String orderID) {
        this.orderID = orderID;
        // Setting an order ID, even the same one, wipes the order details listed in
        // initializeOrderManager. Set the ID first and fill in totals, items, tip and address
        // afterwards, or they are lost.
        initializeOrderManager();
    }
    /**
     * Clears the order ID together with the per-order details. The store, customer, order type,
     * times, full address, apt/suite, merchant and table are kept.
     */
    public void clearInstance() {
        this.orderID = null;
        initializeOrderManager();
    }

    /**
     * Gets the catalog id.
     *
     * @return the catalog id
     */
    public String getCatalogId() {
        return catalogId;
    }

    /**
     * Sets the catalog id.
     *
     * @param catalogId the catalog id.
     */
    public void setCatalogId(String catalogId) {
        this.catalogId = catalogId;
    }

    /**
     * Resets per-order data only. Delivery address text and times are cleared separately by
     * clearDeliveryData, and deliveryLatLng is cleared by both.
     */
    private void initializeOrderManager() {
        orderTotal = null;
        orderItems = null;
        itemsCountDetails = null;
        deliveryInstructions = null;
        address = null;
        tipAmount = 0;
        tipPercentage = 0;
        orderNote = null;
        catalogId = null;
        deliveryLatLng = null;
        isEasyOrder=false;
        presetOrderConfig=null;
        isOrderPrepError = false;
        defaultGiftCard = null;
    }

    /**
     * Clears delivery inputs only and leaves the order ID, totals and pickupTime alone.
     */
    public void clearDeliveryData() {
        fullAddress = null;
        aptSuite = null;
        deliveryTime = null;
        deliveryLatLng = null;
    }

    /**
     * Verifies if order ID is available in singleton called OrderManager
     * @return True if order ID is set(not null). False otherwise.
     */
    public boolean hasOrderID() {
        return this.orderID != null;
    }

    /**
     * Gives the order total amount.
     * 
     * @return total amount Order value
     */
    public int getTotalAmount() {
        int totalAmount = 0;
        // A zero, negative or missing total counts as 0, so the result is the tip alone. For
        // example, a total of 0 with a tip of 150 gives 150.
        if (orderTotal != null && orderTotal.getTotal() > 0) {
            totalAmount = orderTotal.getTotal();
        }
        // totalAmount is never negative at this point, so the tip is always added.
        if (totalAmount >= 0) {
            totalAmount += tipAmount;
        }
        return totalAmount;
    }

    /**
     * This method will give the order total amount which is applicable before discounts are applied.
     * @return the prediscounted subtotal Amount
     */
    public int getPreDiscountSubtotal() {
        int subTotalAmount = 0;
        // A zero, negative or missing subtotal counts as 0; a total brought to 0 by an offer
        // does not hide the subtotal.
        if (orderTotal != null && orderTotal.getPreDiscountSubtotal() > 0) {
            subTotalAmount = orderTotal.getPreDiscountSubtotal();
        }
        return subTotalAmount;
    }

    public double getDisplayTotalAmount(){
        double displayTotalAmount = 0.0;
        if (orderTotal != null && orderTotal.getDisplayTotal() > 0) {
            displayTotalAmount = orderTotal.getDisplayTotal();
        }
        if (displayTotalAmount >= 0) {
            // The tip is stored as an int and divided by 1000.0 to match the display units. For
            // example, a tip of 2500 adds 2.5 to a display total of 10.0, giving 12.5.
            displayTotalAmount += (tipAmount / 1000.0);
        }
        return displayTotalAmount;
    }

    public int getTotalItemCount(){
        int itemCount = 0;
        // The server count is preferred; the number of order lines is used only when that count is
        // missing or zero. Counting lines ignores the quantity on each line.
        if (itemsCountDetails != null && itemsCountDetails.getTotalItemsCount() > 0) {
            itemCount = itemsCountDetails.getTotalItemsCount();
        } else {
            if (orderItems != null && orderItems.size() > 0) {
                itemCount = orderItems.size();
            }
        }
        return itemCount;
    }

    /**
     * Method to get Merchant Id.
     * @return the selected Merchant Id
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * Sets the selected Merchant Id.
     *
     * @param merchantId the selected Merchant Id
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Gets OrderNumber.
     * @return the orderNumber.
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Sets the OrderNumber.
     * @param orderNumber the new orderNumber.
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Gets the OrderLocation.
     * @return the orderLocation.
     */
    public String getOrderLocation() {
        return orderLocation;
    }

    /**
     * Sets the OrderLocation.
     * @param orderLocation the orderLocation.
     */
    public void setOrderLocation(String orderLocation) {
        this.orderLocation = orderLocation;
    }

    /**
     * Gets table number.
     * @return the tableNumber.
     */
    public String getTableNumber() {
        return tableNumber;
    }
    /**
     * Sets the table number.
     * @param tableNumber the table number.
     */
    public void setTableNumber(String tableNumber) {
        this.tableNumber=tableNumber;
    }

    /**
     * Sets the pickup time.
     * @param pickupTime the pickup time.
     */
    public void setPickupTime(Calendar pickupTime) {
        this.pickupTime=pickupTime;
    }

    /**
     * Gets the pickup time.
     * @return the pickupTime.
     */
    public Calendar getPickupTime(){
        return pickupTime;
    }

    /**
     * Gets the delivery time.
     * @return the deliveryTime.
     */
    public Calendar getDeliveryTime() {
        return deliveryTime;
    }

    /**
     * Sets the delivery time.
     * @param deliveryTime the new delivery time.
     */
    public void setDeliveryTime(Calendar deliveryTime) {
        this.deliveryTime = deliveryTime;
    }

    /**
     * Gets deliveryLatLng.
     * @return the deliveryLatLng.
     */
    public LatLng getDeliveryLatLng(){
        return deliveryLatLng;
    }

    /**
     * Sets the Delivery Latitude and Longitude values.
     * @param deliveryLatLng the deliveryLatLng.
     */
    public void setDeliveryLatLng(LatLng deliveryLatLng) {
        this.deliveryLatLng = deliveryLatLng;
    }

    /**
     * method to check is easy order.
     * @return Boolean indicating whether easy order.
     */
    public boolean isEasyOrder() {
        return isEasyOrder;
    }

    /**
     * Sets isEasyOrder
     * @param easyOrder the isEasyOrder.
     */
    public void setEasyOrder(boolean easyOrder) {
        isEasyOrder = easyOrder;
    }

    public PresetOrderConfig getPresetOrderConfig() {
        return presetOrderConfig;
    }

    /**
     * Sets the preset order config.
     * @param presetOrderConfig the preset order config.
     */
    public void setPresetOrderConfig(PresetOrderConfig presetOrderConfig) {
        this.presetOrderConfig = presetOrderConfig;
    }


    /**
     * Checks whether order preparation failed.
     */
    public boolean isOrderPrepError() {
        return isOrderPrepError;
    }

    /**
     * Sets whether order preparation failed.
     */
    public void setOrderPrepError(boolean isOrderPrepError) {
        this.isOrderPrepError = isOrderPrepError;
    }

    /**
     * Method to get Selected Item.
     * @return the selected Item
     */
    public Item getSelectedItem() {
        return selectedItem;
    }

    /**
     * Sets the selected Item.
     *
     * @param selectedItem the selected Item
     */
    public void setSelectedItem(Item selectedItem) {
        this.selectedItem = selectedItem;
    }

    public int getTipPercentage() {
        return tipPercentage;
    }

    public void setTipPercentage(int tipPercentage) {
        this.tipPercentage = tipPercentage;
    }

    public String getPickUpOrderOption() {
        return pickUpOrderOption;
    }

    public void setPickUpOrderOption(String pickUpOrderOption) {
        this.pickUpOrderOption = pickUpOrderOption;
    }

    public GiftCardResponse getDefaultGiftCard() {
        return defaultGiftCard;
    }

    public void setDefaultGiftCard(GiftCardResponse defaultGiftCard) {
        this.defaultGiftCard = defaultGiftCard;
    }
}
