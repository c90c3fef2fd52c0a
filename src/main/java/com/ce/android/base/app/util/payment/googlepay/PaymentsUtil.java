package com.ce.android.base.app.util.payment.googlepay;

import android.util.Log;

import com.ce.android.base.app.util.GooglePay;
import com.google.android.gms.wallet.PaymentData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PaymentsUtil
 * <p/>
 * The Google Pay API (version 2) JSON of the native Google Pay payment: the request for a card
 * tokenized by the brand's gateway, and the token read back from the paid data.
 */
public class PaymentsUtil {

    private static final String TAG = PaymentsUtil.class.getSimpleName();

    private PaymentsUtil() {
    }

    /**
     * Returns the payment data request for the total price (e.g. "12.5"), or null when the brand
     * has no Google Pay setting or the JSON cannot be built.
     */
    public static String getPaymentDataRequest(GooglePay googlePay, String totalPrice, String countryCode, String currencyCode) {
        if (googlePay == null) {
            return null;
        }
        try {
            // The gateway named in the brand's GooglePay setting turns the card into a token for
            // that merchant.
            JSONObject tokenization = new JSONObject()
                    .put("type", "PAYMENT_GATEWAY")
                    .put("parameters", new JSONObject()
                            .put("gateway", googlePay.getGateway())
                            .put("gatewayMerchantId", googlePay.getGatewayMerchantId()));
            JSONObject card = new JSONObject()
                    .put("type", "CARD")
                    .put("parameters", new JSONObject()
                            .put("allowedAuthMethods", new JSONArray().put("PAN_ONLY").put("CRYPTOGRAM_3DS"))
                            .put("allowedCardNetworks", new JSONArray().put("AMEX").put("DISCOVER").put("MASTERCARD").put("VISA")))
                    .put("tokenizationSpecification", tokenization);
            JSONObject transaction = new JSONObject()
                    .put("totalPriceStatus", "FINAL")
                    .put("totalPrice", totalPrice)
                    .put("countryCode", countryCode)
                    .put("currencyCode", currencyCode);
            return new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("allowedPaymentMethods", new JSONArray().put(card))
                    .put("transactionInfo", transaction)
                    .toString();
        } catch (JSONException e) {
            Log.e(TAG, "Cannot build the payment data request: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the gateway token of the paid card, or null when the data holds none.
     */
    public static String getPaymentToken(PaymentData paymentData) {
        if (paymentData == null || paymentData.toJson() == null) {
            return null;
        }
        try {
            // A missing field throws JSONException, and the result is then null.
            return new JSONObject(paymentData.toJson()).getJSONObject("paymentMethodData")
                    .getJSONObject("tokenizationData").getString("token");
        } catch (JSONException e) {
            Log.e(TAG, "No token in the payment data: " + e.getMessage());
            return null;
        }
    }
}
