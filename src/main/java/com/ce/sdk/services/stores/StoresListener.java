package com.ce.sdk.services.stores;

import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of a store search of {@link StoresService}.
 */
public interface StoresListener {

    /**
     * Called with the stores found.
     *
     * @param storesResponse the page of stores
     */
    void onStoreServiceSuccess(StoresResponse storesResponse);

    /**
     * Called when the search failed.
     *
     * @param incentivioException the error
     */
    void onStoreServiceError(IncentivioException incentivioException);
}
