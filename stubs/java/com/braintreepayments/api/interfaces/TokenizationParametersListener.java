// Plain stand-in for Braintree's TokenizationParametersListener (Braintree's servers cannot be reached).
package com.braintreepayments.api.interfaces;

import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.util.Collection;

/**
 * Told the Google Pay tokenization parameters and the allowed card networks.
 */
public interface TokenizationParametersListener {

    void onResult(PaymentMethodTokenizationParameters parameters, Collection<Integer> allowedCardNetworks);
}
