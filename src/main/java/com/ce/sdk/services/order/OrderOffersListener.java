package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OrderOffersService.getOrderOffers.
 */
public interface OrderOffersListener {

    /**
     * Called with the offers that apply to the order.
     */
    void onGetOrderOffersSuccess(OrderOffersResponse orderOffersResponse);

    /**
     * Called when the offers could not be fetched.
     */
    void onGetOrderOffersError(IncentivioException incentivioException);
}
