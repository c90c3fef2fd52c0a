/*
 * Requests expired offers for a bound client and delivers the outcome through
 * ExpiredOffersListener rather than as a return value. The client sets the listener, then calls
 * getExpiredOffers. That call counts the request, registers a local broadcast receiver when the
 * first request is outstanding, and starts OffersIntentService. The receiver maps the worker's
 * broadcast to one success or error callback and unregisters itself when the count of waiting
 * requests drops to zero.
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

public class GetExpiredOffersService extends Service{

    private static final String TAG = GetExpiredOffersService.class.getSimpleName();

    private LocalBinder<? extends Service> binder;
    /**
     * Count of started requests whose reply has not been handled. getExpiredOffers raises it and
     * each handled reply lowers it, and the receiver stays registered while it is above zero.
     */
    private int pendingRequests;
    private ExpiredOffersListener expiredOffersListener = null;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new LocalBinder<GetExpiredOffersService>(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Registers the receiver unless a request already waits, tags the request as EXPIRED and starts the worker service;
     * the reply arrives later on the receiver, not as a return value.
     */
    public void getExpiredOffers(OffersRequest offersRequest) throws IncentivioException{

        // Both checks come before the counter changes, so a rejected call neither registers the
        // receiver nor leaves a pending count.
        if (offersRequest == null) {
            throw new IncentivioException(1000, "OffersRequest is null", "OffersRequest parameter should be provided");
        }

        if (this.expiredOffersListener == null){
            throw new IncentivioException(1002, "ExpiredOffersListener is null", "ExpiredOffersListener is no set");
        }

        IntentFilter intentFilter = new IntentFilter("com.incentivio.sdk.core.offers.broadcast_expired_offers");
        // The post-increment tests the old value. Two overlapping calls take the count from 0 to
        // 1, which registers, then from 1 to 2, which does not, so the receiver is added only
        // once.
        if (pendingRequests++ == 0) {
            LocalBroadcastManager.getInstance(this).registerReceiver(expiredOffersServiceBroadcastReceiver, intentFilter);
        }

        // Overwrites any type already on the caller's request object, so this service always asks
        // for expired offers.
        offersRequest.setOfferType(OfferStatus.EXPIRED.toString());

        Intent getOffersIntentService = new Intent(this, OffersIntentService.class);
        getOffersIntentService.putExtra("offersRequestObject", offersRequest);
        startService(getOffersIntentService);
    }

    /**
     * Each branch calls the listener once and then unregisters when no other request waits, so
     * each request's broadcast is handled once.
     */
    private BroadcastReceiver expiredOffersServiceBroadcastReceiver =  new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle data = intent.getExtras();
            if(intent.getAction().equals("com.incentivio.sdk.core.offers.broadcast_expired_offers")){

                if(data != null){

                    // The instanceof test gives null when the key is missing or holds another
                    // type, which sends control to the is_error checks instead of the success
                    // path.
                    Object response = data.get("offer_response");
                    OffersResponse offersResponseObj = response instanceof OffersResponse ? (OffersResponse) response : null;

                    if(offersResponseObj != null){

                        // The try also covers the success callback. If the listener's
                        // onGetExpiredOffersSuccess throws, the same listener gets an error
                        // callback and the count is lowered once, in the catch.
                        try{

                            if (offersResponseObj == null) {

                                expiredOffersListener.onGetExpiredOffersError(new IncentivioException(1003, "Empty Response", "Expired offers response is empty"));
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetExpiredOffersService.this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);

                            }else{

                                expiredOffersListener.onGetExpiredOffersSuccess(offersResponseObj);
                                if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetExpiredOffersService.this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                            }

                        }catch (Exception ex){

                            expiredOffersListener.onGetExpiredOffersError(new IncentivioException("Error in Expired offers response", ex));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetExpiredOffersService.this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                        }

                    }else if(data.containsKey("is_error") && data.getBoolean("is_error")){

                        // Passes the worker's incentivio_code and incentivio_message strings into
                        // a code 1004 exception.
                        if(data.containsKey("incentivio_code")){

                            expiredOffersListener.onGetExpiredOffersError(new IncentivioException(1004, data.getString("incentivio_code"), data.getString("incentivio_message")));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetExpiredOffersService.this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);

                        }else{

                            expiredOffersListener.onGetExpiredOffersError(new IncentivioException(1003, "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                            if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetExpiredOffersService.this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                        }

                    }else{

                        expiredOffersListener.onGetExpiredOffersError(new IncentivioException(1003, "No OffersExpiredResponse", "OffersExpiredResponse is not available"));
                        if (--pendingRequests == 0) LocalBroadcastManager.getInstance(GetExpiredOffersService.this).unregisterReceiver(expiredOffersServiceBroadcastReceiver);
                    }
                }
            }
        }
    };
    /**
     * Must run before getExpiredOffers, which throws code 1002 while this is null.
     */
    public void setExpiredOffersListener(ExpiredOffersListener expiredOffersListener){

        this.expiredOffersListener = expiredOffersListener;
    }
}
