// Plain stand-in for the Google Pay payment sheet (play-services-wallet is not served).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * PaymentSheetActivity
 * <p/>
 * Closes at once with the payment data it was given (RESULT_OK), or cancelled (RESULT_CANCELED).
 */
public class PaymentSheetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = getIntent().getStringExtra(PaymentData.EXTRA_PAYMENT_DATA);
        if (json != null) {
            setResult(RESULT_OK, new Intent().putExtra(PaymentData.EXTRA_PAYMENT_DATA, json));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
