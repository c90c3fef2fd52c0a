// Plain stand-in for Braintree's drop-in payment screen (Braintree's servers cannot be reached).
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.braintreepayments.api.models.PaymentMethodNonce;

/**
 * DropInActivity
 * <p/>
 * Closes at once: cancelled (RESULT_CANCELED), unless a test set the nonce that this drop-in
 * returns ({@link #setNextNonce}), which comes back once with RESULT_OK.
 */
public class DropInActivity extends Activity {

    private static String nextNonce;

    /**
     * Sets the nonce that the next drop-in returns, as if the user had entered a card.
     */
    public static void setNextNonce(String nonce) {
        nextNonce = nonce;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextNonce != null) {
            setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT,
                    new DropInResult(new PaymentMethodNonce(nextNonce))));
            nextNonce = null;
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
