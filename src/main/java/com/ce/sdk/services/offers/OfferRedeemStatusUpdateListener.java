package com.ce.sdk.services.offers;

import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OfferRedeemStatusUpdateService.offerRedeemStatusUpdate.
 */
public interface OfferRedeemStatusUpdateListener {

    /**
     * Called when the offer was redeemed.
     */
    void onOfferRedeemStatusUpdateSuccess(OfferStatusUpdateResponse offerStatusUpdateResponse);

    /**
     * Called when the offer could not be redeemed.
     */
    void onOfferRedeemStatusUpdateError(IncentivioException incentivioException);
}
