package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of DeleteOrderService.deleteOrder.
 */
public interface DeleteOrderListener {

    /**
     * Called once the order is deleted.
     */
    void onOrderDeletionSuccess();

    /**
     * Called when the order could not be deleted.
     */
    void onOrderDeletionError(IncentivioException incentivioException);
}
