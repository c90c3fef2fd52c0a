/*
 * Sends a status update carrying DIST_OFFER_STATUS_DELETED to OfferStatusUpdateIntentService and
 * reports the outcome through OfferDeleteStatusUpdateListener. offerDeleteStatusUpdate counts the
 * request and registers the receiver when none was waiting. The receiver accepts a status-update
 * broadcast only when its redeem_status extra equals that same constant. It turns the broadcast
 * into one success or error callback and unregisters once the pending count is back at zero.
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

public class OfferDeleteStatusUpdateService extends Service{

    private static final String TAG = OfferDeleteStatusUpdateService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;
    /**
     * Counts only delete requests; redeem replies on the shared action never change it.
     */
    private int pendingRequests;
    /**
     * Must be set before offerDeleteStatusUpdate is called; each reply goes to the listener held
     * when it arrives.
     */
    private OfferDeleteStatusUpdateListener offerDeleteStatusUpdateListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once per service instance and returned by onBind to every client.
        binder = new LocalBinder<OfferDeleteStatusUpdateService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the receiver unless a request already waits, sets the status to DELETED and starts the worker; the result
     * comes back later through the receiver.
     */
    public void offerDeleteStatusUpdate(OfferStatusUpdateRequest offerStatusUpdateRequest) throws IncentivioException{

        if (offerStatusUpdateRequest == null) {
            throw new IncentivioException(1000, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        }

        // Both checks precede the increment, so a rejected request leaves the counter and the
        // registration untouched.
        if (this.offerDeleteStatusUpdateListener == null){
            throw new IncentivioException(1002, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        }

        // OfferRedeemStatusUpdateService listens on this same action; the receiver takes only the
        // replies to delete requests.
        IntentFilter intentFilter = new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update");
        // The old value is tested: the first of several overlapping deletes registers the receiver
        // (0 to 1), and later ones only raise the count.
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(offerStatusUpdateServiceBroadcastReceiver, intentFilter);
        }

        // Overwrites any status already on the caller's request; the receiver accepts only replies
        // whose redeem_status equals this same constant.
        offerStatusUpdateRequest.setRedeemStatus(Constants.DIST_OFFER_STATUS_DELETED);

        Intent getOffersIntentService = new Intent(this, OfferStatusUpdateIntentService.class);
        getOffersIntentService.putExtra("offersRequestObject", offerStatusUpdateRequest);
        // Returns at once; the reply arrives only as a local broadcast.
        startService(getOffersIntentService);
    }

    /**
     * Each branch notifies the listener once and unregisters when no other request waits, so one
     * broadcast is consumed per request.
     */
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            // Calling equals on the constant means a missing redeem_status extra is treated as not
            // a delete reply. Example: with one delete and one redeem pending, a redeem reply
            // reaches this receiver too but fails this test, so this count stays at 1.
            if(intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_offer_status_update") && Constants.DIST_OFFER_STATUS_DELETED.equals(intent.getStringExtra("redeem_status"))){

                if(data != null){

                    Object response = data.get("offer_response");
                    // Null when the key is absent or holds another type, which routes control to
                    // the is_error checks.
                    OfferStatusUpdateResponse offerStatusUpdateResponseObject = response instanceof OfferStatusUpdateResponse ? (OfferStatusUpdateResponse) response : null;

                    if(offerStatusUpdateResponseObject != null){

                        try{

                            if (offerStatusUpdateResponseObject == null) {

                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1003, "Empty Response", "Expired offers response is empty"));
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferDeleteStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);

                            }else{

                                // This call sits inside the try, so an exception from the success
                                // callback becomes an error callback and the count is lowered in
                                // the catch instead.
                                offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateSuccess(offerStatusUpdateResponseObject);
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferDeleteStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }

                        }catch (Exception ex){

                            offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException("Error in Expired offers response", ex));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferDeleteStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                        }

                    }else if(data.containsKey("is_error") && data.getBoolean("is_error")){

                        // A true is_error flag with an incentivio_code yields code 1004, built
                        // from the worker's code and message; without that key, code 1003 is used.
                        if(data.containsKey("incentivio_code")){

                            offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferDeleteStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);

                        }else{

                            offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1003, "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferDeleteStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                        }

                    }else{

                        // Reached when no response object and no true is_error flag were sent.
                        offerDeleteStatusUpdateListener.onOfferDeleteStatusUpdateError(new IncentivioException(1003, "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                        if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferDeleteStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                    }
                }
            }
        }
    };

    /**
     * offerDeleteStatusUpdate throws code 1002 until this has been called.
     */
    public void setOfferDeleteStatusUpdateListener(OfferDeleteStatusUpdateListener offerDeleteStatusUpdateListener){

        this.offerDeleteStatusUpdateListener = offerDeleteStatusUpdateListener;
    }
}
