/*
 * Fetches order history. getOrderHistory starts OrderHistoryIntentService with optional paging.
 * The result returns as a local broadcast on the history action. The receiver, registered in
 * onCreate and removed in onDestroy, turns that broadcast into an OrderHistoryListener call, so
 * the listener must be set before the request.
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

import com.ce.sdk.core.services.order.OrderHistoryIntentService;
import com.ce.sdk.domain.Paging;
import com.ce.sdk.domain.order.OrderHistoryResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OrderHistoryService extends Service {
    private LocalBinder<OrderHistoryService> binder = null;
    private OrderHistoryListener orderHistoryListener = null;
    /**
     * Turns each broadcast into at most one callback. An OrderHistoryResponse under "response"
     * means success. A true "is_error" gives code 1004 with the incentivio code and message when
     * present, and otherwise 1003 with "exception_code" and "exception". A bundle holding neither
     * produces no call.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(OrderHistoryService.class.getSimpleName(), "Order history response broadcast received." + bundle);
            if (bundle != null) {
                if (bundle.containsKey("response")) {
                    OrderHistoryResponse orderHistoryResponse = (OrderHistoryResponse) bundle.getParcelable("response");
                    orderHistoryListener.onGetOrderHistorySuccess(orderHistoryResponse);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        orderHistoryListener.onGetOrderHistoryError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderHistoryListener.onGetOrderHistoryError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // Missing extras are still reported, as a 1003 "Empty Response" error.
                orderHistoryListener.onGetOrderHistoryError(new IncentivioException(1003, "Empty Response", "Order history response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate, so onBind returns this service's binder to each client.
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.history"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void getOrderHistory(Paging paging) throws IncentivioException {
        // Fails with code 1002 and starts nothing when no listener is set, because the result
        // would have nowhere to go.
        if (orderHistoryListener == null){
            throw new IncentivioException(1002, "OrderHistoryListener not available", "OrderHistoryListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), OrderHistoryIntentService.class);
        // Paging is optional. With null, the extra is left out entirely, so the intent carries no
        // "paging" key rather than a null one.
        if (paging != null) {
            intent.putExtra("paging", paging);
        }
        startService(intent);
    }

    public void setOrderHistoryListener(OrderHistoryListener orderHistoryListener) {
        this.orderHistoryListener = orderHistoryListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
