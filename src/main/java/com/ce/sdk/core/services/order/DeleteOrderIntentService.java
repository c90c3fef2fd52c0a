/*
 * Deletes an order by id with an HTTP DELETE and broadcasts the outcome. The id extra is bound to
 * {order_id} in the URL. RestTemplate.delete returns nothing, so success is reported as a plain
 * true under the response extra. Server errors, other exceptions and a missing id set is_error and
 * add their details.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class DeleteOrderIntentService extends IntentService {


    public static final String ORDER_ID_DATA_KEY = "order_id";

    public DeleteOrderIntentService() {
        super(DeleteOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.delete");
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_DATA_KEY)) {

            String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            Map<String, String> uriVariables = new HashMap<>();
            // The map key has to match {order_id}; an id of "15" turns the URL into .../orders/15.
            uriVariables.put(ORDER_ID_DATA_KEY, orderID);
            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}";

            try {
                // delete returns void, so reaching the next line is the only sign of success; any
                // exception thrown here skips the true flag.
                restTemplate.delete(url, uriVariables);
                broadcastIntent.putExtra("response", true);

            } catch (IncentivioRestClientException e) {

                // Server errors carry the exception's own code and message.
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

            // Without an order id no request is made, and the error texts come from string
            // resources.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
