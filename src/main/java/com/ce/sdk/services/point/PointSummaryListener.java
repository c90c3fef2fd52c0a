package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointSummaryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of PointService.getPointSummary.
 */
public interface PointSummaryListener {

    /**
     * Called with the points summary; it may be null when the server sent no body.
     */
    void pointSummarySuccess(PointSummaryResponse pointSummaryResponse);

    /**
     * Called when the summary could not be fetched.
     */
    void pointSummaryError(IncentivioException incentivioException);
}
