/*
 * Applies offers to an order. applyOrderOffers starts OrderOffersApplyIntentService with the order
 * id and request, and the outcome comes back as a local broadcast that the receiver turns into an
 * OrderOfferApplyListener call. The receiver is registered for the offers apply action in onCreate
 * and removed in onDestroy. The listener must be set before a request is made. For the offers
 * apply action, every outcome, including a missing bundle, ends in exactly one listener call,
 * either success or error.
 */
package com.ce.sdk.services.order;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.order.OrderOffersApplyIntentService;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderOfferApplyService extends Service {
    private static final String TAG = "OrderOfferApplyService";
    private LocalBinder<OrderOfferApplyService> binder = null;
    private OrderOfferApplyListener orderOfferApplyListener = null;
    /**
     * Reads the result with bundle.get and a cast under "order_offer_apply_response". Example:
     * with that key present but null, and a true "is_error" without an "incentivio_code", the
     * listener gets code 1003 "No OrderOfferApplyResponse". The same bundle with an
     * "incentivio_code" gives 1004, carrying that code and "incentivio_message".
     */
    private BroadcastReceiver orderOffersApplyServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Order Offers apply BroadcastReceiver onReceive");
            Bundle bundle = intent.getExtras();
            if (intent.getAction().equals("com.incentivio.sdk.core.order.broadcast_order_offers_apply")) {
                if (bundle != null && bundle.containsKey("order_offer_apply_response")) {
                    OrderOfferApplyResponse offerApplyResponse = (OrderOfferApplyResponse) bundle.get("order_offer_apply_response");
                    if (offerApplyResponse != null) {
                        orderOfferApplyListener.onGetOrderOfferApplySuccess(offerApplyResponse);
                    } else {
                        if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                            if (bundle.containsKey("incentivio_code")) {
                                orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                            } else {
                                // This 1003 error uses a fixed message rather than the broadcast's
                                // exception fields, so any "exception" text in the bundle is not
                                // passed on.
                                orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                            }
                        } else {
                            orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                        }
                    }
                } else if (bundle != null && bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    // Reached when the bundle lacks the response key. The bundle != null test in
                    // this condition sends a null bundle on to the last else instead.
                    if (bundle.containsKey("incentivio_code")) {
                        orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                    }
                } else {
                    // Covers a null bundle, and a bundle with neither a response nor a true error
                    // flag, so the listener still learns that the request failed.
                    orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                }
            } else {
                if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                    }
                } else {
                    orderOfferApplyListener.onGetOrderOfferApplyError(new IncentivioException(1003, "No OrderOfferApplyResponse", "OrderOfferApplyResponse is not available"));
                }
            }

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Only this action is registered, and it is the action the receiver's success branch
        // compares against.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(orderOffersApplyServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.core.order.broadcast_order_offers_apply"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(orderOffersApplyServiceBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void applyOrderOffers(OrderOfferApplyRequest request, String orderId) throws IncentivioException {
        // Without a listener the outcome could not be delivered, so the call fails with code 1002
        // before the service is started.
        if (orderOfferApplyListener == null) {
            throw new IncentivioException(1002, "OrderOffersApplyListener is null", "OrderOffersApplyListener is no set");
        }

        Intent intent = new Intent(getApplicationContext(), OrderOffersApplyIntentService.class);
        // The order id goes in its own extra beside the request object; neither is checked for
        // null here.
        intent.putExtra("order_id", orderId);
        intent.putExtra("get_order_offer_apply_request_object",
                request);
        startService(intent);
    }

    public void setOrderOfferApplyListener(OrderOfferApplyListener orderOfferApplyListener) {
        this.orderOfferApplyListener = orderOfferApplyListener;
    }
}
