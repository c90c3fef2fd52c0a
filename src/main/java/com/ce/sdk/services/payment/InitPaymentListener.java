package com.ce.sdk.services.payment;

import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.exception.IncentivioException;

/**
 * Receives the result of PaymentService.initPaymentOrder.
 */
public interface InitPaymentListener {

    /**
     * Called with the payment provider settings of the order.
     */
    void onInitPaymentServiceSuccess(InitPaymentResponse initPaymentResponse);

    /**
     * Called when the payment could not be started.
     */
    void onInitPaymentServiceError(IncentivioException incentivioException);
}
