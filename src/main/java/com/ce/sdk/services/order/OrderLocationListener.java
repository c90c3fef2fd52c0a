package com.ce.sdk.services.order;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of OrderLocationService.getOrderLocations.
 */
public interface OrderLocationListener {

    /**
     * Called with the stores that take orders.
     */
    void onOrderLocationSuccess(StoresResponse storesResponse);

    /**
     * Called when the stores could not be fetched.
     */
    void onOrderLocationError(IncentivioException incentivioException);
}
