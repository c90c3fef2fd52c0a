package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of ViewOrderService.viewOrder.
 */
public interface OrderViewListener {

    /**
     * Called with the order as the server holds it.
     */
    void onOrderViewSuccess(Order order);

    /**
     * Called when the order could not be fetched.
     */
    void onOrderViewError(IncentivioException incentivioException);
}
