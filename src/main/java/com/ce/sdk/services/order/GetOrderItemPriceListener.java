package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of AddOrderItemService.getOrderItemPrice.
 */
public interface GetOrderItemPriceListener {

    /**
     * Called with the price of the item and its options.
     */
    void onGetOrderItemPriceSuccess(OrderTotal orderTotal);

    /**
     * Called when the price could not be fetched.
     */
    void onGetOrderItemPriceError(IncentivioException incentivioException);
}
