/*
 * Adds an item to an existing order with a PUT and reports the result through a local broadcast.
 * onHandleIntent first checks for an order id and an AddOrderItemRequest extra. It fills the order
 * id and the SDK's language code into the URL template and sends the item as the request body. The
 * AddOrderItemResponse, or the error details, is put on one broadcast that every path sends.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.AddOrderItemRequest;
import com.ce.sdk.domain.order.AddOrderItemResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class AddOrderItemIntentService extends IntentService {


    private static final String TAG = AddOrderItemIntentService.class.getSimpleName();
    /**
     * Serves as both the intent extra key and the URI variable name, so it must equal the
     * {order_id} placeholder in the URL.
     */
    public static final String ORDER_ID_DATA_KEY = "order_id";
    public static final String ITEM_DATA_KEY = "item";

    public AddOrderItemIntentService() {
        super(AddOrderItemIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        // Created before validation so that every path, including a bad request, ends with a
        // broadcast on this one action.
        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.add_item");
        Log.v(TAG, "Add order item Service Started");

        // containsKey is true even for a key mapped to null, so a null item or id still passes
        // this check.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_DATA_KEY) && intent.getExtras().containsKey(ITEM_DATA_KEY)) {

            AddOrderItemRequest item = intent.getExtras().getParcelable(ITEM_DATA_KEY);
            String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            Map<String, String> uriVariables = new HashMap<>();
            uriVariables.put(ORDER_ID_DATA_KEY, orderID);
            uriVariables.put("languageCode",SDKContext.getContextInstance().getLanguageCode());
            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}/orderitems?languageCode={languageCode}";

            try {
                HttpEntity<AddOrderItemRequest> entity = new HttpEntity<>(item);
                // exchange is used because RestTemplate.put returns nothing, and the response body
                // is needed for the broadcast.
                ResponseEntity<AddOrderItemResponse> response = restTemplate.exchange(url, HttpMethod.PUT, entity, AddOrderItemResponse.class, uriVariables);

                broadcastIntent.putExtra("response", response.getBody());

            } catch (IncentivioRestClientException e) {

                // Server-reported failures carry the exception's own code and message rather than
                // generic exception text.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
                // getMessage and getLocalizedMessage give the same text unless the exception
                // overrides the latter.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("exception", e.getMessage());
                broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
            }

        } else {

            // Missing extras skip the request entirely and report a bad request using texts from
            // string resources.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
