// Plain stand-in for Google Pay's PaymentData (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * PaymentData
 * <p/>
 * What a paid payment sheet returns, as Google Pay API JSON.
 */
public final class PaymentData {

    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    /**
     * Makes payment data from its JSON.
     */
    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    /**
     * Reads the payment data from a payment sheet's result; null when there is none.
     */
    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
