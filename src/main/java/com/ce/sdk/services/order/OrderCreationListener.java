package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of CreateOrderService.createOrder.
 */
public interface OrderCreationListener {

    /**
     * Called with the created order.
     */
    void onOrderCreationSuccess(CreateOrderResponse createOrderResponse);

    /**
     * Called when the order could not be created.
     */
    void onOrderCreationError(IncentivioException incentivioException);
}
