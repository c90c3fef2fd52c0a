package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OfferDeleteStatusUpdateService.offerDeleteStatusUpdate.
 */
public interface OfferDeleteStatusUpdateListener {

    /**
     * Called when the offer was deleted.
     */
    void onOfferDeleteStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    /**
     * Called when the offer could not be deleted.
     */
    void onOfferDeleteStatusUpdateError(IncentivioException incentivioException);
}
