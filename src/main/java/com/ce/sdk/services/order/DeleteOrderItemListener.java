package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of DeleteOrderItemService.deleteOrderItem.
 */
public interface DeleteOrderItemListener {

    /**
     * Called with the server's reply once the item is removed from the order.
     */
    void onOrderItemDeletionSuccess(DeleteOrderItemResponse deleteOrderItemResponse);

    /**
     * Called when the item could not be removed.
     */
    void onOrderIntemDelettionError(IncentivioException incentivioException);
}
