package com.ce.sdk.services.user;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.user.GetUserDetailsIntentService;
import com.ce.sdk.core.services.user.UpdateUserDetailsIntentService;
import com.ce.sdk.domain.user.UpdateUserDetailsRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * UserManagementService
 * <p/>
 * Bound service that loads and updates the signed-in user's account details.
 *
 * @see GetUserDetailsIntentService
 * @see UpdateUserDetailsIntentService
 */
public class UserManagementService extends Service {

    /**
     * The receiver only hears broadcasts under these two actions, so a reply sent under any other
     * action never reaches the listener.
     */
    private static final String ACTION_GET_DETAILS = "com.incentivio.sdk.core.offers.broadcast_get_acc_details";
    private static final String ACTION_UPDATE_DETAILS = "com.incentivio.sdk.core.offers.broadcast_update_acc_details";

    private LocalBinder<UserManagementService> binder;
    private UserManagementListener userManagementListener;

    /**
     * Receives the get and update replies for the whole life of the service; both carry their
     * result under "user_management_response".
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // A reply that comes while no listener is set is dropped, not kept, so setting a
            // listener afterwards does not replay it.
            if (userManagementListener == null) {
                return;
            }
            if (ACTION_GET_DETAILS.equals(intent.getAction())) {
                // Both a reply without extras and a reply without the "user_management_response"
                // entry give null here and take the error branch.
                UserDetailsResponse response = data != null ? (UserDetailsResponse) data.getParcelable("user_management_response") : null;
                if (response != null) {
                    userManagementListener.onGetUserDetailsSuccess(response);
                } else {
                    userManagementListener.onGetUserDetailsError(toError(data, "User details response is empty."));
                }
            } else if (ACTION_UPDATE_DETAILS.equals(intent.getAction())) {
                UpdateUserDetailsResponse response = data != null ? (UpdateUserDetailsResponse) data.getParcelable("user_management_response") : null;
                if (response != null) {
                    userManagementListener.onUpdateUserDetailsSuccess(response);
                } else {
                    userManagementListener.onUpdateUserDetailsError(toError(data, "Update user details response is empty."));
                }
            }
        }
    };

    /**
     * Turns an error reply into 1004 with the server's code and message, or 1003 when the reply
     * carries no error code.
     */
    private static IncentivioException toError(Bundle data, String emptyMessage) {
        // Gives 1004 only when the reply sets "is_error" and names a code. An "is_error" reply
        // without a code becomes 1003, like an empty one. The message may be null.
        if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
            return new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", emptyMessage);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // There is one binder for the service's life, and onBind hands the same one to every
        // client.
        binder = new LocalBinder<>(this);
        IntentFilter filter = new IntentFilter(ACTION_GET_DETAILS);
        filter.addAction(ACTION_UPDATE_DETAILS);
        // Registered with the local manager, so only broadcasts from this process arrive. The
        // receiver is unregistered in onDestroy before the service goes.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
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
     * Sets the listener for both calls.
     *
     * @param userManagementListener the listener
     */
    public void setUserManagementListener(UserManagementListener userManagementListener) {
        this.userManagementListener = userManagementListener;
    }

    /**
     * Loads the signed-in user's details.
     *
     * @throws IncentivioException 1002 when no listener is set
     */
    public void getUserAccountDetails() throws IncentivioException {
        // Failing here, before the intent service starts, keeps a result from arriving at a
        // missing listener and being dropped.
        checkListener();
        startService(new Intent(this, GetUserDetailsIntentService.class));
    }

    /**
     * Saves the signed-in user's details.
     *
     * @param request the details to save
     * @throws IncentivioException 1002 when no listener is set
     */
    public void updateUserAccountDetails(UpdateUserDetailsRequest request) throws IncentivioException {
        checkListener();
        Intent intent = new Intent(this, UpdateUserDetailsIntentService.class);
        // The request travels as an extra under this key, so the key has to match the one the
        // intent service reads.
        intent.putExtra("userManagementRequestObject", request);
        startService(intent);
    }

    private void checkListener() throws IncentivioException {
        if (userManagementListener == null) {
            throw new IncentivioException(1002, "UserManagementListener is null", "UserManagementListener is not set.");
        }
    }
}
