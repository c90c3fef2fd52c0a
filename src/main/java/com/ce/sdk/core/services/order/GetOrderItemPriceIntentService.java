/*
 * Prices one order item against an existing order by POSTing an AddOrderItemRequest to the
 * order-item-price endpoint, then reports the outcome on a local broadcast. Callers put the
 * request parcelable under EXTRA_GET_ORDER_ITEM_PRICE_REQ_OBJ and the order id string under
 * EXTRA_GET_ORDER_ID_REQ_OBJ, then listen for BROADCAST_ACTION_GET_ORDER_ITEM_PRICE. On success
 * the returned OrderTotal is under EXTRA_GET_ORDER_ITEM_PRICE_RESPONSE_KEY; on failure the reply
 * has is_error set to true plus a code and message pair.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetOrderItemPriceIntentService extends IntentService {

    private static final String TAG = "GetOrderItemPriceIntentService";
    /**
     * RestTemplate fills the {order_id} placeholder from the urlVariables map, so the key put
     * there must stay spelled order_id.
     */
    public static final String GET_ORDER_ITEM_PRICE_URL = "/orders/{order_id}/orderitemprice";
    public static final String BROADCAST_ACTION_GET_ORDER_ITEM_PRICE =  "com.incentivio.sdk.core.order.get_order_item_price";
    public static final String EXTRA_GET_ORDER_ITEM_PRICE_REQ_OBJ = "get_order_item_price_request_object";
    public static final String EXTRA_GET_ORDER_ITEM_PRICE_RESPONSE_KEY = "get_order_item_price_response_object";
    public static final String EXTRA_GET_ORDER_ID_REQ_OBJ = "get_order_id_request_object";


    public GetOrderItemPriceIntentService() {
        super(GetOrderItemPriceIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG,"Stores Intent Service Started");
        Intent returnIntent = new Intent().setAction(BROADCAST_ACTION_GET_ORDER_ITEM_PRICE);
        AddOrderItemRequest orderItemRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_ITEM_PRICE_REQ_OBJ);
        String orderIdReqObj = intent.getStringExtra(EXTRA_GET_ORDER_ID_REQ_OBJ);
        // Both extras are required; if either is missing, no request is made and the reply carries
        // the fixed Empty Request. code.
        if(orderItemRequest != null && orderIdReqObj != null) {
            RestTemplate lRestTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            // Example: for an order id of 7, RestTemplate expands the template to
            // .../orders/7/orderitemprice.
            String serverUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + GET_ORDER_ITEM_PRICE_URL;
            try {
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                HttpEntity<AddOrderItemRequest> entity = new HttpEntity<>(orderItemRequest, headers);
                Map<String,String> urlVariables = new HashMap<>();
                urlVariables.put("order_id", orderIdReqObj);
                ResponseEntity<OrderTotal> responseEntity =
                        lRestTemplate.exchange(serverUrl, HttpMethod.POST,
                                entity, OrderTotal.class, urlVariables);

                Log.d(TAG,"Get order item price response entity : " + responseEntity);
                OrderTotal orderItemPriceResponse = responseEntity.getBody();
                Log.d(TAG,"Get order item price response : " + orderItemPriceResponse);
                returnIntent.putExtra(EXTRA_GET_ORDER_ITEM_PRICE_RESPONSE_KEY, orderItemPriceResponse);

            } catch (IncentivioRestClientException lExp) {
                Log.d(TAG,"HttpStatus : "+lExp.getHttpStatusCode()+" incentivio code : "+lExp.getIncentivioCode());
                // A failure raised as the typed client exception passes that exception's own error
                // code and message through unchanged.
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", lExp.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", lExp.getIncentivioMessage());
            } catch (Exception lException) {
                Log.d(TAG, String.valueOf(lException.getMessage()), lException);
                returnIntent.putExtra("is_error", true);
                // Any other exception gets the fixed code Exception Occurred. plus the exception
                // message, so receivers can tell the two failure kinds apart by code.
                returnIntent.putExtra("incentivio_code", "Exception Occurred.");
                returnIntent.putExtra("incentivio_message", lException.getMessage());
            }

            } else {
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", "Empty Request.");
            returnIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }
        // Reached after success, either caught failure or missing input, so each of those outcomes
        // sends one reply.
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
