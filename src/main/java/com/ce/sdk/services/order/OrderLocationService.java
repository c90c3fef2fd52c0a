/*
 * Serves two store lookups, a filtered list of order locations and the detail of one location,
 * each with its own listener and receiver. A request method checks its listener and starts the
 * matching intent service with the request as an extra. The reply arrives as a local broadcast on
 * a separate action, and the matching receiver turns it into a listener call. Both receivers are
 * registered in onCreate and removed in onDestroy before the superclass teardown. Each listener
 * must be set before its request is made.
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

import com.ce.sdk.core.services.order.OrderLocationDetailIntentService;
import com.ce.sdk.core.services.order.OrderLocationIntentService;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderLocationService extends Service {
    private LocalBinder<OrderLocationService> binder = null;
    private OrderLocationListener orderLocationListener = null;
    /**
     * Kept apart from orderLocationListener, so a client can use either lookup without setting the
     * other's listener.
     */
    private OrderLocationDetailListener orderLocationDetailListener = null;
    /**
     * Handles the location list action. "response" holds a StoresResponse, which is passed on only
     * when orderLocationListener is set. A true "is_error" gives code 1004 with the incentivio
     * code and message if present, and otherwise 1003 with "exception_code" and "exception". No
     * extras at all gives a 1003 "Empty Response". Any other bundle produces no call.
     */
    private BroadcastReceiver orderLocationsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(CreateOrderService.class.getSimpleName(), "Order location response broadcast received." + " " + bundle.toString());
                if (bundle.containsKey("response")) {
                    StoresResponse storeLocations = (StoresResponse) bundle.getParcelable("response");
                    if (orderLocationListener != null) {
                        orderLocationListener.onOrderLocationSuccess(storeLocations);
                    }
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        orderLocationListener.onOrderLocationError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderLocationListener.onOrderLocationError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                orderLocationListener.onOrderLocationError(new IncentivioException(1003, "Empty Response", "Order location response is empty."));
            }
        }
    };
    /**
     * Handles the detail action. The Store arrives under "extra_order_location_detail" rather than
     * "response", and errors follow the same 1004 and 1003 split as the list receiver.
     */
    private BroadcastReceiver orderLocationDetailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(CreateOrderService.class.getSimpleName(), "Order location detail response broadcast received.");
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                if (bundle.containsKey("extra_order_location_detail")) {
                    Store orderLocation = (Store) bundle.getParcelable("extra_order_location_detail");
                    orderLocationDetailListener.onOrderLocationDetailSuccess(orderLocation);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        orderLocationDetailListener.onOrderLocationDetailError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderLocationDetailListener.onOrderLocationDetailError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                orderLocationDetailListener.onOrderLocationDetailError(new IncentivioException(1003, "Empty Response", "Order location detail response is empty."));
            }
        }
    };

    public void setOrderLocationDetailListener(OrderLocationDetailListener orderLocationDetailListener) {
        this.orderLocationDetailListener = orderLocationDetailListener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Each receiver is registered under its own action, so list replies and detail replies go
        // to separate listeners.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderLocationsBroadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.location"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderLocationDetailBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.order.order_location_detail"));
    }

    @Override
    public void onDestroy() {
        // Both receivers are removed before super.onDestroy, matching the two registrations in
        // onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderLocationsBroadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderLocationDetailBroadcastReceiver);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void getOrderLocations(StoresRequest locationFilter) throws IncentivioException {
        // Without a list listener the call fails with code 1002 and no service is started.
        if (orderLocationListener == null) {
            throw new IncentivioException(1002, "OrderLocationService not available", "OrderLocationService is not set");
        }
        Intent intent = new Intent(getApplicationContext(), OrderLocationIntentService.class);
        // The filter is put as given; a null StoresRequest is not rejected here.
        intent.putExtra("stores_request", locationFilter);
        startService(intent);
    }

    public void getOrderLocationsDetail(String orderLocationId) throws IncentivioException {
        if (orderLocationDetailListener == null) {
            throw new IncentivioException(1002, "OrderLocationDetailListener not available", "OrderLocationDetailListener is not set");
        }
        // The id check comes after the listener check. A call with neither a listener nor an id
        // therefore reports code 1002 for the listener, not 1000 for the id.
        if (orderLocationId == null) {
            throw new IncentivioException(1000, "OrderLocationID not available", "OrderLocationID is required.");
        }
        Intent intent = new Intent(getApplicationContext(), OrderLocationDetailIntentService.class);
        intent.putExtra("extra_order_location_id", orderLocationId);
        startService(intent);
    }

    public void setOrderLocationListener(OrderLocationListener orderLocationListener) {
        this.orderLocationListener = orderLocationListener;
    }
}
