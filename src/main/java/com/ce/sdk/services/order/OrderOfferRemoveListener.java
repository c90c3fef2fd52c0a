package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OrderOfferRemoveService.removeOrderOffers.
 */
public interface OrderOfferRemoveListener {

    /**
     * Called once the offer is removed from the order.
     */
    void onOrderOfferRemoveSuccess(OrderOfferRemoveResponse orderOfferRemoveResponse);

    /**
     * Called when the offer could not be removed.
     */
    void onOrderOfferRemoveError(IncentivioException incentivioException);
}
