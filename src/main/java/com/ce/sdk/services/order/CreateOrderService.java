/*
 * Creates an order by starting CreateOrderIntentService with the order and passing the
 * create-order broadcast reply to the OrderCreationListener. The receiver is registered in
 * onCreate and unregistered in onDestroy. createOrder refuses to start work, with code 1002, until
 * a listener has been set, because the receiver calls the listener unchecked.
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

import com.ce.sdk.core.services.order.CreateOrderIntentService;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class CreateOrderService extends Service {

    private OrderCreationListener orderCreationListener = null;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Create order response broadcast received. " + bundle);
            if (bundle != null) {
                // response takes priority over is_error, and a bundle with neither key produces no
                // callback.
                if (bundle.containsKey("response")) {
                    CreateOrderResponse createOrderResponse = bundle.getParcelable("response");
                    // Send response to client listener
                    orderCreationListener.onOrderCreationSuccess(createOrderResponse);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean
                        ("is_error")) {
                    // A server-side code selects 1004 with incentivio_code and incentivio_message.
                    // Otherwise 1003 carries exception_code and exception, which are null when
                    // those keys are absent.
                    if (bundle.containsKey("incentivio_code")) {
                        orderCreationListener.onOrderCreationError(new IncentivioException(
                                1004,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        orderCreationListener.onOrderCreationError(new IncentivioException(
                                1003,
                                bundle.getString("exception_code"), bundle.getString
                                ("exception")));
                    }
                }
            } else {
                orderCreationListener.onOrderCreationError(new IncentivioException(
                        1003,
                        "Empty Response", "Create order response is empty."));
            }
        }
    };
    private LocalBinder<CreateOrderService> binder = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered with this service as context and later unregistered through the application
        // context. LocalBroadcastManager.getInstance returns the same process-wide manager for
        // either, so the pair matches.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.create"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void createOrder(Order order) throws IncentivioException {
        if (orderCreationListener != null) {
            // The listener check comes before starting the intent service, so a missing listener
            // leaves no request in flight.
            Intent createOrderIntent = new Intent(getApplicationContext(), CreateOrderIntentService.class);
            createOrderIntent.putExtra("order", order);
            startService(createOrderIntent);
        } else {
            throw new IncentivioException(
                    1002,
                    "OrderCreationListener not available", "orderCreationListener is not set");
        }
    }

    public void setOrderCreationListener(OrderCreationListener orderCreationListener) {
        this.orderCreationListener = orderCreationListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the manager would keep a reference to the receiver and deliver later
        // replies to a destroyed service's listener.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
