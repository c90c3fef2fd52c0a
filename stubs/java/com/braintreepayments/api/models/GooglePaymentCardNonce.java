// Plain stand-in for Braintree's GooglePaymentCardNonce (Braintree's servers cannot be reached).
package com.braintreepayments.api.models;

/**
 * The nonce of a card paid with Google Pay through Braintree.
 */
public class GooglePaymentCardNonce extends PaymentMethodNonce {

    public GooglePaymentCardNonce(String nonce) {
        super(nonce);
    }
}
