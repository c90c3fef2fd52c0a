/*
 * Removes one item from an order by starting DeleteOrderItemIntentService with the order and item
 * ids and turning the delete-item broadcast reply into a DeleteOrderItemListener callback. The
 * listener must be set first. deleteOrderItem rejects the call with code 1002 otherwise, and the
 * receiver, alive from onCreate to onDestroy, calls the listener without a null check.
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

import com.ce.sdk.core.services.order.DeleteOrderItemIntentService;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class DeleteOrderItemService extends Service {

    private DeleteOrderItemListener deleteOrderItemListener = null;
    private LocalBinder<DeleteOrderItemService> binder = null;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Delete order item response broadcast received. " + bundle);
            if (bundle != null) {
                // The response key wins over is_error. A non-empty bundle with neither key
                // triggers no callback, so the caller hears nothing.
                if (bundle.containsKey("response")) {
                    DeleteOrderItemResponse deleteOrderItemResponse = bundle.getParcelable
                            ("response");
                    // Send response to client listener
                    deleteOrderItemListener.onOrderItemDeletionSuccess(deleteOrderItemResponse);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean
                        ("is_error")) {
                    // Server errors with incentivio_code are reported as 1004; other flagged
                    // errors as 1003, built from exception_code and exception.
                    if (bundle.containsKey("incentivio_code")) {
                        deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(
                                1004,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(
                                1003,
                                bundle.getString("exception_code"), bundle.getString
                                ("exception")));
                    }
                }
            } else {
                // Only a reply without extras reaches this empty-response error.
                deleteOrderItemListener.onOrderIntemDelettionError(new IncentivioException(
                        1003,
                        "Empty Response", "Delete order item response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered with this context while onDestroy unregisters through the application
        // context. Both resolve to the same LocalBroadcastManager, so the receiver is removed.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.delete_item"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void deleteOrderItem(String orderId, String orderItemId) throws IncentivioException {
        if (deleteOrderItemListener != null) {
            Intent deleteItemIntent = new Intent(getApplicationContext(), DeleteOrderItemIntentService.class);
            // The two ids go under order_id and item_id; neither is checked for null before the
            // service starts.
            deleteItemIntent.putExtra("order_id", orderId);
            deleteItemIntent.putExtra("item_id", orderItemId);
            startService(deleteItemIntent);
        } else {
            throw new IncentivioException(
                    1002,
                    "DeleteOrderItemListener not available", "DeleteOrderItemListener is not set");
        }
    }

    public void setDeleteOrderItemListener(DeleteOrderItemListener deleteOrderItemListener) {
        // Can be replaced at any time; the receiver uses whichever listener is set when a reply
        // arrives.
        this.deleteOrderItemListener = deleteOrderItemListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
