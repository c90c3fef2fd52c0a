package com.ce.android.base.app.util;

import android.content.Context;
import android.util.Log;

import com.ce.sdk.domain.devicemanager.DeviceRegisterRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterListener;
import com.ce.sdk.services.devicemanager.GCMDeviceRegisterService;

/**
 * Registers the device's push token with the brand's backend, through the device register service
 * that the app binds at start (id 11).
 */
public final class ServerUtilities {

    private static final String TAG = ServerUtilities.class.getSimpleName();

    private ServerUtilities() {
    }

    /**
     * Sends the push token to the backend for the signed-in user; the token also serves as the
     * device's id. The preference "gcmRegisteredWithServer" records the outcome, so a later
     * sign-in tries again after a failure.
     *
     * @param context a context of the app
     * @param token   the push token
     */
    public static void register(Context context, String token) {
        // The application context is kept, so the callbacks below do not hold on to the caller's
        // context.
        final Context appContext = context.getApplicationContext();
        GCMDeviceRegisterService service = ServiceConnectionsHolder.getInstance().getGcmDeviceRegisterService();
        // Recording failure here means the flag never stays true from an earlier registration when
        // the service is not bound.
        if (service == null) {
            Log.d(TAG, "Device register service is not connected; the token is sent at a later sign-in.");
            saveRegistered(appContext, false);
            return;
        }
        // The listener is set before registerDevice, so an answer cannot arrive without it. It
        // replaces any listener set earlier on the shared service.
        service.setGCMDeviceRegisterListener(new GCMDeviceRegisterListener() {
            @Override
            public void onRegisterDeviceSuccess() {
                Log.d(TAG, "Device registered with the server.");
                saveRegistered(appContext, true);
            }

            @Override
            public void onRegisterError(IncentivioException e) {
                Log.d(TAG, "Device registration failed: " + e.getErrorDescription());
                saveRegistered(appContext, false);
            }
        });
        try {
            // The token is passed both in the request and as the device id.
            service.registerDevice(new DeviceRegisterRequest(token), token);
        } catch (IncentivioException e) {
            Log.d(TAG, "Device registration not sent: " + e.getErrorDescription());
            saveRegistered(appContext, false);
        }
    }

    private static void saveRegistered(Context context, boolean registered) {
        // Both preferences always receive the same value.
        CommonUtils.saveBooleanPreference(context, Constants.GCM_REGISTERED_WITH_SERVER, registered);
        CommonUtils.saveBooleanPreference(context, Constants.SENT_TOKEN_TO_SERVER, registered);
    }
}
