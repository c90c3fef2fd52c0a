/*
 * Runs two store checks: whether an order is available for an address, and whether a location lies
 * within the delivery radius. Each check starts its own intent service and hears its result as a
 * local broadcast. One receiver is registered under both result actions in onCreate and tells them
 * apart by action. Both checks share one listener, which must be set first. The receiver is
 * removed in onDestroy, so later broadcasts no longer reach it.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.order.OrderAvailabilityIntentService;
import com.ce.sdk.core.services.order.WithinDeliveryRadiusIntentService;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderAvailabilityCheckService extends Service {
    private LocalBinder<OrderAvailabilityCheckService> binder = null;
    private OrderAvailabilityCheckListener orderAvailabilityCheckListener = null;
    /**
     * The "response" key holds a different type for each action: an OrderAvailabilityResponse
     * parcelable for the availability action and a boolean for the radius action. That is why the
     * action is checked before the value is read. Errors from either check go to
     * orderAvailabilityCheckError, so that callback alone does not say which request failed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(OrderAvailabilityCheckService.class.getSimpleName(), "Order Availability Check response broadcast received." + " " + bundle.toString());
            if (bundle.containsKey("response")) {
                if (intent.getAction().equals("com.incentivio.sdk.services.order.availability")) {
                    OrderAvailabilityResponse response = (OrderAvailabilityResponse) bundle.getParcelable("response");
                    orderAvailabilityCheckListener.orderAvailabilityCheckSuccess(response);
                } else if (intent.getAction().equals("com.incentivio.sdk.services.order.location.within.radius")) {
                    boolean withinDeliveryRadius = bundle.getBoolean("response");
                    orderAvailabilityCheckListener.checkWithinDeliveryRadiusSuccess(withinDeliveryRadius);
                }
            } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                // A true "is_error" with an "incentivio_code" gives code 1004, carrying that code
                // and "incentivio_message". Otherwise the code is 1003, with "exception_code" and
                // "exception". A bundle with neither a response nor a true "is_error" produces no
                // callback.
                if (bundle.containsKey("incentivio_code")) {
                    orderAvailabilityCheckListener.orderAvailabilityCheckError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                } else {
                    orderAvailabilityCheckListener.orderAvailabilityCheckError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Both registrations use the same receiver object, so the single unregisterReceiver call
        // in onDestroy removes it from both actions.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.availability"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.location.within.radius"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void checkOrderAvailability(String storeId, Address address, String presetOrderConfigId, String orderId) throws IncentivioException {
        if (orderAvailabilityCheckListener == null){
            throw new IncentivioException(1002, "OrderAvailabilityCheckListener not available", "OrderAvailabilityCheckListener is not set");
        }
        // Every value is put as an extra even when it is null, so each key is present in the
        // intent, possibly with a null value.
        Intent intent = new Intent(getApplicationContext(), OrderAvailabilityIntentService.class);
        intent.putExtra("store_id", storeId);
        intent.putExtra("presetorderconfigid", presetOrderConfigId);
        intent.putExtra("orderid", orderId);
        intent.putExtra("address", address);
        startService(intent);
    }

    public void checkOrderWithinDeliveryRadius(String storeId, Location location) throws IncentivioException {
        // Uses the same guard as checkOrderAvailability: a missing listener fails with code 1002
        // before any service is started.
        if (orderAvailabilityCheckListener == null){
            throw new IncentivioException(1002, "OrderAvailabilityCheckListener not available", "OrderAvailabilityCheckListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), WithinDeliveryRadiusIntentService.class);
        intent.putExtra("store_id", storeId);
        intent.putExtra("location", location);
        startService(intent);
    }

    public void setOrderAvailabilityCheckListener(OrderAvailabilityCheckListener orderAvailabilityCheckListener) {
        this.orderAvailabilityCheckListener = orderAvailabilityCheckListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
