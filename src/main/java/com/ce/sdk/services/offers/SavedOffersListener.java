package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of GetSavedOffersService.getSavedOffers.
 */
public interface SavedOffersListener {

    /**
     * Called with one page of saved offers.
     */
    void onGetSavedOffersSuccess(OffersResponse offersResponse);

    /**
     * Called when the saved offers could not be fetched.
     */
    void onGetSavedOffersError(IncentivioException incentivioException);
}
