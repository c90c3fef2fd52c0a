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

import com.ce.sdk.core.services.offers.DistributedOfferRedeemIntentService;
import com.ce.sdk.domain.Offers.DistributedOfferRedeemRequest;
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

/**
 * DistributedOfferRedeemService
 * <p/>
 * Bound service that redeems a distributed offer, by the code of its QR code or by its ID, through
 * DistributedOfferRedeemIntentService, and hands the reply to its listener.
 *
 * @see DistributedOfferRedeemIntentService
 */
public class DistributedOfferRedeemService extends Service {

    private static final String TAG = DistributedOfferRedeemService.class.getSimpleName();

    private LocalBinder<DistributedOfferRedeemService> binder;
    private DistributedOfferRedeemListener distributedOfferRedeemListener;

    /**
     * Registered for the whole life of the service. A reply for a listener that was cleared
     * meanwhile is dropped.
     */
    private BroadcastReceiver distributedOfferRedeemBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();
            Log.d(TAG, "Distributed offer redeem broadcast received.");
            // Replies are dropped silently while no listener is set. startRedeem refuses to send
            // without one, so this covers a listener cleared after the request went out.
            if (distributedOfferRedeemListener == null) {
                return;
            }
            // A parcelable response takes priority over any error flags. Null extras count as an
            // empty reply.
            OfferStatusUpdateResponse response = data != null ? (OfferStatusUpdateResponse) data.getParcelable(DistributedOfferRedeemIntentService.DISTRIBUTED_OFFER_REDEEM_RESPONSE_KEY) : null;
            if (response != null) {
                distributedOfferRedeemListener.onDistributedOfferRedeemSuccess(response);
            } else if (data != null && data.getBoolean("is_error") && data.containsKey("incentivio_code")) {
                distributedOfferRedeemListener.onDistributedOfferRedeemError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
            } else {
                distributedOfferRedeemListener.onDistributedOfferRedeemError(new IncentivioException(1003, "Empty Response", "Distributed offer redeem response is empty."));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<>(this);
        // Registered in onCreate, not per bind, and only for the redeem action. Both redeem kinds
        // reply on it, so concurrent calls cannot be told apart here.
        LocalBroadcastManager.getInstance(this).registerReceiver(distributedOfferRedeemBroadcastReceiver,
                new IntentFilter(DistributedOfferRedeemIntentService.BROADCAST_ACTION_DISTRIBUTED_OFFER_REDEEM));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(distributedOfferRedeemBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Sets the listener for redeem replies; null stops them.
     */
    public void setDistributedOfferRedeemListener(DistributedOfferRedeemListener distributedOfferRedeemListener) {
        this.distributedOfferRedeemListener = distributedOfferRedeemListener;
    }

    /**
     * Redeems the offer whose QR code was scanned.
     *
     * @param distributedOfferRedeemRequest the request holding the scanned code
     * @throws IncentivioException 1002 when no redeem listener is set
     */
    public void redeemDistributedOfferByCode(DistributedOfferRedeemRequest distributedOfferRedeemRequest) throws IncentivioException {
        // By code and by ID differ only in the action. Both put the request under the same extra.
        startRedeem(DistributedOfferRedeemIntentService.ACTION_REDEEM_DISTRIBUTED_OFFER_BY_CODE, distributedOfferRedeemRequest);
    }

    /**
     * Redeems the offer with the given distributed offer ID.
     *
     * @param distributedOfferRedeemRequest the request holding the offer ID
     * @throws IncentivioException 1002 when no redeem listener is set
     */
    public void redeemDistributedOfferById(DistributedOfferRedeemRequest distributedOfferRedeemRequest) throws IncentivioException {
        startRedeem(DistributedOfferRedeemIntentService.ACTION_REDEEM_DISTRIBUTED_OFFER_BY_ID, distributedOfferRedeemRequest);
    }

    private void startRedeem(String action, DistributedOfferRedeemRequest distributedOfferRedeemRequest) throws IncentivioException {
        // Checked before the intent is built, so nothing is sent when the reply would have no
        // receiver.
        if (distributedOfferRedeemListener == null) {
            throw new IncentivioException(1002, "DistributedOfferRedeemListener is null", "DistributedOfferRedeemListener is not set.");
        }
        Intent intent = new Intent(this, DistributedOfferRedeemIntentService.class);
        intent.setAction(action);
        intent.putExtra(DistributedOfferRedeemIntentService.EXTRA_DISTRIBUTED_OFFER_REDEEM_REQUEST, distributedOfferRedeemRequest);
        // Started as a plain service with an explicit component. The action tells the intent
        // service which redeem to do.
        startService(intent);
    }
}
