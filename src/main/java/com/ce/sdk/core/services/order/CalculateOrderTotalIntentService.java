/*
 * Asks the server to compute the totals of an order and broadcasts the OrderTotal or an error. The
 * order id extra fills the URL built from the SDK's base URL and API name, and a GET fetches the
 * result. Success, server errors, other exceptions and a missing id each end in one broadcast on
 * the same action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.OrderTotal;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CalculateOrderTotalIntentService extends IntentService {
    /**
     * Used both as the extra key and as the URI variable name, so it has to match {order_id} in
     * the URL.
     */
    public static final String ORDER_ID_DATA_KEY = "order_id";


    public CalculateOrderTotalIntentService() {
        super(CalculateOrderTotalIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.total");

        // A key present with a null value passes this check, and the null id then goes into the
        // map.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_DATA_KEY)) {

            String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);


            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();

            Map<String, String> uriVariables = new HashMap<>();
            uriVariables.put(ORDER_ID_DATA_KEY, orderID);
            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}/calculatetotal";

            try {
                // getForEntity expands {order_id} from the map; an id of "42" gives
                // .../orders/42/calculatetotal.
                ResponseEntity<OrderTotal> orderItem = restTemplate.getForEntity(url, OrderTotal.class, uriVariables);


                broadcastIntent.putExtra("response", orderItem.getBody());

            } catch (IncentivioRestClientException e) {

                // Server-reported failures pass on the exception's own code and message, while
                // other exceptions fall through to the next catch.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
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
