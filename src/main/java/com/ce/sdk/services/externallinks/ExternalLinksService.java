package com.ce.sdk.services.externallinks;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.externallinks.ExternalLinksIntentService;
import com.ce.sdk.domain.externallinks.ExternalLinksResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * Service responsible for fetching the external links for user
 */
public class ExternalLinksService extends Service {

    private LocalBinder<ExternalLinksService> iBinder;
    private ExternalLinksListener listener;

    /* Broadcast receiver to receive the broadcast from inside core's {@link ExternalLinksIntentService}
     * and send the response to subscribed SDK Users (if set using {@link #setExternalLinkListener})
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();

            // The action and the extras are both required; any other broadcast is reported to the
            // listener as "no external links".
            if (intent.getAction() != null && intent.getAction().equals("com.ce.sdk.services.external_links") && extras != null) {
                // Casts whatever is stored under the key; a non-null value of another type throws
                // ClassCastException.
                ExternalLinksResponse response = (ExternalLinksResponse) extras.get("external_link_response");
                if (response != null) {
                    // The listener is checked only in getExternalLinks, so it must stay non-null
                    // for as long as broadcasts can arrive.
                    listener.onExternalLinksSuccess(response);
                } else {
                    // An error reply carries no response key, so its value reads as null here.
                    if (extras.containsKey("is_error") && extras.getBoolean("is_error")) {
                        if (extras.containsKey("incentivio_code")) {
                            listener.onExternalLinksError(new IncentivioException(1004, extras.getString("incentivio_code"), extras.getString("incentivio_message")));
                        } else {
                            // Without a server code the error is reported with the same generic
                            // 1003 used for every other failure path.
                            listener.onExternalLinksError(new IncentivioException(1003, "No external links", "External links are not available"));
                        }
                    } else {
                        listener.onExternalLinksError(new IncentivioException(1003, "No external links", "External links are not available"));
                    }
                }
            } else {
                // Also reached when the extras are null, because the extras check fails first.
                listener.onExternalLinksError(new IncentivioException(1003, "No external links", "External links are not available"));
            }
        }
    };

    /**
     * Lifecycle callback
     */
    @Override
    public void onCreate() {
        super.onCreate();
        iBinder = new LocalBinder<>(ExternalLinksService.this);
        // Registered for the whole lifetime of the service so results for any request are
        // delivered; balanced by the unregister in onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, new IntentFilter("com.ce.sdk.services.external_links"));
    }

    /**
     * Unregister the local broadcast receiver
     */
    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches the listener after teardown
        // begins.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Method for binding from the fragment/activity
     *
     * @param intent Intent used for binding the service
     * @return LocalBinder instance
     */
    @Override
    public IBinder onBind(Intent intent) {
        return iBinder;
    }

    /**
     * Set the external links listener which receives the response for {@link #getExternalLinks}
     *
     * @param listener ExternalLinksListener instance
     */
    public void setExternalLinkListener(ExternalLinksListener listener) {
        this.listener = listener;
    }

    /**
     * Method to get the external links for given client
     *
     * @param clientId The client id for which external links are to be checked
     * @throws IncentivioException Thrown if the listener is not set
     */
    public void getExternalLinks(String clientId) throws IncentivioException {
        // Checked before the request is sent, because the receiver calls the listener without its
        // own null check.
        if (listener == null) {
            throw new IncentivioException(1002, "ExternalLinksListener is null", "ExternalLinksListener is not set");
        }

        // The client id travels under the key "clientId", which the intent service reads.
        Intent intent = new Intent(getApplicationContext(), ExternalLinksIntentService.class);
        intent.putExtra("clientId", clientId);
        startService(intent);
    }

}
