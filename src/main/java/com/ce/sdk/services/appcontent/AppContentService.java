package com.ce.sdk.services.appcontent;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.core.services.appcontent.AppContentIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.appcontent.AppContentRequest;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

import java.util.ArrayList;

/**
 * AppContentService
 * <p/>
 * Bound service for the app content, messages and offers calls. The offers list (all, or the
 * loyalty offers alone) is the call that a screen makes; it starts AppContentIntentService and
 * hands the reply to its listener.
 *
 * @see AppContentIntentService
 */
public class AppContentService extends Service {

    private LocalBinder<AppContentService> binder;
    private AppOffersListener appOffersListener;

    /**
     * Receives the offers replies for the whole life of the service.
     */
    private BroadcastReceiver offersReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("unchecked")
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            // A reply that comes in while no listener is set is dropped, not queued.
            if (appOffersListener == null) {
                return;
            }
            // Success needs is_error false and the key present. The stored value may still be
            // null, and then the listener gets a null list.
            if (data != null && !data.getBoolean("is_error") && data.containsKey(AppContentIntentService.APP_OFFERS_RESPONSE_KEY)) {
                // This cast is unchecked. If anything but an ArrayList of DistributedOfferResponse
                // is stored under the key, it throws ClassCastException here.
                appOffersListener.onAppOffersServiceSuccess((ArrayList<DistributedOfferResponse>) data
                        .getSerializable(AppContentIntentService.APP_OFFERS_RESPONSE_KEY));
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                appOffersListener.onAppOffersServiceError(new IncentivioException(1004,
                        data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                // This is reached on missing extras, or on an error without a code.
                appOffersListener.onAppOffersServiceError(new IncentivioException(1003,
                        "Empty Response", "App offers response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // The receiver is tied to the service's life; offers replies that arrive after onDestroy
        // are lost.
        LocalBroadcastManager.getInstance(this).registerReceiver(offersReceiver,
                new IntentFilter(AppContentIntentService.BROADCAST_ACTION_APP_OFFERS));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(offersReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Sets the listener for offers results; it replaces any listener set before.
     *
     * @param appOffersListener the listener
     */
    public void setAppOffersListener(AppOffersListener appOffersListener) {
        this.appOffersListener = appOffersListener;
    }

    /**
     * Fetches one page of the app's offers.
     *
     * @param request the page and the language of the texts
     * @param loyalty true for the loyalty offers alone
     * @throws IncentivioException 1002 when no listener is set
     */
    public void getAppOffers(AppContentRequest request, boolean loyalty) throws IncentivioException {
        // Failing before startService means no request runs whose reply nobody would receive.
        if (appOffersListener == null) {
            throw new IncentivioException(1002, "AppOffersListener is null", "AppOffersListener is not set.");
        }
        Intent intent = new Intent(this, AppContentIntentService.class);
        // The request type picks the offers call among the calls AppContentIntentService serves.
        intent.putExtra(AppContentIntentService.EXTRA_REQUEST_TYPE, AppContentIntentService.REQUEST_TYPE_APP_OFFERS);
        intent.putExtra(AppContentIntentService.EXTRA_APP_CONTENT_REQUEST, request);
        // True narrows the page to loyalty offers; false returns all offers.
        intent.putExtra(AppContentIntentService.EXTRA_APP_CONTENT_LOYALTY_OFFER, loyalty);
        startService(intent);
    }
}
