/*
 * Applicable offers for an order are fetched in the background here: getOrderOffers hands the
 * request to OrderOffersIntentService, and the reply comes back as a local broadcast on the
 * order-offers action. The receiver registered in onCreate turns each broadcast into one call on
 * the listener, either the offers or an IncentivioException. The listener must be set before
 * getOrderOffers, and the service must outlive the request, because onDestroy unregisters the
 * receiver.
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

import com.ce.sdk.core.services.order.OrderOffersIntentService;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Bound service that asks for the offers applicable to an order and relays them to its listener.
 */
public class OrderOffersService extends Service {

    private static final String TAG = OrderOffersService.class.getSimpleName();
    /**
     * Shared by getOrderOffers, which checks it, and the receiver, which calls it for each reply.
     */
    private OrderOffersListener orderOffersListener = null;
    private LocalBinder<OrderOffersService> binder = null;
    /**
     * The order_offer_response extra means success; an is_error flag gives code 1004 with
     * incentivio_code, and 1003 otherwise, as the intent service puts no exception extras.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Order offers response broadcast received. " + bundle);
            // Success is decided by the key alone, so a reply whose parcelable is null still
            // reaches onGetOrderOffersSuccess with null.
            if (bundle != null && bundle.containsKey("order_offer_response")) {
                OrderOffersResponse orderOffersResponse = bundle.getParcelable("order_offer_response");
                orderOffersListener.onGetOrderOffersSuccess(orderOffersResponse);
            } else if (bundle != null && bundle.getBoolean("is_error") && bundle.containsKey("incentivio_code")) {
                // Reached only when is_error is true and incentivio_code is present; a missing
                // incentivio_message turns into a null message.
                orderOffersListener.onGetOrderOffersError(new IncentivioException(1004,
                        bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else {
                // Also covers a null bundle and an is_error broadcast without incentivio_code.
                orderOffersListener.onGetOrderOffersError(new IncentivioException(1003,
                        "No OrderOffersResponse", "OrderOffersResponse is not available"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // One binder per instance lets bound clients reach this object and call its methods
        // directly.
        binder = new LocalBinder<>(this);
        // The filter action has to equal the one the intent service broadcasts, or no callback
        // ever fires.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_offers"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Requests the offers for the order items in the request; throws code 1002 when no listener
     * is set.
     */
    public void getOrderOffers(OrderOfferRequest request) throws IncentivioException {
        if (orderOffersListener == null) {
            throw new IncentivioException(1002, "OrderOffersListener is null", "OrderOffersListener is not set");
        }
        // No order id is sent; only the request object travels to the intent service.
        Intent intent = new Intent(getApplicationContext(), OrderOffersIntentService.class);
        intent.putExtra(OrderOffersIntentService.EXTRA_GET_ORDER_OFFER_REQ_OBJ, request);
        startService(intent);
    }

    /**
     * Sets the listener that receives the offers.
     */
    public void setOrderOffersListener(OrderOffersListener orderOffersListener) {
        this.orderOffersListener = orderOffersListener;
    }

    @Override
    public void onDestroy() {
        // Without this the LocalBroadcastManager singleton would keep delivering to a destroyed
        // service.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
