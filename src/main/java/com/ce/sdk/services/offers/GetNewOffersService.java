/*
 * Asks OffersIntentService for offers with the READ type and reports the result to a
 * NewOffersListener set by the bound client. getNewOffers validates its input, bumps a
 * pending-request counter, registers the local receiver only when that counter leaves zero, and
 * starts the worker. When the worker broadcasts on the read-offers action, the receiver picks a
 * success or error callback from the extras. It drops its registration once no request is left
 * waiting.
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

public class GetNewOffersService extends Service{

    private static final String TAG = GetNewOffersService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;
    /**
     * Shared between getNewOffers and the receiver; the receiver is registered only while this is
     * above zero.
     */
    private int pendingRequests;
    private NewOffersListener newOffersListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // The binder is made once here, and onBind hands this same object to every client.
        binder = new LocalBinder<GetNewOffersService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the receiver unless a request already waits, tags the request as READ and starts the worker; the result
     * arrives later on the receiver.
     */
    public void getNewOffers(OffersRequest offersRequest) throws IncentivioException{

        if (offersRequest == null) {
            throw new IncentivioException(1000, "OffersRequest is null", "OffersRequest parameter should be provided");
        }

        if (this.newOffersListener == null){
            throw new IncentivioException(1002, "NewOffersListener is null", "NewOffersListener is no set");
        }

        IntentFilter intentFilter = new IntentFilter("com.incentivio.sdk.core.offers.broadcast_read_offers");
        // Example: calls A and B made before any reply give counts 1 and 2, so only A registers.
        // The first reply lowers the count to 1 and keeps listening; the second lowers it to 0 and
        // unregisters.
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(newOffersServiceBroadcastReceiver, intentFilter);
        }

        // Replaces any offer type the caller set on this request object with READ.
        offersRequest.setOfferType(OfferStatus.READ.toString());

        Intent getOffersIntentService = new Intent(this, OffersIntentService.class);
        getOffersIntentService.putExtra("offersRequestObject", offersRequest);
        // Returns without waiting; the reply comes back only as a local broadcast on the
        // read-offers action.
        startService(getOffersIntentService);
    }

    /**
     * Every handled branch notifies the listener once and unregisters when no other request waits,
     * so one request yields one callback.
     */
    private BroadcastReceiver newOffersServiceBroadcastReceiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            // Broadcasts with another action fall through with no callback and no change to the
            // count.
            if(intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_read_offers")){

                if(data != null){

                    Object response = data.get("offer_response");
                    OffersResponse offersResponseObj = response instanceof OffersResponse ? (OffersResponse) response : null;

                    if(offersResponseObj != null){

                        try{

                            if (offersResponseObj == null) {

                                newOffersListener.onGetNewOffersError(new IncentivioException(1003, "Empty Response", "New offers response is empty"));
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetNewOffersService.this).unregisterReceiver(newOffersServiceBroadcastReceiver);

                            }else{

                                // The callback runs inside the try, so an exception from the
                                // listener becomes an onGetNewOffersError call, and the count is
                                // lowered in the catch.
                                newOffersListener.onGetNewOffersSuccess(offersResponseObj);
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetNewOffersService.this).unregisterReceiver(newOffersServiceBroadcastReceiver);
                            }

                        }catch (Exception ex){

                            newOffersListener.onGetNewOffersError(new IncentivioException("Error in new offers response", ex));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetNewOffersService.this).unregisterReceiver(newOffersServiceBroadcastReceiver);
                        }

                    }else if(data.containsKey("is_error") && data.getBoolean("is_error")){

                        // With is_error true, code 1004 carries the worker's code and message.
                        // Without an incentivio_code key, a generic code 1003 error is sent
                        // instead.
                        if(data.containsKey("incentivio_code")){

                            newOffersListener.onGetNewOffersError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetNewOffersService.this).unregisterReceiver(newOffersServiceBroadcastReceiver);

                        }else{

                            newOffersListener.onGetNewOffersError(new IncentivioException(1003, "No OffersNewResponse", "OffersNewResponse is not available"));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetNewOffersService.this).unregisterReceiver(newOffersServiceBroadcastReceiver);
                        }

                    }else{

                        // Reached when neither a response object nor a true is_error flag was
                        // present.
                        newOffersListener.onGetNewOffersError(new IncentivioException(1003, "No OffersNewResponse", "OffersNewResponse is not available"));
                        if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetNewOffersService.this).unregisterReceiver(newOffersServiceBroadcastReceiver);
                    }
                }
            }
        }
    };
    /**
     * getNewOffers throws code 1002 until this has been given a listener.
     */
    public void setNewOffersListener(NewOffersListener newOffersListener){

        this.newOffersListener = newOffersListener;
    }
}
