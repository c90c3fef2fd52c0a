/*
 * Passes app version checks from a bound client to AppCompatibilityIntentService and back.
 * onCreate registers a local broadcast receiver, and onDestroy unregisters it.
 * checkAppCompatibility starts the intent service with the request. The reply comes back as a
 * local broadcast, and the receiver turns it into one listener call: a parcelled response means
 * success, "is_error" with "incentivio_code" gives a 1004 error, and anything else gives a 1003
 * error. A listener must be set before a check is started.
 */
package com.ce.sdk.services.appcompatibility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcompatibility.AppCompatibilityIntentService;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * AppCompatibilityService
 * <p/>
 * Bound service that asks the server whether this app version may still be used.
 *
 * @see AppCompatibilityIntentService
 */
public class AppCompatibilityService extends Service {

    private LocalBinder<AppCompatibilityService> binder;
    private AppCompatibilityListener appCompatibilityListener;

    /**
     * Receives the check replies for the whole life of the service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // A reply that arrives while no listener is set is dropped without any call, for
            // example after the listener has been set to null.
            if (appCompatibilityListener == null) {
                return;
            }
            // A broadcast without extras yields a null response, and because data is null it falls
            // through to the 1003 branch.
            AppCompatibilityResponse response = data != null ? (AppCompatibilityResponse) data
                    .getParcelable(AppCompatibilityIntentService.APP_COMPATIBILITY_RESPONSE_KEY) : null;
            if (response != null) {
                appCompatibilityListener.onAppCompatibilitySuccess(response);
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                // The server's code becomes the error message and its message becomes the
                // description.
                appCompatibilityListener.onAppCompatibilityError(new IncentivioException(1004,
                        data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                // This is reached when the broadcast has no extras, or is_error is false with no
                // response, or is_error is true without "incentivio_code".
                appCompatibilityListener.onAppCompatibilityError(new IncentivioException(1003,
                        "Empty Response", "App compatibility response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // The receiver is registered before the binder can reach any client, so no reply can come
        // back before it is listening.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(AppCompatibilityIntentService.BROADCAST_ACTION_APP_COMPATIBILITY));
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate, so replies that arrive after destruction
        // reach no stale listener.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener for check results.
     *
     * @param appCompatibilityListener the listener
     */
    public void setAppCompatibilityListener(AppCompatibilityListener appCompatibilityListener) {
        // A null here makes later checks throw 1002 and makes replies still pending be dropped.
        this.appCompatibilityListener = appCompatibilityListener;
    }

    /**
     * Checks this app version.
     *
     * @param request the platform and version to check
     * @throws IncentivioException 1002 when no listener is set
     */
    public void checkAppCompatibility(AppCompatibilityRequest request) throws IncentivioException {
        // The check happens before any work starts, so no request goes out when its result could
        // not be delivered.
        if (appCompatibilityListener == null) {
            throw new IncentivioException(1002, "AppCompatibilityListener is null", "AppCompatibilityListener is not set.");
        }
        Intent intent = new Intent(this, AppCompatibilityIntentService.class);
        intent.putExtra(AppCompatibilityIntentService.EXTRA_APP_COMPATIBILITY_REQUEST, request);
        // startService returns at once; the result arrives later through the receiver.
        startService(intent);
    }
}
