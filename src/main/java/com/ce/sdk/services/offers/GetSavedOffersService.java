/*
 * Retrieves saved offers through OffersIntentService for a client bound to this service and
 * answers through SavedOffersListener callbacks. getSavedOffers checks the request and listener,
 * counts the request, registers the receiver on the first outstanding one, and starts the worker
 * with the request in an extra. The receiver reads the worker's broadcast, calls one success or
 * error method, and unregisters itself once every waiting request has been answered.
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

import com.ce.sdk.core.services.offers.OffersIntentService;
import com.ce.sdk.domain.Offers.OfferStatus;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.exception.IncentivioException;
import com.ce.sdk.util.LocalBinder;

public class GetSavedOffersService extends Service{

    private static final String TAG = GetSavedOffersService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;
    /**
     * Number of requests awaiting a reply. Both getSavedOffers and the receiver change it, and
     * registration follows it moving to and from zero.
     */
    private int pendingRequests;
    /**
     * Stays null until setSavedOffersListener is called; each reply goes to whatever listener is
     * set when it arrives.
     */
    private SavedOffersListener savedOffersListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<GetSavedOffersService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns the binder built in onCreate, which Android runs before any bind.
        return binder;
    }

    /**
     * Registers the receiver unless a request already waits, forces the type to SAVED and starts the worker; the result is
     * delivered later through the receiver.
     */
    public void getSavedOffers(OffersRequest offersRequest) throws IncentivioException{

        if (offersRequest == null) {
            throw new IncentivioException(1000, "OffersRequest is null", "OffersRequest parameter should be provided");
        }

        // Checked before the counter is raised, so a missing listener leaves the receiver
        // unregistered.
        if (this.savedOffersListener == null){
            throw new IncentivioException(1002, "SavedOffersListener is null", "SavedOffersListener is no set");
        }

        // The filter is built on every call but used only when the count goes from 0 to 1.
        IntentFilter intentFilter = new IntentFilter("com.incentivio.sdk.core.offers.broadcast_get_saved_offers");
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(savedOffersServiceBroadcastReceiver, intentFilter);
        }

        // The caller's request object is changed in place to ask for SAVED offers, whatever type
        // it held before.
        offersRequest.setOfferType(OfferStatus.SAVED.toString());

        Intent getOffersIntentService = new Intent(this, OffersIntentService.class);
        // The request travels to the worker under the offersRequestObject key.
        getOffersIntentService.putExtra("offersRequestObject", offersRequest);
        startService(getOffersIntentService);
    }

    /**
     * Each branch calls the listener once then unregisters when no other request waits, so each
     * request gets one reply.
     */
    private BroadcastReceiver savedOffersServiceBroadcastReceiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            if(intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_get_saved_offers")){

                if(data != null){

                    Object response = data.get("offer_response");
                    // A missing key or a value of another type gives null here, which leads to the
                    // error branches.
                    OffersResponse offersResponseObj = response instanceof OffersResponse ? (OffersResponse) response : null;

                    if(offersResponseObj != null){

                        try{

                            if (offersResponseObj == null) {

                                savedOffersListener.onGetSavedOffersError(new IncentivioException(1003, "Empty Response", "Saved offers response is empty"));
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetSavedOffersService.this).unregisterReceiver(savedOffersServiceBroadcastReceiver);

                            }else{

                                savedOffersListener.onGetSavedOffersSuccess(offersResponseObj);
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetSavedOffersService.this).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                            }

                        }catch (Exception ex){

                            // Also reached when the listener's success callback throws; the count
                            // is then lowered here rather than after that callback.
                            savedOffersListener.onGetSavedOffersError(new IncentivioException("Error in saved offers response", ex));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetSavedOffersService.this).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                        }

                    }else if(data.containsKey("is_error") && data.getBoolean("is_error")){

                        // An is_error reply with an incentivio_code becomes code 1004 carrying the
                        // worker's code and message; one without that key becomes code 1003.
                        if(data.containsKey("incentivio_code")){

                            savedOffersListener.onGetSavedOffersError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetSavedOffersService.this).unregisterReceiver(savedOffersServiceBroadcastReceiver);

                        }else{

                            savedOffersListener.onGetSavedOffersError(new IncentivioException(1003, "No OffersSavedResponse", "OffersSavedResponse is not available"));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetSavedOffersService.this).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                        }

                    }else{

                        savedOffersListener.onGetSavedOffersError(new IncentivioException(1003, "No OffersSavedResponse", "OffersSavedResponse is not available"));
                        if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetSavedOffersService.this).unregisterReceiver(savedOffersServiceBroadcastReceiver);
                    }
                }
            }
        }
    };
    /**
     * Set this before calling getSavedOffers, which otherwise throws code 1002.
     */
    public void setSavedOffersListener(SavedOffersListener savedOffersListener){

        this.savedOffersListener = savedOffersListener;
    }
}
