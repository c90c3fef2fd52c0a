package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of AddOrderItemService.addOrderItem.
 */
public interface AddOrderItemListener {

    /**
     * Called with the server's reply once the item is added to the order.
     */
    void onOrderItemAddSuccess(AddOrderItemResponse addOrderItemResponse);

    /**
     * Called when the item could not be added.
     */
    void onOrderItemAddError(IncentivioException incentivioException);
}
