package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of PaymentService.makePayment.
 */
public interface MakePaymentListener {

    /**
     * Called with the payment reply; its order status tells whether the order was paid.
     */
    void onMakePaymentServiceSuccess(MakePaymentResponse makePaymentResponse);

    /**
     * Called when the payment call failed.
     */
    void onMakePaymentServiceError(IncentivioException incentivioException);
}
