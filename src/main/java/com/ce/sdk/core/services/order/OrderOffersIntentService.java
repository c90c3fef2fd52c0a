/*
 * Requests order offers by POSTing an OrderOfferRequest to the orderoffers endpoint through the
 * authenticated RestTemplate, then posts the OrderOffersResponse under order_offer_response on a
 * local broadcast. The request comes from the EXTRA_GET_ORDER_OFFER_REQ_OBJ parcelable. Error
 * replies follow the same pattern as the apply-offers service.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferRequest;
import com.ce.sdk.domain.order.OrderOffersResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderOffersIntentService extends IntentService {

    private static final String TAG = "OrderOffersIntentService";
    public static final String EXTRA_GET_ORDER_OFFER_REQ_OBJ = "get_order_offer_request_object";

    public OrderOffersIntentService() {
        super(OrderOffersIntentService.class.getSimpleName());
    }

    /**
     * Lets a subclass name the IntentService worker thread.
     */
    public OrderOffersIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        OrderOfferRequest orderOfferRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_REQ_OBJ);
        Log.d(TAG,"&&&&&&&&&& Order Offers service started");
        OrderOffersResponse offerResponse = null;
        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers");
        // Built from the base URL plus a literal API path prefix, not from SDKContext's API name.
        String serverUrl = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-mobile-api/orderoffers";
        Log.d(TAG, "order offers url : "+ serverUrl);
        try{
            RestTemplate stTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            // The entity pairs the request body with the JSON Accept header for postForEntity.
            HttpEntity<OrderOfferRequest> entity = new HttpEntity<OrderOfferRequest>(orderOfferRequest, headers);
            ResponseEntity<OrderOffersResponse> responseEntity =
                    stTemplate.postForEntity(serverUrl, entity, OrderOffersResponse.class , new HashMap<String, Object>());
            Log.d(TAG,"Order Offers response entity : "+responseEntity);
            offerResponse = responseEntity.getBody();
            Log.d(TAG, "Order Offers response : " + offerResponse);
            // Success is signalled by this extra alone; is_error is not set on this path.
            returnIntent.putExtra("order_offer_response", offerResponse);
        }catch(IncentivioRestClientException lExp){
            Log.d(TAG,"HttpStatus : "+lExp.getHttpStatusCode()+" incentivio code : "+lExp.getIncentivioCode());
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", lExp.getIncentivioCode());
            // The typed failure passes the exception's code and message through, while its HTTP
            // status goes only to the log.
            returnIntent.putExtra("incentivio_message", lExp.getIncentivioMessage());
        }catch(Exception lException){
            Log.d(TAG,String.valueOf(lException.getMessage()));
            lException.printStackTrace();
            // Other exceptions set only is_error, so the code and message extras are absent.
            returnIntent.putExtra("is_error", true);
        }
        // The reply is broadcast after the try, so one goes out for success and for either kind of
        // caught failure.
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(returnIntent);
    }
}
