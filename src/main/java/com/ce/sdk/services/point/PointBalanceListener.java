package com.ce.sdk.services.point;

import com.ce.sdk.domain.point.PointBalanceResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of PointService.getPointBalance.
 */
public interface PointBalanceListener {

    /**
     * Called with the user's loyalty account; it may be null when the server sent no body.
     */
    void onPointBalanceServiceSuccess(PointBalanceResponse pointBalanceResponse);

    /**
     * Called when the balance could not be fetched.
     */
    void onPointBalanceServiceError(IncentivioException incentivioException);
}
