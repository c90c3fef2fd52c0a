package com.ce.sdk.domain.order;

/**
 * Status of an order.
 */
public enum OrderStatus {

    /**
     * Jackson maps these by constant name, so renaming one changes the JSON accepted.
     */
    OPEN, CLOSED
}
