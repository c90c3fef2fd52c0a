/*
 * Order item updates are sent through UpdateOrderIntentService, and its reply is reported to one
 * listener. updateOrderItems starts the intent service with the order id and items; the reply
 * arrives as a local broadcast on the order-update action. The receiver registered in onCreate
 * maps it to onOrderItemsUpdateSuccess or onOrderUpdateError. The listener has to be set before
 * updateOrderItems, and the reply is lost if the service is destroyed first.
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

import com.ce.sdk.core.services.order.UpdateOrderIntentService;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that updates items of an order and reports the outcome to its listener.
 */
public class UpdateOrderItemsService extends Service {

    private static final String TAG = UpdateOrderItemsService.class.getSimpleName();
    private UpdateOrderItemsListener updateOrderItemsListener = null;
    private LocalBinder<UpdateOrderItemsService> binder = null;
    /**
     * The response extra (true) means success, since the call returns no body; an is_error flag
     * gives code 1004 with incentivio_code or 1003 from the exception extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Update order items response broadcast received. " + bundle);
            // A null bundle is reported as error 1003; a non-null bundle goes through the key
            // checks below.
            if (bundle != null) {
                // Only the key's presence counts; its value is never read, because success carries
                // no data.
                if (bundle.containsKey("response")) {
                    updateOrderItemsListener.onOrderItemsUpdateSuccess();
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        // Server-side failure: code 1004 carries the server's code and message,
                        // for example incentivio_code "X" gives an exception holding "X".
                        updateOrderItemsListener.onOrderUpdateError(new IncentivioException(1004,
                                bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        // Client-side failure: code 1003 carries exception_code and exception,
                        // each null if the intent service left it out.
                        updateOrderItemsListener.onOrderUpdateError(new IncentivioException(1003,
                                bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                updateOrderItemsListener.onOrderUpdateError(new IncentivioException(1003,
                        "Empty Response", "Update order items response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once, so every bind returns the same binder instance.
        binder = new LocalBinder<>(this);
        // The action of UpdateOrderIntentService, not the PATCH one of OrderUpdateIntentService.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.update"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sends the items to update; throws code 1002 when no listener is set.
     */
    public void updateOrderItems(String orderId, UpdateOrderItemsRequest updateOrderItemsRequest) throws IncentivioException {
        // Checked before any work starts, so a missing listener throws 1002 and sends nothing to
        // the server.
        if (updateOrderItemsListener == null) {
            throw new IncentivioException(1002, "UpdateOrderItemsListener not available", "UpdateOrderItemsListener is not set");
        }
        // Both extras use the intent service's own key constants, so the names stay in step with
        // what it reads.
        Intent updateIntent = new Intent(getApplicationContext(), UpdateOrderIntentService.class);
        updateIntent.putExtra(UpdateOrderIntentService.ORDER_ID_DATA_KEY, orderId);
        updateIntent.putExtra(UpdateOrderIntentService.ORDER_ITEMS_DATA_KEY, updateOrderItemsRequest);
        startService(updateIntent);
    }

    /**
     * Sets the listener that receives the update result.
     */
    public void setUpdateOrderItemsListener(UpdateOrderItemsListener updateOrderItemsListener) {
        this.updateOrderItemsListener = updateOrderItemsListener;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops replies reaching a destroyed service and releases the receiver's
        // hold on it.
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
