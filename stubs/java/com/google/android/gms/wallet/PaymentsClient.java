// Plain stand-in for Google Pay's PaymentsClient (play-services-wallet is not served): only what the app calls.
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * PaymentsClient
 * <p/>
 * Not ready to pay, and every payment sheet cancelled, unless a test set otherwise
 * ({@link #setReadyToPay}, {@link #setNextPaymentData}).
 */
public class PaymentsClient {

    private static boolean readyToPay;
    private static PaymentData nextPaymentData;
    private static PaymentDataRequest lastRequest;

    PaymentsClient() {
    }

    /**
     * Sets whether the device counts as ready to pay with Google Pay (false until a test sets it).
     */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    /**
     * Sets the payment data that the next payment sheet returns, as if the user had paid.
     */
    public static void setNextPaymentData(PaymentData paymentData) {
        nextPaymentData = paymentData;
    }

    /**
     * Returns the last request a payment sheet was asked to show, or null.
     */
    public static PaymentDataRequest getLastRequest() {
        return lastRequest;
    }

    /**
     * Answers whether the user can pay with Google Pay.
     */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        // Ignores the request; the library checks the device and allowed payment methods.
        return Tasks.forResult(readyToPay);
    }

    /**
     * Shows the payment sheet (see AutoResolveHelper.resolveTask): the data a test set, once, or
     * a cancellation.
     */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        lastRequest = request;
        PaymentData paymentData = nextPaymentData;
        nextPaymentData = null;
        if (paymentData == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(paymentData);
    }
}
