/*
 * Updates an existing order on the server by sending a list of op/path/value changes as a PATCH
 * request, then broadcasts whether the update succeeded. The handler reads a parcelable update
 * request and an order id from the intent. itemListToJsonConvert turns the request's items into a
 * JSON array string, and that string becomes the request body. Success is decided only from a code
 * header in the response, not from the body. Network and server exceptions are turned into error
 * extras on the same broadcast.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderUpdateItem;
import com.ce.sdk.domain.order.OrderUpdateRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderUpdateIntentService extends IntentService {

    /**
     * The IntentService which updates the order in the server
     */
    private static final String TAG = OrderUpdateIntentService.class.getSimpleName();

    /**
     * Extra key for the parcelable OrderUpdateRequest whose items become the PATCH body.
     */
    public static final String EXTRA_GET_ORDER_UPDATE_DATA =
            "get_order_update_request_data";

    /**
     * Extra key for the order id; its value is also the last segment of the request URL.
     */
    public static final String EXTRA_GET_ORDER_UPDATE_ORDER_ID = "order_id";

    /**
     * TAG is the class's simple name, so it also names the worker thread.
     */
    public OrderUpdateIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final OrderUpdateRequest orderUpdateRequest = intent.getParcelableExtra(EXTRA_GET_ORDER_UPDATE_DATA);
        final String orderId = intent.getStringExtra(EXTRA_GET_ORDER_UPDATE_ORDER_ID);

        Log.d(TAG, "&&&&&&&&&& Order Update service started");
        Intent in = new Intent().setAction("com.incentivio.sdk.core.order.broadcast_order_update");

        // The order id is joined into the path directly instead of being passed as a URI variable.
        String url = SDKContext.getContextInstance().getBaseUrl() + "/incentivio-mobile-api/orders/" + orderId;
        Log.d(TAG, "order update url : " + url);

        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            // Send the body as JSON
            HttpHeaders headers = new HttpHeaders();
            // The body is sent as a JSON string that is already built, so the content type is set
            // explicitly rather than left to object conversion.
            headers.setContentType(MediaType.APPLICATION_JSON);

            // For one item with op "replace", path "/qty" and value 2 the body is
            // [{"op":"replace","path":"/qty","value":2}].
            HttpEntity<String> entity = new HttpEntity<>(itemListToJsonConvert(orderUpdateRequest.
                    getOrderUpdateItems()).toString(), headers);
            // exchange takes the HTTP method as an argument, here PATCH, and reads the response as
            // a raw String that is only logged.
            ResponseEntity<String> responseEntity = restTemplate.exchange(
                    url, HttpMethod.PATCH, entity, String.class);
            Log.d(TAG, "Order Offers response entity : " + responseEntity);

            // Success needs the header to be present and its first value to be exactly "SUCCESS".
            // If the header is missing or has another value, the result is an error. If the header
            // list is empty, get(0) throws, and the generic catch also reports an error.
            if (responseEntity.getHeaders().get("incentivio-code") != null && responseEntity.getHeaders().get("incentivio-code").
                    get(0).equals("SUCCESS")) {
                // This service sets is_error to false on success explicitly instead of leaving it
                // absent.
                in.putExtra("is_error", false);
            } else {
                in.putExtra("is_error", true);
            }

        } catch (IncentivioRestClientException e) {

            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());

            in.putExtra("is_error", true);
            in.putExtra("incentivio_code", e.getIncentivioCode());
            in.putExtra("incentivio_message", e.getIncentivioMessage());

        } catch (Exception e) {
            // Other failures, including a null request or item list, end up here with only the
            // error flag set.
            e.printStackTrace();
            in.putExtra("is_error", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }

    /**
     * Builds one JSON object per item, keeping list order, with the keys op, path and value. If
     * put throws a JSONException, the loop stops and the partly filled array is returned. A null
     * list throws NullPointerException to the caller.
     */
    public JSONArray itemListToJsonConvert(List<OrderUpdateItem> orderUpdateItems) {

        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < orderUpdateItems.size(); i++) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("op", orderUpdateItems.get(i).getOp());
                jsonObject.put("path", orderUpdateItems.get(i).getPath());
                jsonObject.put("value", orderUpdateItems.get(i).getValue());

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

}
