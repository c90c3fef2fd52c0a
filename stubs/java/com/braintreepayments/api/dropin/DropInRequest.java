// Plain stand-in for Braintree's drop-in DropInRequest (Braintree's servers cannot be reached): only what the app calls.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

/**
 * DropInRequest
 * <p/>
 * The settings of the drop-in payment screen. The stand-in screen ({@link DropInActivity}) uses
 * none of them.
 */
public class DropInRequest {

    public DropInRequest clientToken(String clientToken) {
        return this;
    }

    public DropInRequest vaultManager(boolean vaultManager) {
        return this;
    }

    public DropInRequest disableAndroidPay() {
        return this;
    }

    public DropInRequest disablePayPal() {
        return this;
    }

    public DropInRequest disableVenmo() {
        return this;
    }

    public DropInRequest disableGooglePayment() {
        return this;
    }

    public DropInRequest amount(String amount) {
        return this;
    }

    /**
     * Returns the intent that starts the drop-in screen for a result.
     */
    public Intent getIntent(Context context) {
        // No extras; Braintree's intent carries this request to the screen.
        return new Intent(context, DropInActivity.class);
    }
}
