package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointHistoryResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of PointService.getPointHistory.
 */
public interface PointHistoryListener {

    /**
     * Called with one page of the account history; it may be null when the server sent no body.
     */
    void onPointHistoryServiceSuccess(PointHistoryResponse pointHistoryResponse);

    /**
     * Called when the history could not be fetched.
     */
    void onPointHistoryServiceError(IncentivioException incentivioException);
}
