// Plain stand-in for Braintree's BraintreeFragment (Braintree's servers cannot be reached): only what the app calls.
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;

import java.util.ArrayList;
import java.util.List;

/**
 * BraintreeFragment
 * <p/>
 * Holds the listeners that the stand-in's tokenizing calls tell their nonce to.
 */
public class BraintreeFragment {

    private final List<PaymentMethodNonceCreatedListener> listeners = new ArrayList<>();

    private BraintreeFragment() {
    }

    /**
     * Returns a new fragment for the activity and client token; the stand-in keeps neither.
     */
    public static BraintreeFragment newInstance(Activity activity, String authorization) {
        // Keeps nothing; Braintree's throws on a bad authorization and joins the activity.
        return new BraintreeFragment();
    }

    /**
     * Adds a listener that is told each nonce created through this fragment.
     */
    public void addListener(PaymentMethodNonceCreatedListener listener) {
        listeners.add(listener);
    }

    void postCallback(PaymentMethodNonce nonce) {
        for (PaymentMethodNonceCreatedListener listener : new ArrayList<>(listeners)) {
            listener.onPaymentMethodNonceCreated(nonce);
        }
    }
}
