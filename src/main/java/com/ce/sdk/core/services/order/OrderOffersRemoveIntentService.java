/*
 * Asks the server to remove a discount offer from one order and reports the outcome to the app
 * through a local broadcast. The handler reads a parcelable remove request and an order id from
 * the incoming intent. It posts the request to the order's remove-discount endpoint through the
 * authenticated REST template and fills in the order id as a URI variable. It then puts either the
 * response body or error extras on one result intent with a fixed action. Success and error
 * outcomes share that action, so receivers tell them apart by the is_error flag.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderOfferRemoveRequest;
import com.ce.sdk.domain.order.OrderOfferRemoveResponse;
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

/**
 * As an IntentService it handles queued intents one at a time on a worker thread, so the blocking
 * REST call below does not run on the main thread.
 */
public class OrderOffersRemoveIntentService extends IntentService {

    /**
     * The IntentService which remove / void the order offer from a given order
     */

    private static final String TAG = OrderOffersRemoveIntentService.class.getSimpleName();

    /**
     * Key for the parcelable request extra; the order id is read under the literal key "order_id"
     * instead of a constant.
     */
    public static final String EXTRA_GET_ORDER_OFFER_REMOVE_REQ_OBJ =
            "get_order_offer_remove_request_object";

    public OrderOffersRemoveIntentService() {
        super(OrderOffersRemoveIntentService.class.getSimpleName());
    }

    /**
     * The name is passed to IntentService, which uses it to name the worker thread.
     */
    public OrderOffersRemoveIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "Order Offers remove service started");

        final OrderOfferRemoveRequest orderOfferRemoveRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_OFFER_REMOVE_REQ_OBJ);
        final String orderId = intent.getStringExtra("order_id");
        // The result intent is created before the try block so the success and both error paths
        // fill the same intent and share one broadcast.
        Intent in = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_offers_remove");

        // The {order_id} placeholder stays literal here and is filled from mapParam when the call
        // is made.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders/{order_id}/removediscount";
        Log.d(TAG, "order offers remove url : " + url);

        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Add the Accept header
            HttpHeaders headers = new HttpHeaders();
            // Asks for a JSON reply so the body can be converted into an OrderOfferRemoveResponse.
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

            Map<String, String> mapParam = new HashMap<>();
            mapParam.put("order_id", orderId);
            HttpEntity<OrderOfferRemoveRequest> entity = new HttpEntity<>(orderOfferRemoveRequest, headers);
            // postForEntity serializes the request as the body and expands {order_id} from the
            // map.
            ResponseEntity<OrderOfferRemoveResponse> responseEntity = restTemplate.postForEntity(
                    url, entity, OrderOfferRemoveResponse.class, mapParam);
            Log.d(TAG, "Order Offers remove response entity : " + responseEntity);
            OrderOfferRemoveResponse response = responseEntity.getBody();
            Log.d(TAG, "Order Offers remove response : " + response);

            // On success no is_error extra is set, so receivers reading it with a default of false
            // see success.
            in.putExtra("order_offer_remove_response", response);


        } catch (IncentivioRestClientException e) {

            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());

            // The server-specific exception carries a code and message, which are passed on so
            // receivers can show the server's reason.
            in.putExtra("is_error", true);
            in.putExtra("incentivio_code", e.getIncentivioCode());
            in.putExtra("incentivio_message", e.getIncentivioMessage());

        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null", so the log call always
            // gets a non-null string.
            Log.d(TAG, String.valueOf(e.getMessage()));
            e.printStackTrace();
            // Any other failure sets only the flag, with no code or message extras.
            in.putExtra("is_error", true);
        }
        // LocalBroadcastManager delivers the result only to receivers registered inside this app
        // process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }
}
