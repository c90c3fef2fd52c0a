// Plain stand-in for Braintree's PaymentMethodNonceCreatedListener (Braintree's servers cannot be reached).
package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * Told each payment method nonce that a BraintreeFragment creates.
 */
public interface PaymentMethodNonceCreatedListener {

    void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
