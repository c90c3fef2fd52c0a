/*
 * Fetching a broadcast reply turns into listener callbacks here: removeOrderOffers packs the order
 * id and request into an intent for OrderOffersRemoveIntentService, and the reply returns as a
 * local broadcast. The receiver, registered in onCreate and unregistered in onDestroy, makes
 * exactly one listener call for each broadcast it gets. Clients bind, call
 * setOrderOfferRemoveListener first, and stay bound until the callback arrives.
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

import com.ce.sdk.core.services.order.OrderOffersRemoveIntentService;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that removes an applied offer from an order through
 * OrderOffersRemoveIntentService and relays the outcome to its listener.
 */
public class OrderOfferRemoveService extends Service {

    private static final String TAG = OrderOfferRemoveService.class.getSimpleName();
    /**
     * Read both when a request is sent and when its reply arrives, so a listener swapped in
     * between gets the earlier request's reply.
     */
    private OrderOfferRemoveListener orderOfferRemoveListener = null;
    private LocalBinder<OrderOfferRemoveService> binder = null;
    /**
     * The order_offer_remove_response extra means success; an is_error flag gives code 1004 with
     * incentivio_code, and 1003 otherwise, as the intent service puts no exception extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Order offer remove response broadcast received. " + bundle);
            if (bundle != null && bundle.containsKey("order_offer_remove_response")) {
                OrderOfferRemoveResponse response = bundle.getParcelable("order_offer_remove_response");
                orderOfferRemoveListener.onOrderOfferRemoveSuccess(response);
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                // Bundle.getBoolean gives false for a missing is_error key, so such broadcasts
                // fall to 1003; for example is_error true with incentivio_code "X" yields code
                // 1004 with "X" and a message that is null if absent.
                orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1004,
                        bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else {
                orderOfferRemoveListener.onOrderOfferRemoveError(new IncentivioException(1003,
                        "No OrderOfferRemoveResponse", "OrderOfferRemoveResponse is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance, so every bind hands back this same binder.
        binder = new LocalBinder<>(this);
        // Registered for the service's whole life rather than per request, so replies to several
        // removals in flight are all caught.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_offers_remove"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Removes the offer named in the request from the order; throws code 1002 when no listener
     * is set.
     */
    public void removeOrderOffers(OrderOfferRemoveRequest request, String orderId) throws IncentivioException {
        if (orderOfferRemoveListener == null) {
            throw new IncentivioException(1002, "OrderOfferRemoveListener is null", "OrderOfferRemoveListener is not set");
        }
        // startService returns at once, so the server's outcome never comes back from this method;
        // it reaches the listener only through the receiver.
        Intent intent = new Intent(getApplicationContext(), OrderOffersRemoveIntentService.class);
        // The order id uses a literal key and the request the intent service's constant; both must
        // match what that service reads.
        intent.putExtra("order_id", orderId);
        intent.putExtra(OrderOffersRemoveIntentService.EXTRA_GET_ORDER_OFFER_REMOVE_REQ_OBJ, request);
        startService(intent);
    }

    /**
     * Sets the listener that receives the remove result.
     */
    public void setOrderOfferRemoveListener(OrderOfferRemoveListener orderOfferRemoveListener) {
        this.orderOfferRemoveListener = orderOfferRemoveListener;
    }

    @Override
    public void onDestroy() {
        // Unregistering drops LocalBroadcastManager's reference to the receiver, which would
        // otherwise keep this destroyed service reachable and still calling its listener.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
