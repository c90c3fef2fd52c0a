// Plain stand-in for Google Pay's IsReadyToPayRequest (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

/**
 * The payment methods a readiness check asks about.
 */
public final class IsReadyToPayRequest {

    private IsReadyToPayRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            // Ignored; the request keeps nothing.
            return this;
        }

        public IsReadyToPayRequest build() {
            return new IsReadyToPayRequest();
        }
    }
}
