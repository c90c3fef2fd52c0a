/*
 * Adds items to an order and fetches an item's price by starting one intent service per request
 * and turning the local broadcast replies into listener callbacks. Two receivers, one per
 * broadcast action, are registered in onCreate and removed in onDestroy, so replies are delivered
 * for the whole life of the service however many requests are in flight. Each request method first
 * checks that its own listener is set. Both receivers decode replies the same way: a payload key
 * means success, a true is_error flag means failure, and a missing bundle means an empty reply.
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

import com.ce.sdk.core.services.order.AddOrderItemIntentService;
import com.ce.sdk.core.services.order.GetOrderItemPriceIntentService;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class AddOrderItemService extends Service {

    private LocalBinder<AddOrderItemService> binder = null;
    private AddOrderItemListener addOrderItemListener = null;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Add order item response broadcast received !!. " + bundle);
            if (bundle != null) {
                // The response key is checked first, so a bundle carrying both a response and
                // is_error true is treated as a success.
                if (bundle.containsKey("response")) {
                    AddOrderItemResponse addOrderItemResponse = bundle.getParcelable("response");
                    // Send response to client listener
                    addOrderItemListener.onOrderItemAddSuccess(addOrderItemResponse);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean
                        ("is_error")) {
                    // Errors carrying incentivio_code become code 1004 with that code and message.
                    // Other flagged errors become 1003, built from exception_code and exception.
                    if (bundle.containsKey("incentivio_code")) {
                        addOrderItemListener.onOrderItemAddError(new IncentivioException(
                                1004,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        addOrderItemListener.onOrderItemAddError(new IncentivioException(
                                1003,
                                bundle.getString("exception_code"),
                                bundle.getString("exception")));
                    }
                }
            } else {
                // Only a missing bundle reaches here. A bundle with neither response nor a true
                // is_error flag ends in no callback at all.
                addOrderItemListener.onOrderItemAddError(new IncentivioException(
                        1003,
                        "Empty Response", "Add order item response is empty."));
            }
        }
    };
    /**
     * Separate from addOrderItemListener: getOrderItemPrice checks only this one, and the price
     * receiver calls it without a null check.
     */
    private GetOrderItemPriceListener getOrderItemPriceListener = null;
    private BroadcastReceiver getOrderItemPriceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                Log.d(CreateOrderService.class.getSimpleName(), "Add order item response broadcast received. " +
                        bundle.toString());
                // Success depends on the get_order_item_price_response_object key, while the error
                // decoding below mirrors the add-item receiver.
                if (bundle.containsKey("get_order_item_price_response_object")) {
                    OrderTotal orderTotal = bundle.getParcelable("get_order_item_price_response_object");
                    getOrderItemPriceListener.onGetOrderItemPriceSuccess(orderTotal);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(
                                1004,
                                bundle.getString("incentivio_code"),
                                bundle.getString("incentivio_message")));
                    } else {
                        getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(
                                1003,
                                bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                getOrderItemPriceListener.onGetOrderItemPriceError(new IncentivioException(
                        1003,
                        "Empty Response", "Order item price response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered here, before onBind hands out the binder, so any request made through the
        // binder already has its receiver in place when the reply comes.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(broadcastReceiver,
                new IntentFilter("com.incentivio.sdk.services.order.add_item"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(getOrderItemPriceBroadcastReceiver,
                new IntentFilter("com.incentivio.sdk.core.order.get_order_item_price"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void addOrderItem(String orderId, AddOrderItemRequest addOrderItemRequest) throws IncentivioException {
        if (addOrderItemListener != null) {
            // The listener check comes first, so no intent service is started for a reply nobody
            // would receive. The order id and request go under order_id and item.
            Intent addItemIntent = new Intent(getApplicationContext(), AddOrderItemIntentService.class);
            addItemIntent.putExtra("order_id", orderId);
            addItemIntent.putExtra("item", addOrderItemRequest);
            startService(addItemIntent);
        } else {
            throw new IncentivioException(
                    1002,
                    "AddOrderItemListener not available",
                    "AddOrderItemListener is not set");
        }
    }

    public void setAddOrderItemListener(AddOrderItemListener addOrderItemListener) {
        this.addOrderItemListener = addOrderItemListener;
    }

    public void setGetOrderItemPriceListener(GetOrderItemPriceListener getOrderItemPriceListener) {
        this.getOrderItemPriceListener = getOrderItemPriceListener;
    }

    /**
     * Uses different extra keys from addOrderItem for the same two values:
     * get_order_id_request_object and get_order_item_price_request_object. A missing price
     * listener is rejected with code 1002.
     */
    public void getOrderItemPrice(String orderId, AddOrderItemRequest addOrderItemRequest) throws IncentivioException {
        if(getOrderItemPriceListener != null) {
            Intent getOrderItemPriceIntent = new Intent(getApplicationContext(), GetOrderItemPriceIntentService.class);
            getOrderItemPriceIntent.putExtra("get_order_id_request_object", orderId);
            getOrderItemPriceIntent.putExtra("get_order_item_price_request_object", addOrderItemRequest);
            startService(getOrderItemPriceIntent);
        } else {
            throw new IncentivioException(
                    1002,
                    "AddOrderItemListener not available",
                    "AddOrderItemListener is not set");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes both receivers, matching the two registrations in onCreate.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(getOrderItemPriceBroadcastReceiver);
    }
}
