package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OrderHistoryService.getOrderHistory.
 */
public interface OrderHistoryListener {

    /**
     * Called with one page of past orders.
     */
    void onGetOrderHistorySuccess(OrderHistoryResponse orderHistoryResponse);

    /**
     * Called when the history could not be fetched.
     */
    void onGetOrderHistoryError(IncentivioException incentivioException);
}
