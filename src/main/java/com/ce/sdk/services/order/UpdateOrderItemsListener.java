package com.ce.sdk.services.order;

import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of UpdateOrderItemsService.updateOrderItems.
 */
public interface UpdateOrderItemsListener {

    /**
     * Called once the order items are updated.
     */
    void onOrderItemsUpdateSuccess();

    /**
     * Called when the order items could not be updated.
     */
    void onOrderUpdateError(IncentivioException incentivioException);
}
