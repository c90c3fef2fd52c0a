package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of CopyOrderService.copyOrder.
 */
public interface CopyOrderListener {

    /**
     * Called with the new order copied from the old one.
     */
    void onCopyOrderRequestServiceSuccess(Order order);

    /**
     * Called when the order could not be copied. The status code holds the HTTP status on a
     * server error.
     */
    void onCopyOrderRequestServiceError(IncentivioException incentivioException);
}
