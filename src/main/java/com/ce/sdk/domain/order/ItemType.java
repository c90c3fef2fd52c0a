package com.ce.sdk.domain.order;

/**
 * Kind of line added to an order.
 */
public enum ItemType {

    /**
     * Jackson maps this constant by its name, so renaming it changes the JSON value.
     */
    ITEM
}
