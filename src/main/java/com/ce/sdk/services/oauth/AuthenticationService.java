package com.ce.sdk.services.oauth;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.oauth.AuthenticationIntentService;
import com.ce.sdk.domain.oauth.AuthenticationRequest;
import com.ce.sdk.domain.oauth.AuthenticationResponse;
import com.ce.sdk.domain.oauth.RefreshAuthenticationRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * AuthenticationService
 * <p/>
 * Bound service that gets OAuth tokens: by password and by refresh token. The work is queued on
 * {@link AuthenticationIntentService}, a JobIntentService, with the action that selects the
 * grant. One listener serves both calls.
 */
public class AuthenticationService extends Service {

    /**
     * Job id of AuthenticationIntentService; JobIntentService needs the same id for every job of
     * a class.
     */
    private static final int JOB_ID = 1016;

    private LocalBinder<AuthenticationService> binder;
    private AuthenticationServiceListener authenticationServiceListener;

    /**
     * Receives the token replies for the whole life of the service.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // No listener means the reply is dropped without any error. The request methods refuse
            // to start without a listener, so this only happens when it was set to null after a
            // request was queued.
            if (authenticationServiceListener == null) {
                return;
            }
            // A parcelable response takes priority even if error flags are also present. Missing
            // extras leave it null.
            AuthenticationResponse response = data != null
                    ? (AuthenticationResponse) data.getParcelable(AuthenticationIntentService.AUTHENTICATION_RESPONSE_KEY) : null;
            if (response != null) {
                authenticationServiceListener.onAuthenticationServiceSuccess(response);
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                authenticationServiceListener.onAuthenticationServiceError(new IncentivioException(1004,
                        data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                authenticationServiceListener.onAuthenticationServiceError(new IncentivioException(1003,
                        "Empty Response", "Authentication response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered once per service instance rather than per bind. Replies reach whichever
        // listener is set when they arrive, and stop after onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter(AuthenticationIntentService.BROADCAST_ACTION_OAUTH_AUTHENTICATION_REQ));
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
     * Sets the listener for token results; it replaces any listener set before.
     *
     * @param authenticationServiceListener the listener
     */
    public void setAuthenticationServiceListener(AuthenticationServiceListener authenticationServiceListener) {
        this.authenticationServiceListener = authenticationServiceListener;
    }

    /**
     * Signs in with a user name and password.
     *
     * @param request the credentials
     * @throws IncentivioException 1002 when no listener is set
     */
    public void requestAuthenticationToken(AuthenticationRequest request) throws IncentivioException {
        checkListener();
        Intent intent = new Intent(AuthenticationIntentService.ACTION_REQ_OAUTH_AUTHENTICATION);
        intent.putExtra(AuthenticationIntentService.EXTRA_OAUTH_REQUEST, request);
        // Both grants use the same job id and reply on one broadcast action. With two calls in
        // flight, the listener cannot tell which reply belongs to which.
        JobIntentService.enqueueWork(this, AuthenticationIntentService.class, JOB_ID, intent);
    }

    /**
     * Renews the session with a refresh token.
     *
     * @param request the refresh token
     * @throws IncentivioException 1002 when no listener is set
     */
    public void refreshAuthenticationToken(RefreshAuthenticationRequest request) throws IncentivioException {
        checkListener();
        Intent intent = new Intent(AuthenticationIntentService.ACTION_REQ_REFRESH_OAUTH_AUTHENTICATION);
        intent.putExtra(AuthenticationIntentService.EXTRA_OAUTH_REFRESH_REQUEST, request);
        JobIntentService.enqueueWork(this, AuthenticationIntentService.class, JOB_ID, intent);
    }

    private void checkListener() throws IncentivioException {
        if (authenticationServiceListener == null) {
            throw new IncentivioException(1002, "AuthenticationServiceListener is null", "AuthenticationServiceListener is not set.");
        }
    }
}
