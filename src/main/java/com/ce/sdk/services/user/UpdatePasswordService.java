/*
 * Changes the password asynchronously for a bound caller: updatePassword passes the request to
 * UpdatePasswordIntentService, whose reply comes back as a local broadcast that the receiver turns
 * into one listener callback. The receiver lives from onCreate to onDestroy, and the listener
 * field is the only state shared by the request and reply paths, so the listener must be set
 * before updatePassword and stay set until the reply arrives.
 */
package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.UpdatePasswordIntentService;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * UpdatePasswordService
 * <p/>
 * Bound service that changes the signed-in user's password.
 *
 * @see UpdatePasswordIntentService
 */
public class UpdatePasswordService extends Service {

    private LocalBinder<UpdatePasswordService> binder;
    private UpdatePasswordListener updatePasswordListener;

    /**
     * Receives the change-password replies for the whole life of the service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // Without a listener the reply is dropped, not kept for later, so clearing the
            // listener while a call is running loses its result.
            if (updatePasswordListener == null) {
                return;
            }
            UpdateUserDetailsResponse response = data != null
                    ? (UpdateUserDetailsResponse) data.getParcelable(UpdatePasswordIntentService.KEY_UPDATE_PASSWORD) : null;
            // A parcelable reply wins over any error flags; a broadcast with no extras gets here
            // with response null and ends as 1003.
            if (response != null) {
                updatePasswordListener.onUpdatePasswordServiceSuccess(response);
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                updatePasswordListener.onUpdatePasswordServiceError(new IncentivioException(1004,
                        data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                updatePasswordListener.onUpdatePasswordServiceError(new IncentivioException(1003,
                        "Empty Response", "Update password response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Made here, before any client can bind, since onBind hands out this same binder.
        binder = new LocalBinder<>(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(UpdatePasswordIntentService.BROADCAST_ACTION_UPDATE_PASSWORD));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener for change-password results.
     *
     * @param updatePasswordListener the listener
     */
    public void setUpdatePasswordListener(UpdatePasswordListener updatePasswordListener) {
        this.updatePasswordListener = updatePasswordListener;
    }

    /**
     * Changes the password.
     *
     * @param request the current and the new password
     * @throws IncentivioException 1002 when no listener is set
     */
    public void updatePassword(UpdatePasswordRequest request) throws IncentivioException {
        // Checked before starting the intent service, so a call is refused with 1002 rather than
        // sent with no one to take its reply.
        if (updatePasswordListener == null) {
            throw new IncentivioException(1002, "UpdatePasswordListener is null", "UpdatePasswordListener is not set.");
        }
        Intent intent = new Intent(this, UpdatePasswordIntentService.class);
        intent.putExtra(UpdatePasswordIntentService.EXTRA_UPDATE_PASSWORD, request);
        startService(intent);
    }
}
