package com.ce.sdk.services.order;

import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the results of OrderAvailabilityCheckService: the availability check and the delivery radius check.
 */
public interface OrderAvailabilityCheckListener {

    /**
     * Called with the store's order availability.
     */
    void orderAvailabilityCheckSuccess(OrderAvailabilityResponse orderAvailabilityResponse);

    /**
     * Called with whether the location is inside the store's delivery radius.
     */
    void checkWithinDeliveryRadiusSuccess(boolean withinDeliveryRadius);

    /**
     * Called when either check failed.
     */
    void orderAvailabilityCheckError(IncentivioException incentivioException);
}
