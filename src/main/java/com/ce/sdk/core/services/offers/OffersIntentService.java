/*
 * Fetches one page of the user's distributed offers for a read, saved or expired view and reports
 * the outcome by local broadcast. onHandleIntent reads an OffersRequest extra and picks both a URL
 * and a broadcast action from its offer type. It then fills client, user, count and page into the
 * URL and performs a GET that is deserialized into OffersResponse. The response or the error
 * details ride on that same intent, so a receiver listens on the action matching the type it asked
 * for.
 */
package com.ce.sdk.core.services.offers;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Offers.OfferStatus;
import com.ce.sdk.domain.Offers.OffersRequest;
import com.ce.sdk.domain.Offers.OffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OffersIntentService extends IntentService {


    private static final String TAG = OffersIntentService.class.getSimpleName() + " &&&&&&&&&&";





    /**
     * The platform starts services through the no-argument constructor; the worker thread is named
     * after the class.
     */
    public OffersIntentService() {
        super(OffersIntentService.class.getSimpleName());
    }

    public OffersIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        Log.d(TAG,"&&&&&&&&&& Offers service started");

        String offerTypeUrl="";


        Map<String,String> parameters;


        OffersRequest offersRequest=intent.getParcelableExtra("offersRequestObject");
        Log.d(TAG,"Offers request : "+offersRequest);

        Intent broadcastIntent=null;

        Log.d(TAG,"Creating Rest template");
        RestTemplate restTemplate= RestTemplateFactory.getAuthRestTemplate();

        // The offer type is compared as text against the enum's toString, so it must match that
        // spelling exactly. Whether broadcastIntent is still null afterwards records whether any
        // branch matched.
        if (OfferStatus.READ.toString().equals(offersRequest.getOfferType())){
            // The status parameter is repeated so the query carries both DISTRIBUTED and READ;
            // hasoffercost is fixed to false in all three URLs.
            offerTypeUrl=SDKContext.getContextInstance().getBaseUrl()+"/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED&status=READ";
            broadcastIntent=  new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_read_offers");
        }else if(OfferStatus.SAVED.toString().equals(offersRequest.getOfferType())){
            offerTypeUrl=SDKContext.getContextInstance().getBaseUrl()+"/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SAVED&status=SAVED";
            broadcastIntent=  new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_get_saved_offers");


        }else if (OfferStatus.EXPIRED.toString().equals(offersRequest.getOfferType())){

            // The expired view repeats status six times, covering the redeemed and expired states,
            // in the same form as the other two URLs.
            offerTypeUrl=SDKContext.getContextInstance().getBaseUrl()+"/incentivio-offers-api/clients/{clientId}/users/{userId}/distributedoffers?count={count}&hasoffercost=false&page={page}&status=DISTRIBUTED_SYSTEM_REDEEMED&status=SYSTEM_REDEEMED&status=SAVED_SYSTEM_REDEEMED&status=DISTRIBUTED_EXPIRED&status=SAVED_EXPIRED&status=SAVED_USER_REDEEMED";
            broadcastIntent=  new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_expired_offers");

        }
        // If the offer type matches none of the three branches, there is no URL or broadcast
        // action to use, so the request is not made.
        if (broadcastIntent == null) {
            Log.d(TAG,"Unsupported offer type : "+offersRequest.getOfferType());
            return;
        }
        Log.d(TAG,"offers url : "+offerTypeUrl);
        // Keys must equal the braced placeholders, which RestTemplate fills from this map. The
        // page size is fixed at 5, so a request for page 2 ends in count=5&page=2.
        parameters=new HashMap<>();
        parameters.put("clientId",SDKContext.getContextInstance().getClientId());
        parameters.put("userId",offersRequest.getUserId());
        parameters.put("count",String.valueOf(5));
        parameters.put("page",String.valueOf(offersRequest.getPage()));

        try {
            ResponseEntity<OffersResponse> offerResponseEntity;

            offerResponseEntity=restTemplate.getForEntity(offerTypeUrl,OffersResponse.class,parameters);
            Log.d(TAG,"Offers response entity : "+offerResponseEntity);

            OffersResponse offersResponse = offerResponseEntity.getBody();

            Log.d(TAG,"Offers response : "+offersResponse);
            // On success only offer_response is set; no is_error extra is put.
            broadcastIntent.putExtra("offer_response",offersResponse);

        } catch (IncentivioRestClientException e) {

            // The SDK's REST client exception is caught before the general Exception so its server
            // code and message reach the receiver.
            Log.d(TAG,"HttpStatus : "+e.getHttpStatusCode()+" incentivio code : "+e.getIncentivioCode());

            broadcastIntent.putExtra("is_error",true);
            broadcastIntent.putExtra("incentivio_code",e.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message",e.getIncentivioMessage());


        }  catch (Exception e) {

            // Log.d takes the message as its text, so a null message goes through String.valueOf.
            Log.d(TAG,String.valueOf(e.getMessage()));
            e.printStackTrace();

            // Any other failure sets only the error flag, with no code or message extras.
            broadcastIntent.putExtra("is_error",true);


        }

        // Reached on success and on both error paths, so each intent with a recognised offer type
        // yields exactly one broadcast.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }

}
