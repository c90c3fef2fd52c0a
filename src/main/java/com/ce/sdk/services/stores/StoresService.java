/*
 * Searches stores for a caller that has bound to this service and set a StoresListener. getStores
 * checks that a listener is set, then hands the request to StoresIntentService. The reply comes
 * back as a local broadcast to the receiver, which onCreate registers and onDestroy removes. Both
 * getStores and the receiver read the one storesListener field, so the listener must be set before
 * the search starts.
 */
package com.ce.sdk.services.stores;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.stores.StoresIntentService;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * StoresService
 * <p/>
 * Bound service that searches the stores near a location through {@link StoresIntentService} and
 * hands the result to its {@link StoresListener}.
 */
public class StoresService extends Service {

    private static final String TAG = StoresService.class.getSimpleName();

    private LocalBinder<StoresService> binder = null;

    private StoresListener storesListener = null;

    /**
     * Checks run in this order: no listener drops the reply, and no extras give 1003. Then
     * is_error gives 1004 with the server's code and message, a present result gives success, and
     * anything else gives 1003. Because is_error is tested first, an error flag wins even when a
     * result is also present.
     */
    private BroadcastReceiver storesBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            Log.d(TAG, "Stores response broadcast received.");
            // A listener cleared after the request means the reply is silently dropped.
            if (storesListener == null) {
                return;
            }
            if (bundle == null) {
                storesListener.onStoreServiceError(new IncentivioException(1003, "Empty Response", "Stores response is empty."));
            } else if (bundle.getBoolean("is_error", false)) {
                storesListener.onStoreServiceError(new IncentivioException(1004, bundle.getString("incentivio_code"), bundle.getString("incentivio_message")));
            } else if (bundle.getParcelable(StoresIntentService.STORE_RESPONSE_KEY) != null) {
                storesListener.onStoreServiceSuccess((StoresResponse) bundle.getParcelable(StoresIntentService.STORE_RESPONSE_KEY));
            } else {
                storesListener.onStoreServiceError(new IncentivioException(1003, "Empty Response", "Stores response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Stays registered for the whole life of the service, so a reply that arrives while the
        // service lives reaches the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(storesBroadcastReceiver, new IntentFilter(StoresIntentService.BROADCAST_ACTION_STORES_NEAR_LOCATION));
    }

    @Override
    public void onDestroy() {
        // Uses the same application context as onCreate to reach the same manager when
        // unregistering.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(storesBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener that receives the stores.
     *
     * @param storesListener the listener
     */
    public void setStoresServiceListener(StoresListener storesListener) {
        this.storesListener = storesListener;
    }

    /**
     * Searches the stores near the request's location.
     *
     * @param storesRequest the paging, location, radius and flags of the search
     * @throws IncentivioException when the listener is not set
     */
    public void getStores(StoresRequest storesRequest) throws IncentivioException {
        // Failing here with 1002, before any work starts, keeps a search from running with no one
        // to receive its reply.
        if (storesListener == null) {
            throw new IncentivioException(1002, "StoresListener is null", "StoresListener is not set.");
        }
        Intent intent = new Intent(getApplicationContext(), StoresIntentService.class);
        // The request travels only as an extra, and the result reaches the caller only through the
        // listener, never as a return value.
        intent.putExtra(StoresIntentService.EXTRA_STORES, storesRequest);
        startService(intent);
    }
}
