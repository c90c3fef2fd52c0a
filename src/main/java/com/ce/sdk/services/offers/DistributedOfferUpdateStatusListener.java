package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of DistributedOfferService.updateDistributedOfferStatus.
 */
public interface DistributedOfferUpdateStatusListener {

    /**
     * Called with the HTTP status of the change.
     */
    void onDistributedOfferUpdateStatusSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    /**
     * Called when the status could not be changed.
     */
    void onDistributedOfferUpdateStatusError(IncentivioException incentivioException);
}
