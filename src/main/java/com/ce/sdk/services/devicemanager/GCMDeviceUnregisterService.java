package com.ce.sdk.services.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.devicemanager.GCMDeviceUnregisterIntentService;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Service which takes care of unregistering users device from  incentivio servers
 */
public class GCMDeviceUnregisterService extends Service {
    // Tag for logger
    private static final String TAG = "GCMDeviceUnregisterService";

    // Number of actions registered with this service
    private int numberOfActionsRegistered = 0;

    // Instance of LocalBinder (Used for getting reference of current class in Activity/Fragment)
    private LocalBinder<? extends Service> binder;

    // Listener for receiving the response after unregistration
    private GCMDeviceUnregisterListener gcmDeviceUnregisterListener;

    /**
     * Lifecycle callback method
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Lets a bound client obtain this service instance through the returned binder.
        binder = new LocalBinder<>(GCMDeviceUnregisterService.this);
    }

    /**
     * Token method which binds activity/fragment to service
     *
     * @param intent Intent used for binding
     * @return LocalBinder instance
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Method for initiating the unregistering of this device
     *
     * @param deviceId Device id
     */
    public void unregisterDevice(String deviceId) throws IncentivioException {
        // The receiver is registered once while requests are outstanding, matched by the counter
        // and the single unregister in the receiver.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(GCMDeviceUnregisterService.this).registerReceiver(gcmUnregisterServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.services.devicemanager.broadcast_device_unregister"));
        }
        // Incremented per request and decremented only on success, so failed requests keep the
        // receiver alive.
        numberOfActionsRegistered++;

        Intent deviceUnregisterIntent = new Intent(GCMDeviceUnregisterService.this, GCMDeviceUnregisterIntentService.class);
        deviceUnregisterIntent.putExtra("deviceId", deviceId);
        // No listener check is made here, so a missing listener only shows up as a
        // NullPointerException when the result arrives.
        startService(deviceUnregisterIntent);
    }

    /**
     * Method to set the GCMDeviceUnregisterListener instance
     *
     * @param listener GCMDeviceUnregisterListener instance to receive the response of unregistration process
     */
    public void setGCMDeviceUnregisterListener(GCMDeviceUnregisterListener listener) {
        gcmDeviceUnregisterListener = listener;
    }

    /**
     * Broadcast receiver to receive the broadcast from inside core's {@link GCMDeviceUnregisterIntentService}
     * and send the response to subscribed SDK Users (if set using {@link #setGCMDeviceUnregisterListener})
     */
    private BroadcastReceiver gcmUnregisterServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // Without the success flag set to true, the broadcast is treated as an error only when
            // the error flag is true; otherwise it is ignored.
            if (extras.containsKey("is_success") && extras.getBoolean("is_success")) {
                gcmDeviceUnregisterListener.onUnregisterDeviceSuccess();
                --numberOfActionsRegistered;
            } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                if (extras.containsKey("incentivio_code")) {
                    // 1004 wraps a server-supplied code and message; 1003 wraps a local exception
                    // code and text.
                    gcmDeviceUnregisterListener.onUnregisterError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                } else {
                    gcmDeviceUnregisterListener.onUnregisterError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                }
            }

            // Unregistering here means later broadcasts on this action are not seen until
            // unregisterDevice is called again.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(gcmUnregisterServiceBroadcastReceiver);
            }
        }
    };
}
