/*
 * Fetches an easy order configuration. retrieveEasyOrder starts EasyOrderIntentService with the
 * request, and the reply comes back as a local broadcast on the easy order action, which the
 * receiver turns into a call on the listener. The listener must be set before any request. Replies
 * are heard only between onCreate, which registers the receiver, and onDestroy, which removes it.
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

import com.ce.sdk.core.services.order.EasyOrderIntentService;
import com.ce.sdk.domain.order.easyOrder.PreConfigOrderRequest;
import com.ce.sdk.domain.order.easyOrder.PresetOrderConfig;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class EasyOrderService extends Service {
    private LocalBinder<EasyOrderService> binder = null;
    private EasyOrderListener orderViewListener = null;
    /**
     * Maps each reply to at most one listener call. A "response" key yields the PresetOrderConfig.
     * A true "is_error" yields code 1004 when an "incentivio_code" is present, and otherwise 1003
     * built from "exception_code" and "exception". A bundle with neither key gets no callback.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(CreateOrderService.class.getSimpleName(), "Create order response broadcast received." + " " + bundle);
            if (bundle != null) {
                if (bundle.containsKey("response")) {
                    PresetOrderConfig presetOrderConfig = (PresetOrderConfig) bundle.getParcelable("response");
                    orderViewListener.onEasyOrderRetrieveSuccess(presetOrderConfig);
                } else if (bundle.containsKey("is_error") && bundle.getBoolean("is_error")) {
                    if (bundle.containsKey("incentivio_code")) {
                        orderViewListener.onEasyOrderError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
                    } else {
                        orderViewListener.onEasyOrderError(new IncentivioException(1003, bundle.getString("exception_code"), bundle.getString("exception")));
                    }
                }
            } else {
                // A broadcast with no extras at all is still reported to the listener, as a 1003
                // "Empty Response" error.
                orderViewListener.onEasyOrderError(new IncentivioException(1003, "Empty Response", "Easy order response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is built here with this created service, and onBind hands this same field to
        // every client that binds.
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter("com.incentivio.sdk.services.order.easy"));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void retrieveEasyOrder(PreConfigOrderRequest preConfigOrderRequest) throws IncentivioException {
        // The reply can only reach the caller through this listener, so without one the call fails
        // with code 1002 and no intent service is started.
        if (orderViewListener == null){
            throw new IncentivioException(1002, "OrderViewListener not available", "OrderViewListener is not set");
        }
        Intent intent = new Intent(getApplicationContext(), EasyOrderIntentService.class);
        intent.putExtra("preset_order_key", preConfigOrderRequest);
        startService(intent);
    }

    public void setEasyOrderListener(EasyOrderListener orderViewListener) {
        this.orderViewListener = orderViewListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(broadcastReceiver);
    }
}
