// Plain stand-in for Braintree's GooglePayment (Braintree's servers cannot be reached): only what the app calls.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.TokenizationParametersListener;
import com.braintreepayments.api.models.GooglePaymentCardNonce;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * GooglePayment
 * <p/>
 * Google Pay through Braintree. The tokenization parameters are answered at once; a payment
 * becomes a nonce only when Google Pay returned payment data, which the Wallet stand-in does only
 * when a test set it.
 */
public class GooglePayment {

    private GooglePayment() {
    }

    /**
     * Tells the listener the tokenization parameters and the card networks Google Pay may offer.
     */
    public static void getTokenizationParameters(BraintreeFragment fragment, TokenizationParametersListener listener) {
        // A fixed answer: empty parameters and four networks, where Braintree's builds both from
        // the merchant configuration it fetches.
        listener.onResult(new PaymentMethodTokenizationParameters(), Arrays.asList(WalletConstants.CARD_NETWORK_AMEX,
                WalletConstants.CARD_NETWORK_DISCOVER, WalletConstants.CARD_NETWORK_MASTERCARD, WalletConstants.CARD_NETWORK_VISA));
    }

    /**
     * Turns the payment data into a Google Pay card nonce (its token) and tells the fragment's
     * listeners; payment data without a token gives no nonce.
     */
    public static void tokenize(BraintreeFragment fragment, PaymentData paymentData) {
        if (paymentData == null) {
            return;
        }
        try {
            String token = new JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData").getString("token");
            fragment.postCallback(new GooglePaymentCardNonce(token));
        } catch (JSONException e) {
            // no token, no nonce
        }
    }
}
