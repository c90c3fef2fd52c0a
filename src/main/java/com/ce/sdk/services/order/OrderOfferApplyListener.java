package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OrderOfferApplyService.applyOrderOffers.
 */
public interface OrderOfferApplyListener {

    /**
     * Called once the offer is applied to the order.
     */
    void onGetOrderOfferApplySuccess(OrderOfferApplyResponse orderOfferApplyResponse);

    /**
     * Called when the offer could not be applied.
     */
    void onGetOrderOfferApplyError(IncentivioException incentivioException);
}
