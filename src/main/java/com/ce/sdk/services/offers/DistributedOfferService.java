package com.ce.sdk.services.offers;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.core.services.offers.DistributedOfferIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRequest;
import com.ce.sdk.domain.Offers.DistributedOfferResponse;
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * DistributedOfferService
 * <p/>
 * Bound service that fetches one distributed offer and changes the status of one through
 * DistributedOfferIntentService, and hands each reply to its listener.
 *
 * @see DistributedOfferIntentService
 */
public class DistributedOfferService extends Service {

    private static final String TAG = DistributedOfferService.class.getSimpleName();

    private LocalBinder<DistributedOfferService> binder;
    private DistributedOfferListener distributedOfferListener;
    private DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener;

    /**
     * Registered for the whole life of the service. A reply for a listener that was cleared
     * meanwhile is dropped.
     */
    private BroadcastReceiver distributedOfferBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            String action = intent.getAction();
            Log.d(TAG, "Distributed offer broadcast received: " + action);
            // One receiver serves both broadcasts, and the action picks the branch. Any other
            // action is ignored, and each branch checks only its own listener.
            if (DistributedOfferIntentService.BROADCAST_ACTION_DISTRIBUTED_OFFER.equals(action)) {
                if (distributedOfferListener == null) {
                    return;
                }
                // Success is decided by the key being present, not by a non-null value. A reply
                // holding the key with null is passed on as success with null, which the
                // listener's contract allows.
                if (data != null && data.containsKey(DistributedOfferIntentService.DISTRIBUTED_OFFER_RESPONSE_KEY)) {
                    distributedOfferListener.onDistributedOfferSuccess((DistributedOfferResponse) data.getParcelable(DistributedOfferIntentService.DISTRIBUTED_OFFER_RESPONSE_KEY));
                } else {
                    distributedOfferListener.onDistributedOfferError(getError(data, "Distributed offer response is empty."));
                }
            } else if (DistributedOfferIntentService.BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE.equals(action)) {
                if (distributedOfferUpdateStatusListener == null) {
                    return;
                }
                // Unlike the fetch branch, the status change needs a non-null response. A present
                // key with a null value is reported as an error.
                OfferStatusUpdateResponse response = data != null ? (OfferStatusUpdateResponse) data.getParcelable(DistributedOfferIntentService.DISTRIBUTED_OFFER_STATUS_UPDATE_RESPONSE_KEY) : null;
                if (response != null) {
                    distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusSuccess(response);
                } else {
                    distributedOfferUpdateStatusListener.onDistributedOfferUpdateStatusError(getError(data, "Distributed offer status response is empty."));
                }
            }
        }
    };

    /**
     * Builds the error of a reply without a result: 1004 with the server's code and message when
     * the reply carries them, 1003 otherwise.
     */
    private static IncentivioException getError(Bundle data, String emptyDescription) {
        // Shared by both branches. 1004 only when is_error is true and incentivio_code is present.
        // A flag without a code, no flag, or null extras give 1003 with the caller's description.
        if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
            return new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message"));
        }
        return new IncentivioException(1003, "Empty Response", emptyDescription);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        IntentFilter filter = new IntentFilter(DistributedOfferIntentService.BROADCAST_ACTION_DISTRIBUTED_OFFER);
        // A new broadcast action must be added both here and as a branch in the receiver.
        // Otherwise its replies either never arrive or are ignored.
        filter.addAction(DistributedOfferIntentService.BROADCAST_ACTION_DISTRIBUTED_OFFER_STATUS_UPDATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(distributedOfferBroadcastReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedOfferBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for fetched offers; null stops their replies.
     */
    public void setDistributedOfferListener(DistributedOfferListener distributedOfferListener) {
        this.distributedOfferListener = distributedOfferListener;
    }

    /**
     * Sets the listener for status changes; null stops their replies.
     */
    public void setDistributedOfferUpdateStatusListener(DistributedOfferUpdateStatusListener distributedOfferUpdateStatusListener) {
        this.distributedOfferUpdateStatusListener = distributedOfferUpdateStatusListener;
    }

    /**
     * Fetches one distributed offer.
     *
     * @param distributedOfferRequest the offer and the language
     * @throws IncentivioException 1002 when no offer listener is set
     */
    public void getDistributedOffer(DistributedOfferRequest distributedOfferRequest) throws IncentivioException {
        // Each request checks only the listener that will get its reply. A fetch can run with no
        // status listener set, and the reverse.
        if (distributedOfferListener == null) {
            throw new IncentivioException(1002, "DistributedOfferListener is null", "DistributedOfferListener is not set.");
        }
        // Both requests go to the same intent service by explicit component. The action selects
        // fetch or status change.
        Intent intent = new Intent(this, DistributedOfferIntentService.class);
        intent.setAction(DistributedOfferIntentService.ACTION_GET_DISTRIBUTED_OFFER);
        intent.putExtra(DistributedOfferIntentService.EXTRA_DISTRIBUTED_OFFER_REQUEST, distributedOfferRequest);
        startService(intent);
    }

    /**
     * Changes the status of one distributed offer.
     *
     * @param distributedOfferStatusUpdateRequest the offer and its new status
     * @throws IncentivioException 1002 when no status listener is set
     */
    public void updateDistributedOfferStatus(DistributedOfferStatusUpdateRequest distributedOfferStatusUpdateRequest) throws IncentivioException {
        if (distributedOfferUpdateStatusListener == null) {
            throw new IncentivioException(1002, "DistributedOfferUpdateStatusListener is null", "DistributedOfferUpdateStatusListener is not set.");
        }
        Intent intent = new Intent(this, DistributedOfferIntentService.class);
        intent.setAction(DistributedOfferIntentService.ACTION_UPDATE_DISTRIBUTED_OFFER);
        intent.putExtra(DistributedOfferIntentService.EXTRA_DISTRIBUTED_OFFER_STATUS_UPDATE_REQUEST, distributedOfferStatusUpdateRequest);
        startService(intent);
    }
}
