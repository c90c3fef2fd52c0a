package com.ce.sdk.services.mobilelist;

import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of a catalog request of {@link CatalogRetrievalService}.
 */
public interface CatalogRetrievalListener {

    /**
     * Called with the catalogs that were retrieved.
     *
     * @param catalogResponses the catalogs
     */
    void onSuccess(CatalogResponse[] catalogResponses);

    /**
     * Called when the catalogs could not be retrieved.
     *
     * @param incentivioException the error
     */
    void onError(IncentivioException incentivioException);
}
