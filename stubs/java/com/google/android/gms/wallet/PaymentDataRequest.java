// Plain stand-in for Google Pay's PaymentDataRequest (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaymentDataRequest
 * <p/>
 * What a payment sheet asks for; the stand-in keeps only its transaction info.
 */
public final class PaymentDataRequest {

    private TransactionInfo transactionInfo;

    private PaymentDataRequest() {
    }

    /**
     * Reads a request from its Google Pay API JSON; null when the JSON cannot be read.
     */
    public static PaymentDataRequest fromJson(String json) {
        try {
            JSONObject info = new JSONObject(json).getJSONObject("transactionInfo");
            PaymentDataRequest request = new PaymentDataRequest();
            // Only the total price is read; the other fields and builder settings are dropped.
            request.transactionInfo = TransactionInfo.newBuilder().setTotalPrice(info.optString("totalPrice", null)).build();
            return request;
        } catch (JSONException e) {
            return null;
        }
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public TransactionInfo getTransactionInfo() {
        return transactionInfo;
    }

    public static final class Builder {

        private final PaymentDataRequest request = new PaymentDataRequest();

        public Builder setTransactionInfo(TransactionInfo transactionInfo) {
            request.transactionInfo = transactionInfo;
            return this;
        }

        public Builder addAllowedPaymentMethod(int paymentMethod) {
            return this;
        }

        public Builder setCardRequirements(CardRequirements cardRequirements) {
            return this;
        }

        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) {
            return this;
        }

        public PaymentDataRequest build() {
            return request;
        }
    }
}
