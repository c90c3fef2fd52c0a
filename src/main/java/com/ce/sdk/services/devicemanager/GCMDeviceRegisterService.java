package com.ce.sdk.services.devicemanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.devicemanager.GCMDeviceRegisterIntentService;
import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Service which takes care of registering for device token for GCM
 */
public class GCMDeviceRegisterService extends Service {
    // Tag for logger
    private static final String TAG = "GCMDeviceRegisterService";

    // Number of actions registered with this service
    private int numberOfActionsRegistered = 0;

    // Instance of LocalBinder (Used for getting reference of current class in Activity/Fragment)
    private LocalBinder<? extends Service> binder;

    // Listener for receiving the response after registration
    private GCMDeviceRegisterListener gcmDeviceRegisterListener;

    /**
     * Lifecycle callback method
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The binder holds this instance so a bound activity or fragment can call its methods
        // directly.
        binder = new LocalBinder<>(GCMDeviceRegisterService.this);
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
     * Method for initiating the device registration
     *
     * @param deviceRegisterRequestObject DeviceRegisterRequest object containing device token (required and must not be null)
     * @param deviceId                    Device id
     */
    public void registerDevice(DeviceRegisterRequest deviceRegisterRequestObject, String deviceId) throws IncentivioException {
        // A null request is rejected before any receiver is registered or the counter changes.
        if (deviceRegisterRequestObject == null) {
            throw new IncentivioException(1000, "DeviceRegisterRequest is null", "DeviceRegisterRequest parameter should be provided");
        }

        if (gcmDeviceRegisterListener == null) {
            throw new IncentivioException(1002, "GCMDeviceRegisterListener is null", "GCMDeviceRegisterListener is no set");
        }

        // Registered only when no request is outstanding: LocalBroadcastManager adds an entry on
        // every call and delivers a broadcast once per entry, so one registration serves them all.
        if (numberOfActionsRegistered <= 0) {
            LocalBroadcastManager.getInstance(GCMDeviceRegisterService.this).registerReceiver(gcmRegisterServiceBroadcastReceiver, new IntentFilter("com.incentivio.sdk.services.devicemanager.broadcast_device_register"));
        }
        // Counts outstanding requests so the receiver stays registered until every success
        // broadcast has been handled; only success decrements it.
        numberOfActionsRegistered++;

        // The actual token work runs in the core intent service, and the result comes back as a
        // local broadcast on the action registered above.
        Intent gcmDeviceRegisterIntent = new Intent(GCMDeviceRegisterService.this, GCMDeviceRegisterIntentService.class);
        // DeviceRegisterRequest must be Serializable or Parcelable for this putExtra overload to
        // compile.
        gcmDeviceRegisterIntent.putExtra("deviceRegisterRequestObject", deviceRegisterRequestObject);
        gcmDeviceRegisterIntent.putExtra("deviceId", deviceId);
        startService(gcmDeviceRegisterIntent);
    }

    /**
     * Method to set the GCMDeviceRegisterListener instance
     *
     * @param listener GCMDeviceRegisterListener instance to receive the response of registration process
     */
    public void setGCMDeviceRegisterListener(GCMDeviceRegisterListener listener) {
        gcmDeviceRegisterListener = listener;
    }

    /**
     * Broadcast receiver to receive the broadcast from inside core's {@link GCMDeviceRegisterIntentService}
     * and send the response to subscribed SDK Users (if set using {@link #setGCMDeviceRegisterListener})
     */
    private BroadcastReceiver gcmRegisterServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // A missing key reads as not successful, so a broadcast with neither flag set reaches
            // no listener and leaves the counter unchanged.
            if (extras.containsKey("is_success") && extras.getBoolean("is_success")) {
                // Throws NullPointerException if no listener was set before the broadcast arrives.
                gcmDeviceRegisterListener.onRegisterDeviceSuccess();
                --numberOfActionsRegistered;
            } else if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                if (extras.containsKey("incentivio_code")) {
                    // Error code 1004 carries the server's code and message; 1003 below carries a
                    // local exception's code and text.
                    gcmDeviceRegisterListener.onRegisterError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                } else {
                    gcmDeviceRegisterListener.onRegisterError(new IncentivioException(1003, extras.getString("exception_code"), extras.getString("exception")));
                }
            }

            // An error does not decrement, so after a failure the receiver stays registered unless
            // the count is already zero or less.
            if (numberOfActionsRegistered <= 0) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(gcmRegisterServiceBroadcastReceiver);
            }
        }
    };
}
