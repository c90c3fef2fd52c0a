/*
 * Copies an existing order by starting CopyOrderIntentService with the order id and passing the
 * copy-order broadcast reply to a client listener. The receiver lives from onCreate to onDestroy.
 * Unlike the other order services here, copyOrder starts work without checking for a listener, so
 * setCopyOrderListener must be called before a reply arrives, because the receiver uses the
 * listener directly.
 */
package com.ce.sdk.services.order;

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

import com.ce.sdk.core.services.order.CopyOrderIntentService;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CopyOrderService extends Service {

    private static final String TAG = CopyOrderService.class.getSimpleName();
    private CopyOrderListener copyOrderListener = null;
    private LocalBinder<? extends Service> binder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.copy"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    public void setCopyOrderListener(CopyOrderListener copyOrderListener) {
        this.copyOrderListener = copyOrderListener;
    }

    public void copyOrder(String orderId) {
        Intent getOrdersIntent = new Intent(getApplicationContext(), CopyOrderIntentService.class);
        getOrdersIntent.putExtra("order_id", orderId);
        startService(getOrdersIntent);
    }


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(TAG, "copy order response broadcast received. " + bundle.toString());
                if (bundle.containsKey("response")) {
                    // Read from the intent's extras, which hold the same data as bundle, so both
                    // lookups agree.
                    Order order = intent.getParcelableExtra("response");
                    // Send response to client listener
                    copyOrderListener.onCopyOrderRequestServiceSuccess(order);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean
                        ("is_error")) {
                    // The code is read with getInt and used directly as the exception's numeric
                    // code, with incentivio_message passed as both strings. If incentivio_code
                    // holds a non-int value, getInt yields 0.
                    if (bundle.containsKey("incentivio_code")) {
                        copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(bundle.getInt(
                                "incentivio_code"), bundle.getString("incentivio_message"),
                                bundle.getString("incentivio_message")));
                    } else {
                        // Flagged errors without incentivio_code, like replies with no bundle,
                        // become code 1003.
                        copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(1003,
                                bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // A bundle with neither response nor a true is_error flag reaches no callback;
                // only a missing bundle lands here.
                copyOrderListener.onCopyOrderRequestServiceError(new IncentivioException(1003,
                        "Empty Response", "Error " + "survey response is empty."));
            }
        }
    };
}
