package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of PointService.setExternalID.
 */
public interface PointExternalIDServiceListener {

    /**
     * Called when the loyalty ID was saved.
     */
    void onPointExternalIDServiceSuccess(PointExternalIDResponse pointExternalIDResponse);

    /**
     * Called when the loyalty ID could not be saved.
     */
    void onPointExternalIDServiceError(IncentivioException incentivioException);
}
