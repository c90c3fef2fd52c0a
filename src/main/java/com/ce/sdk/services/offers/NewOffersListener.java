package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GetNewOffersService.getNewOffers.
 */
public interface NewOffersListener {

    /**
     * Called with one page of new offers.
     */
    void onGetNewOffersSuccess(OffersResponse offersResponse);

    /**
     * Called when the new offers could not be fetched.
     */
    void onGetNewOffersError(IncentivioException incentivioException);
}
