package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OfferSaveStatusUpdateService.offerSaveStatusUpdate.
 */
public interface OfferSaveStatusUpdateListener {

    /**
     * Called when the offer was saved.
     */
    void onOfferSaveStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    /**
     * Called when the offer could not be saved.
     */
    void onOfferSaveStatusUpdateError(IncentivioException incentivioException);
}
