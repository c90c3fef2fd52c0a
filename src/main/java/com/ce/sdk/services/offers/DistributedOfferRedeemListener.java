package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of DistributedOfferRedeemService.redeemDistributedOfferByCode and
 * redeemDistributedOfferById.
 */
public interface DistributedOfferRedeemListener {

    /**
     * Called with the HTTP status of the redeem.
     */
    void onDistributedOfferRedeemSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    /**
     * Called when the offer could not be redeemed.
     */
    void onDistributedOfferRedeemError(IncentivioException incentivioException);
}
