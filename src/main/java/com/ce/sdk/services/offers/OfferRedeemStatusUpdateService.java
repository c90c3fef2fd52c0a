/*
 * Records an offer redemption by stamping the request with SAVED_USER_REDEEMED_STATUS and starting
 * OfferStatusUpdateIntentService, then reports back through OfferRedeemStatusUpdateListener.
 * offerRedeemStatusUpdate validates input, counts the request, and registers the local receiver on
 * the first one outstanding. Replies share their action with delete replies, so the receiver keys
 * on the redeem_status extra. It makes one success or error callback per handled reply and
 * unregisters when nothing more is waiting.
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

public class OfferRedeemStatusUpdateService extends Service {

    private static final String TAG = OfferRedeemStatusUpdateService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;
    /**
     * Outstanding redeem requests: raised per call and lowered by each handled reply. The receiver
     * is registered while it is above zero.
     */
    private int pendingRequests;
    /**
     * Each handled reply is sent to whichever listener is set when it arrives.
     */
    private OfferRedeemStatusUpdateListener offerRedeemStatusUpdateListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before any bind, so onBind hands out this binder for a created service.
        binder = new LocalBinder<OfferRedeemStatusUpdateService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the receiver unless a request already waits, sets the redeem status and starts the worker; the outcome
     * arrives later through the receiver.
     */
    public void offerRedeemStatusUpdate(OfferStatusUpdateRequest offerStatusUpdateRequest) throws IncentivioException{

        if (offerStatusUpdateRequest == null) {
            throw new IncentivioException(1000, "OfferStatusUpdateRequest is null", "OfferStatusUpdateRequest parameter should be provided");
        }

        // Checked ahead of the counter, so a missing listener leaves no registration behind.
        if (this.offerRedeemStatusUpdateListener == null){
            throw new IncentivioException(1002, "OfferStatusUpdateListener is null", "OfferStatusUpdateListener is no set");
        }

        // OfferDeleteStatusUpdateService listens on this same action; the receiver takes only the
        // replies to redeem requests.
        IntentFilter intentFilter = new IntentFilter("com.incentivio.sdk.core.offers.broadcast_offer_status_update");
        // Example: three redeem calls before any reply push the count to 3 but register only once.
        // The receiver unregisters only after the third handled reply.
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(offerStatusUpdateServiceBroadcastReceiver, intentFilter);
        }

        // Replaces any status on the caller's object; the receiver accepts only replies carrying
        // this same constant in redeem_status.
        offerStatusUpdateRequest.setRedeemStatus(Constants.SAVED_USER_REDEEMED_STATUS);

        Intent getOffersIntentService = new Intent(this, OfferStatusUpdateIntentService.class);
        getOffersIntentService.putExtra("offersRequestObject", offerStatusUpdateRequest);
        // The worker gets the request under offersRequestObject. Nothing is returned here; the
        // result comes back by broadcast.
        startService(getOffersIntentService);
    }

    /**
     * Every branch calls the listener once and unregisters when no other request waits, so the
     * receiver handles a single reply per request.
     */
    private BroadcastReceiver offerStatusUpdateServiceBroadcastReceiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            // A delete reply on the shared action, or one without redeem_status, fails this test
            // and leaves the redeem count unchanged.
            if(intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_offer_status_update") && Constants.SAVED_USER_REDEEMED_STATUS.equals(intent.getStringExtra("redeem_status"))){

                if(data != null){

                    Object response = data.get("offer_response");
                    // A missing or differently typed offer_response gives null, so the is_error
                    // branches decide the callback.
                    OfferStatusUpdateResponse offerStatusUpdateResponseObject = response instanceof OfferStatusUpdateResponse ? (OfferStatusUpdateResponse) response : null;

                    if(offerStatusUpdateResponseObject != null){

                        try{

                            if (offerStatusUpdateResponseObject == null) {

                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1003, "Empty Response", "Expired offers response is empty"));
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferRedeemStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);

                            }else{

                                // This call is inside the try: if it throws, the catch sends an
                                // error callback and lowers the count there.
                                offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateSuccess(offerStatusUpdateResponseObject);
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferRedeemStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                            }

                        }catch (Exception ex){

                            offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException("Error in Expired offers response", ex));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferRedeemStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                        }

                    }else if(data.containsKey("is_error") && data.getBoolean("is_error")){

                        // is_error plus an incentivio_code gives code 1004 with the worker's code
                        // and message; is_error alone gives code 1003.
                        if(data.containsKey("incentivio_code")){

                            offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferRedeemStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);

                        }else{

                            offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1003, "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferRedeemStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                        }

                    }else{

                        // Covers replies with neither a response object nor a true is_error flag,
                        // and reports code 1003.
                        offerRedeemStatusUpdateListener.onOfferRedeemStatusUpdateError(new IncentivioException(1003, "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                        if (--pendingRequests == 0) LocalBroadcastManager.getInstance(OfferRedeemStatusUpdateService.this).unregisterReceiver(offerStatusUpdateServiceBroadcastReceiver);
                    }
                }
            }
        }
    };

    /**
     * Set this before offerRedeemStatusUpdate, which throws code 1002 while no listener is held.
     */
    public void setOfferRedeemStatusUpdateListener(OfferRedeemStatusUpdateListener offerRedeemStatusUpdateListener){

        this.offerRedeemStatusUpdateListener = offerRedeemStatusUpdateListener;
    }
}
