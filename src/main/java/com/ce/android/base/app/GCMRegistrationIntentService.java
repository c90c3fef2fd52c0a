package com.ce.android.base.app;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.ce.android.base.app.util.CommonUtils;
import com.ce.android.base.app.util.ServerUtilities;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Fetches the current FCM token, stores it and registers it with the server once a session exists.
 */
public class GCMRegistrationIntentService extends JobIntentService {

    private static final String TAG = GCMRegistrationIntentService.class.getSimpleName();

    public GCMRegistrationIntentService()
    {

    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        try {

            FirebaseInstanceId instanceID = FirebaseInstanceId.getInstance();
            // May return null while the token is not yet issued; that case only logs and leaves
            // the saved flags unchanged.
            String token = instanceID.getToken();

            Log.i(TAG, "FCM Registration Token: " + token);


            // The token is saved before sending, so it can still be sent later even if the send
            // step fails.
            if(token != null) {
                // Save new GCM token to application (if we have one).
                CommonUtils.saveStringPreference(getApplicationContext(), "gcmDeviceId",
                        token);

                // Prepare and send message to Incentivio REST API.
                sendRegistrationToServer(token);

                // Save configurable boolean to application (send gcm token to server or not).
                if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null) {
                    CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer",
                            true);
                }

            }else {
                Log.v(TAG, "Token is null.");
            }

        } catch (Exception e) {
            // Any failure, including one from the server registration, resets the sent flag so a
            // later attempt can resend the token.
            Log.d(TAG, "Failed to complete token refresh", e);

            // If an exception happens while fetching the new token or updating our registration data
            // on a third-party server, this ensures that we'll attempt the update at a later time.
            CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer",
                    false);
        }

    }

    /**
     * Sends the registration token to the server when a session exists,
     * otherwise marks it as not yet sent.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token)
    {

        // Without a session the token cannot be tied to an account, so both flags are cleared and
        // sending waits.
        if (IncentivioAplication.getIncentivioAplicationInstance().getAuthenticationSession() != null)
        {
            ServerUtilities.register(this, token);

        }
        else
        {
            // Save configurable boolean to application (send gcm token to server or not).
            CommonUtils.saveBooleanPreference(getApplicationContext(), "sentTokenToServer",
                    false);

            CommonUtils.saveBooleanPreference(getApplicationContext(), "gcmRegisteredWithServer",
                    false);

            Log.d(TAG, "Not Authenticated. Waiting to send gcm id to the server.");
        }

    }

}
