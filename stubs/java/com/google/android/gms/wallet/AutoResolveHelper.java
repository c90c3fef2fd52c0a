// Plain stand-in for Google Pay's AutoResolveHelper (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * AutoResolveHelper
 * <p/>
 * Shows a payment sheet ({@link PaymentSheetActivity}) for the task and returns its outcome to
 * the activity's onActivityResult under the request code.
 */
public final class AutoResolveHelper {

    public static final int RESULT_ERROR = 1;

    private AutoResolveHelper() {
    }

    /**
     * Starts the payment sheet when the task completes: RESULT_OK with its payment data, or
     * RESULT_CANCELED when the task failed.
     */
    public static void resolveTask(Task<PaymentData> task, final Activity activity, final int requestCode) {
        task.addOnCompleteListener(new OnCompleteListener<PaymentData>() {
            @Override
            public void onComplete(@NonNull Task<PaymentData> completed) {
                Intent intent = new Intent(activity, PaymentSheetActivity.class);
                if (completed.isSuccessful() && completed.getResult() != null) {
                    intent.putExtra(PaymentData.EXTRA_PAYMENT_DATA, completed.getResult().toJson());
                }
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Returns the status of a failed payment sheet; the stand-in's sheets never fail.
     */
    public static Status getStatusFromIntent(Intent data) {
        // Always null here; the library returns the status the failed sheet put in the result.
        return null;
    }
}
