package com.ce.sdk.domain.order;

import com.ce.sdk.domain.Address;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of the order availability call: the easy order preset, the order and the delivery
 * address, each optional.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderAvailabilityRequest {

    /**
     * Any of the three may be left null. The class is not Parcelable, so it is only ever sent as
     * JSON.
     */
    private String presetOrderId;
    private String orderId;
    /**
     * An Address from the shared domain package, the same type used for delivery.
     */
    private Address address;

    /**
     * Creates an empty request.
     */
    public OrderAvailabilityRequest() {
    }

    /**
     * Returns the easy order preset id.
     */
    public String getPresetOrderId() {
        return presetOrderId;
    }

    /**
     * Sets the easy order preset id.
     */
    public void setPresetOrderId(String presetOrderId) {
        this.presetOrderId = presetOrderId;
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
     * Returns the delivery address.
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Sets the delivery address.
     */
    public void setAddress(Address address) {
        this.address = address;
    }
}
