/*
 * An order is fetched by id here: viewOrder starts ViewOrderIntentService, and that service's
 * reply comes back as a local broadcast on the order-view action. The receiver registered in
 * onCreate turns the broadcast into onOrderViewSuccess with the Order or onOrderViewError with an
 * IncentivioException. Set the listener before viewOrder, because the call throws 1002 otherwise,
 * and keep the service alive until the reply arrives.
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

import com.ce.sdk.core.services.order.ViewOrderIntentService;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that fetches an order by id and forwards the order or an error to its listener.
 */
public class ViewOrderService extends Service {

    private static final String TAG = ViewOrderService.class.getSimpleName();
    private OrderViewListener orderViewListener = null;
    private LocalBinder<ViewOrderService> binder = null;
    /**
     * The response extra means success; an is_error flag gives code 1004 with incentivio_code or
     * 1003 from the exception extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "View order response broadcast received. " + bundle);
            if (bundle != null) {
                if (bundle.containsKey("response")) {
                    // Only the response key is checked, so a null parcelable is passed to the
                    // listener as a null order.
                    Order order = bundle.getParcelable("response");
                    orderViewListener.onOrderViewSuccess(order);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        // Code 1004 marks an error the server reported, with its own code and
                        // message.
                        orderViewListener.onOrderViewError(new IncentivioException(1004,
                                bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        // Code 1003 marks a local failure, built from exception_code and
                        // exception, which are null when missing.
                        orderViewListener.onOrderViewError(new IncentivioException(1003,
                                bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // A broadcast with no extras at all is treated as an empty response.
                orderViewListener.onOrderViewError(new IncentivioException(1003,
                        "Empty Response", "View order response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered once for the service's lifetime, so every viewOrder reply reaches this
        // receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.view"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Requests the order; throws code 1002 when no listener is set.
     */
    public void viewOrder(String orderId) throws IncentivioException {
        if (orderViewListener == null) {
            throw new IncentivioException(1002, "OrderViewListener not available", "OrderViewListener is not set");
        }
        // The request runs in the intent service; this method returns before the order is fetched.
        Intent viewOrderIntent = new Intent(getApplicationContext(), ViewOrderIntentService.class);
        viewOrderIntent.putExtra(ViewOrderIntentService.ORDER_ID_DATA_KEY, orderId);
        startService(viewOrderIntent);
    }

    /**
     * Sets the listener that receives the order.
     */
    public void setOrderViewListener(OrderViewListener orderViewListener) {
        this.orderViewListener = orderViewListener;
    }

    @Override
    public void onDestroy() {
        // Removes the receiver so the LocalBroadcastManager singleton no longer holds or calls
        // into this destroyed service.
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
