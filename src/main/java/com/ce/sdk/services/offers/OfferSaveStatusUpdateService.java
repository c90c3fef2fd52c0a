/*
 * Marks an offer as saved by stamping the request with the distributed-saved redeem status,
 * handing it to OfferStatusUpdateIntentService, and passing the matching local broadcast back to
 * one client listener. Clients bind through the LocalBinder, set the listener, then call
 * offerSaveStatusUpdate. The order matters because a missing listener is rejected before any work
 * starts. A pending-request counter ties the two halves together: the first outstanding request
 * registers the broadcast receiver, and each handled reply counts down until the last one
 * unregisters it.
 */
package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.configs.Constants;
import com.ce.sdk.core.services.offers.OfferStatusUpdateIntentService;
import com.ce.sdk.domain.Offers.OfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class OfferSaveStatusUpdateService extends Service {

    private static final String TAG = OfferSaveStatusUpdateService.class.getSimpleName();
    /**
     * Read when a reply arrives, not when the request is made, so the receiver reports to
     * whichever listener is set at that moment. It must stay non-null while requests are pending
     * because the receiver calls it without a check.
     */
    private OfferSaveStatusUpdateListener offerSaveStatusUpdateListener = null;
    private LocalBinder<? extends Service> binder;
    /**
     * Number of requests sent but not yet answered. It rises in offerSaveStatusUpdate and falls
     * only through unregisterOfferStatusReceiver, and the receiver is registered exactly while it
     * is above zero.
     */
    private int pendingOfferStatusRequests = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built around this instance and returned from onBind to every binding client.
        binder = new LocalBinder<>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Validation happens before the counter moves, so a rejected call (code 1000 for a null
     * request, 1002 for no listener) leaves no receiver registered.
     */
    public void offerSaveStatusUpdate(OfferStatusUpdateRequest offerStatusUpdateRequest) throws IncentivioException {
        if(offerStatusUpdateRequest == null) {
            throw new IncentivioException(1000, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        } else if(offerSaveStatusUpdateListener == null) {
            throw new IncentivioException(1002, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        } else {
            // Post-increment compares the old value. With two calls in a row, the first sees 0,
            // registers and leaves 1; the second sees 1 and leaves 2 without registering again.
            if (pendingOfferStatusRequests++ == 0) {
                LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(offerStatusUpdateServiceBroadcastReceiver,
                        new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update"));
            }
            // Overwrites the redeem status on the caller's own request object. The receiver later
            // accepts only replies whose redeem_status extra equals this same constant.
            offerStatusUpdateRequest.setRedeemStatus(Constants.DISTRIBUTED_SAVED_STATUS);
            startService(new Intent(this, OfferStatusUpdateIntentService.class)
                    .putExtra("offersRequestObject",
                            offerStatusUpdateRequest));
        }
    }

    public void setOfferSaveStatusUpdateListener(OfferSaveStatusUpdateListener offerSaveStatusUpdateListener) {
        this.offerSaveStatusUpdateListener = offerSaveStatusUpdateListener;
    }

    private void unregisterOfferStatusReceiver() {
        // The positive check keeps the count from going negative when more replies arrive than
        // requests were made. From 2, a reply leaves 1 and keeps the receiver; from 1, it reaches
        // 0 and unregisters; at 0, nothing happens.
        if (pendingOfferStatusRequests > 0 && --pendingOfferStatusRequests == 0) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
        }
    }

    /**
     * Every branch that reaches the listener also releases one pending request, and the receiver
     * is unregistered once no requests remain pending.
     */
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other redeem statuses share this action but fail the status test, so
            // they neither reach the listener nor lower the pending count.
            Bundle bundle = intent.getExtras();
            // Replies with no extras are ignored and leave the receiver registered.
            if (intent.getAction().equals(
                    "com.incentivio.sdk.core.offers.broadcast_offer_status_update")
                    && Constants.DISTRIBUTED_SAVED_STATUS.equals(intent.getStringExtra("redeem_status"))
                    && bundle != null) {
                OfferStatusUpdateResponse offerStatusUpdateResponse = (OfferStatusUpdateResponse) bundle
                        .get("offer_response");
                // When offer_response is absent or null, the error flags are checked instead; a
                // flagged error with incentivio_code becomes code 1004, anything else code 1003.
                if (offerStatusUpdateResponse != null) {
                    // The try covers only the listener call. If onOfferSaveStatusUpdateSuccess
                    // throws, the unregister after it is skipped and the catch reports the
                    // exception and unregisters instead, so the count still drops by exactly one.
                    try {
                        if (offerStatusUpdateResponse == null) {
                            offerSaveStatusUpdateListener
                                    .onOfferSaveStatusUpdateError(new IncentivioException(
                                            1003,
                                            "Empty Response", "Expired offers response is empty"));
                            unregisterOfferStatusReceiver();
                        } else {
                            // Send response to client listener
                            offerSaveStatusUpdateListener.onOfferSaveStatusUpdateSuccess(offerStatusUpdateResponse);
                            unregisterOfferStatusReceiver();
                        }
                    } catch (Exception exception) {
                        offerSaveStatusUpdateListener
                                .onOfferSaveStatusUpdateError(new IncentivioException("Error in Expired offers response",
                                        exception));
                        unregisterOfferStatusReceiver();
                    }
                } else {
                    if(bundle.containsKey("is_error") && bundle
                            .getBoolean("is_error")) {
                        if(bundle.containsKey("incentivio_code")) {
                            // The server's code and message travel as the exception's two strings,
                            // while the numeric code stays 1004.
                            offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(
                                    1004,
                                    bundle.getString("incentivio_code"),
                                    bundle.getString("incentivio_message")
                            ));
                            unregisterOfferStatusReceiver();
                        } else {
                            offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(
                                    1003,
                                    "No OffersExpiredResponse",
                                    "OffersExpiredResponse is not available"
                            ));
                            unregisterOfferStatusReceiver();
                        }
                    } else {
                        offerSaveStatusUpdateListener.onOfferSaveStatusUpdateError(new IncentivioException(
                                1003,
                                "No OffersExpiredResponse",
                                "OffersExpiredResponse is not available"
                        ));
                        unregisterOfferStatusReceiver();
                    }

                }
            }
        }
    };

}
