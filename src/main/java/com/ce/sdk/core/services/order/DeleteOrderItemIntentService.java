/*
 * Removes one item from an order with an HTTP DELETE and broadcasts the DeleteOrderItemResponse or
 * an error. Both the order id and the item id must be present as extras; they fill the {order_id}
 * and {item_id} placeholders. exchange is used instead of delete so the server's response body can
 * be passed on.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.DeleteOrderItemResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class DeleteOrderItemIntentService extends IntentService {

    public static final String ORDER_ID_DATA_KEY = "order_id";
    /**
     * Serves as both the extra key and the URI variable name for the item, so it must match
     * {item_id}.
     */
    public static final String ITEM_ID_DATA_KEY = "item_id";


    public DeleteOrderItemIntentService() {
        super(DeleteOrderItemIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.delete_item");
        // Both keys are required; a key mapped to null still passes, because only presence is
        // checked.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_DATA_KEY) && intent.getExtras().containsKey(ITEM_ID_DATA_KEY)) {

            String itemID = intent.getExtras().getString(ITEM_ID_DATA_KEY);
            String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            Map<String, String> uriVariables = new HashMap<>();
            // For order "7" and item "3" the URL expands to .../orders/7/orderitems/3.
            uriVariables.put(ORDER_ID_DATA_KEY, orderID);
            uriVariables.put(ITEM_ID_DATA_KEY, itemID);
            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}/orderitems/{item_id}";

            try {
                // A null entity sends the DELETE with no body and no extra headers.
                HttpEntity<String> entity = null;
                // Unlike RestTemplate.delete, exchange returns a ResponseEntity, so the body can
                // be broadcast.
                ResponseEntity<DeleteOrderItemResponse> response = restTemplate.exchange(url, HttpMethod.DELETE, entity, DeleteOrderItemResponse.class, uriVariables);

                broadcastIntent.putExtra("response", response.getBody());

            } catch (IncentivioRestClientException e) {

                // Server errors pass on the exception's own code and message.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
                // Other failures put their message text under both error keys.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("exception", e.getMessage());
                broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
            }

        } else {

            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
