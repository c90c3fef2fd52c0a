package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OrderLocationService.getOrderLocationsDetail.
 */
public interface OrderLocationDetailListener {

    /**
     * Called with the store's details.
     */
    void onOrderLocationDetailSuccess(Store store);

    /**
     * Called when the store's details could not be fetched.
     */
    void onOrderLocationDetailError(IncentivioException incentivioException);
}
