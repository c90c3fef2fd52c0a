package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GetExpiredOffersService.getExpiredOffers.
 */
public interface ExpiredOffersListener {

    /**
     * Called with one page of expired offers.
     */
    void onGetExpiredOffersSuccess(OffersResponse offersResponse);

    /**
     * Called when the expired offers could not be fetched.
     */
    void onGetExpiredOffersError(IncentivioException incentivioException);
}
