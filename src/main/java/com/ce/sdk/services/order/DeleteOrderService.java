/*
 * Deletes a whole order by starting DeleteOrderIntentService with its id and passing the
 * delete-order broadcast reply to a DeleteOrderListener. Success carries no payload, so the
 * listener's success callback takes no arguments. The receiver runs from onCreate to onDestroy.
 * deleteOrder throws code 1002 until a listener is set, since the receiver calls it unchecked.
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

import com.ce.sdk.core.services.order.DeleteOrderIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DeleteOrderService extends Service {

    private DeleteOrderListener deleteOrderListener = null;
    private LocalBinder<DeleteOrderService> binder = null;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Delete order response broadcast received. " + bundle);
            if (bundle != null) {
                // Only the key's presence is tested, so a response holding null still counts as a
                // successful deletion.
                if (bundle.containsKey("response")) {
                    // Send response to client listener
                    deleteOrderListener.onOrderDeletionSuccess();
                } else if (bundle.containsKey("is_error") && bundle.getBoolean
                        ("is_error")) {
                    // 1004 carries the server's incentivio_code and incentivio_message; other
                    // flagged errors fall back to 1003 with exception_code and exception.
                    if (bundle.containsKey("incentivio_code")) {
                        deleteOrderListener.onOrderDeletionError(new IncentivioException(
                                1004,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        deleteOrderListener.onOrderDeletionError(new IncentivioException(
                                1003,
                                bundle.getString("exception_code"), bundle.getString
                                ("exception")));
                    }
                }
            } else {
                // A non-empty bundle without response or a true is_error flag skips every
                // callback; only a missing bundle is reported here.
                deleteOrderListener.onOrderDeletionError(new IncentivioException(
                        1003,
                        "Empty Response", "Delete order response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered in onCreate, before onBind hands out the binder, so requests made through it
        // have a receiver waiting for their reply.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.delete"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void deleteOrder(String orderId) throws IncentivioException {
        if (deleteOrderListener != null) {
            Intent deleteOrderIntent = new Intent(getApplicationContext(), DeleteOrderIntentService.class);
            // The id is passed as given under order_id; null is not rejected here.
            deleteOrderIntent.putExtra("order_id", orderId);
            startService(deleteOrderIntent);
        } else {
            throw new IncentivioException(
                    1002,
                    "DeleteOrderListener not available", "DeleteOrderListener is not set");
        }
    }

    public void setDeleteOrderListener(DeleteOrderListener deleteOrderListener) {
        this.deleteOrderListener = deleteOrderListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the application context. LocalBroadcastManager.getInstance yields
        // the same manager as the registration made through this.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
