/*
 * Applies discounts to an existing order by POSTing an OrderOfferApplyRequest to that order's
 * applydiscount endpoint through the authenticated RestTemplate. The request parcelable comes from
 * EXTRA_GET_ORDER_OFFER_APPLY_REQ_OBJ, and the order id comes from a plain order_id string extra.
 * The reply is a local broadcast carrying order_offer_apply_response on success, or is_error on
 * failure.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferApplyRequest;
import com.ce.sdk.domain.order.OrderOfferApplyResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderOffersApplyIntentService extends IntentService {

    private static final String TAG = "OrderOffersApplyIntentService";
    public static final String EXTRA_GET_ORDER_OFFER_APPLY_REQ_OBJ = "get_order_offer_apply_request_object";

    /**
     * Android creates the service through this no-argument constructor.
     */
    public OrderOffersApplyIntentService() {
        super(OrderOffersApplyIntentService.class.getSimpleName());
    }

    /**
     * Lets a subclass choose the worker thread name that IntentService uses.
     */
    public OrderOffersApplyIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG,"Order Offers apply service started");
        OrderOfferApplyRequest orderOfferApplyRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_APPLY_REQ_OBJ);
        String orderId = intent.getStringExtra("order_id");
        OrderOfferApplyResponse orderOfferApplyResponse = null;
        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers_apply");
        // Joins the base URL with a literal API path prefix rather than SDKContext's
        // getBaseApiName, so a different API name set there does not affect this URL.
        String serverUrl = SDKContext.getContextInstance().getBaseUrl()+"/incentivio-mobile-api/orders/{order_id}/applydiscount";
        Log.d(TAG, "order offers apply url : "+ serverUrl);
        try{
            RestTemplate stTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            // postForEntity accepts an HttpEntity as its request, so the JSON Accept header set
            // here is sent along with the body.
            HttpEntity<OrderOfferApplyRequest> entity = new HttpEntity<OrderOfferApplyRequest>(orderOfferApplyRequest, headers);
            Map<String, String> lUrlVariables = new HashMap<>();
            // Example: an order id of 99 expands the template to .../orders/99/applydiscount.
            lUrlVariables.put("order_id", orderId);
            ResponseEntity<OrderOfferApplyResponse> responseEntity =
                    stTemplate.postForEntity(serverUrl, entity, OrderOfferApplyResponse.class , lUrlVariables);
            Log.d(TAG,"Order Offers apply response entity : "+responseEntity);
            orderOfferApplyResponse = responseEntity.getBody();
            Log.d(TAG, "Order Offers apply response : " + orderOfferApplyResponse);
            returnIntent.putExtra("order_offer_apply_response", orderOfferApplyResponse);
        }catch(IncentivioRestClientException lExp){
            // The HTTP status is only logged; the reply carries just the exception's error code
            // and message.
            Log.d(TAG,"HttpStatus : "+lExp.getHttpStatusCode()+" incentivio code : "+lExp.getIncentivioCode());
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", lExp.getIncentivioCode());
            returnIntent.putExtra("incentivio_message", lExp.getIncentivioMessage());
        }catch(Exception lException){
            Log.d(TAG,String.valueOf(lException.getMessage()));
            lException.printStackTrace();
            // This branch sets only is_error, so receivers cannot expect code or message extras on
            // it.
            returnIntent.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(returnIntent);
    }
}
