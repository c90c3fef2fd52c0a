package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of DistributedOfferService.getDistributedOffer.
 */
public interface DistributedOfferListener {

    /**
     * Called with the offer; it may be null when the server sent no body.
     */
    void onDistributedOfferSuccess(DistributedOfferResponse distributedOfferResponse);

    /**
     * Called when the offer could not be fetched.
     */
    void onDistributedOfferError(IncentivioException incentivioException);
}
