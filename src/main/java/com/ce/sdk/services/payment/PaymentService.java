package com.ce.sdk.services.payment;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.payment.InitPaymentIntentService;
import com.ce.sdk.core.services.payment.MakePaymentIntentService;
import com.ce.sdk.domain.payment.InitPaymentRequest;
import com.ce.sdk.domain.payment.InitPaymentResponse;
import com.ce.sdk.domain.payment.MakePaymentRequest;
import com.ce.sdk.domain.payment.MakePaymentResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that starts the payment of an order (init-payment) and pays it (make-payment),
 * and forwards each reply to its listener.
 *
 * @see InitPaymentIntentService
 * @see MakePaymentIntentService
 */
public class PaymentService extends Service {

    private static final String TAG = PaymentService.class.getSimpleName();

    /**
     * Each flow has its own listener and receiver, so init-payment and make-payment replies never
     * reach the other flow's listener.
     */
    private InitPaymentListener initPaymentListener = null;
    private MakePaymentListener makePaymentListener = null;
    private LocalBinder<PaymentService> binder = null;

    /**
     * The response extra means success; is_error gives code 1004 with the server's code and
     * message, otherwise 1003.
     */
    private BroadcastReceiver initPaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Init payment response broadcast received. " + bundle);
            // The response key is checked before is_error, so a bundle with both counts as
            // success.
            if (bundle != null && bundle.containsKey(InitPaymentIntentService.EXTRA_INIT_PAYMENT_RESPONSE_KEY)) {
                InitPaymentResponse response = bundle.getParcelable(InitPaymentIntentService.EXTRA_INIT_PAYMENT_RESPONSE_KEY);
                initPaymentListener.onInitPaymentServiceSuccess(response);
            } else if (bundle != null && bundle.getBoolean("is_error", false)) {
                if (bundle.containsKey("incentivio_code")) {
                    initPaymentListener.onInitPaymentServiceError(new IncentivioException(1004,
                            bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    // Unlike the make-payment receiver, this branch ignores the exception extras
                    // and uses a fixed message.
                    initPaymentListener.onInitPaymentServiceError(new IncentivioException(1003,
                            "No Init Payment Response", "Init payment response is not available."));
                }
            } else {
                // Covers a null bundle and a bundle whose is_error is missing or false.
                initPaymentListener.onInitPaymentServiceError(new IncentivioException(1003,
                        "Empty Response", "Init payment response is empty."));
            }
        }
    };

    /**
     * The response extra means success; is_error gives code 1004 with the server's code and
     * message, or 1003 with the exception extras.
     */
    private BroadcastReceiver makePaymentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Make payment response broadcast received. " + bundle);
            if (bundle != null && bundle.containsKey(MakePaymentIntentService.EXTRA_KEY_MAKE_PAYMENT_RESPONSE)) {
                MakePaymentResponse response = bundle.getParcelable(MakePaymentIntentService.EXTRA_KEY_MAKE_PAYMENT_RESPONSE);
                makePaymentListener.onMakePaymentServiceSuccess(response);
            } else if (bundle != null && bundle.getBoolean("is_error", false)) {
                if (bundle.containsKey("incentivio_code")) {
                    makePaymentListener.onMakePaymentServiceError(new IncentivioException(1004,
                            bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    // Passes the intent service's exception code and text through when the server
                    // gave no code.
                    makePaymentListener.onMakePaymentServiceError(new IncentivioException(1003,
                            bundle.getString("exception_code"), bundle.getString("exception")));
                }
            } else {
                makePaymentListener.onMakePaymentServiceError(new IncentivioException(1003,
                        "Empty Response", "Make payment response is empty."));
            }
        }
    };

    /**
     * Creates the binder and registers both receivers for the whole service lifetime.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before onBind runs, so a binding client always gets this instance.
        binder = new LocalBinder<>(this);
        // The make-payment action is the one the intent services send, not the
        // BROADCAST_ACTION_ORDER_MAKE_PAYMENT constant of the SDK Constants.
        LocalBroadcastManager.getInstance(this).registerReceiver(initPaymentReceiver,
                new IntentFilter(InitPaymentIntentService.BROADCAST_ACTION_INIT_PAYMENT_ORDER));
        // Each receiver listens on the action its own intent service declares, and the extras keys
        // in onReceive come from the same class. Change the action and its keys together.
        LocalBroadcastManager.getInstance(this).registerReceiver(makePaymentReceiver,
                new IntentFilter(MakePaymentIntentService.BROADCAST_ACTION_MAKE_PAYMENT));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Both receivers must be removed. Otherwise the process-wide manager keeps holding a
        // receiver of this destroyed service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(initPaymentReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(makePaymentReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for init-payment replies.
     */
    public void setInitPaymentListener(InitPaymentListener initPaymentListener) {
        this.initPaymentListener = initPaymentListener;
    }

    /**
     * Sets the listener for make-payment replies.
     */
    public void setMakePaymentListener(MakePaymentListener makePaymentListener) {
        this.makePaymentListener = makePaymentListener;
    }

    /**
     * Starts the payment of an order; the reply goes to the init-payment listener.
     *
     * @param request the order, merchant, store and client/user attributes
     * @throws IncentivioException code 1002 when no init-payment listener is set
     */
    public void initPaymentOrder(InitPaymentRequest request) throws IncentivioException {
        // Only this flow's listener is checked; makePaymentListener may still be unset.
        if (initPaymentListener == null) {
            throw new IncentivioException(1002, "InitPaymentListener not available", "initPaymentListener is not set");
        }
        Intent initPaymentIntent = new Intent(getApplicationContext(), InitPaymentIntentService.class);
        initPaymentIntent.putExtra(InitPaymentIntentService.EXTRA_INIT_PAYMENT_REQ_OBJ, request);
        // Returns at once; the init-payment reply arrives later through initPaymentReceiver.
        startService(initPaymentIntent);
    }

    /**
     * Pays an order; the reply goes to the make-payment listener.
     *
     * @param request      what the order is paid with
     * @param orderId      the order to pay
     * @param languageCode the user's language, sent as inc-user-language ("EN" when empty)
     * @throws IncentivioException code 1002 when no make-payment listener is set
     */
    public void makePayment(MakePaymentRequest request, String orderId, String languageCode) throws IncentivioException {
        // Only the make-payment listener is required, so payment can be requested without an
        // init-payment listener set.
        if (makePaymentListener == null) {
            throw new IncentivioException(1002, "MakePaymentListener not available", "makePaymentListener is not set");
        }
        Intent makePaymentIntent = new Intent(getApplicationContext(), MakePaymentIntentService.class);
        makePaymentIntent.putExtra(MakePaymentIntentService.EXTRA_KEY_MAKE_PAYMENT_REQ_OBJ, request);
        makePaymentIntent.putExtra(MakePaymentIntentService.EXTRA_KEY_ORDER_ID, orderId);
        // The language code is passed as given; the empty-case default is not applied here.
        makePaymentIntent.putExtra(MakePaymentIntentService.EXTRA_KEY_LANGUAGE, languageCode);
        // The reply comes back through makePaymentReceiver after this method returns.
        startService(makePaymentIntent);
    }
}
