package com.ce.sdk.services.appcontent;

import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.exception.IncentivioException;

import java.util.ArrayList;

/**
 * Receives the result of AppContentService.getAppOffers.
 */
public interface AppOffersListener {

    /**
     * Called with the page of offers; the list may be null when the server sent none.
     */
    void onAppOffersServiceSuccess(ArrayList<DistributedOfferResponse> offers);

    /**
     * Called when the call fails: 1004 carries the server's code and message, 1003 means no
     * usable reply arrived.
     */
    void onAppOffersServiceError(IncentivioException e);
}
