/*
 * Fetches a single order by id and broadcasts it to the app. The handler needs an order id extra.
 * Without one, it broadcasts a bad-request error taken from string resources. With one, it issues
 * a GET to the order endpoint through the template for unauthenticated endpoints and puts the
 * parsed Order in the response extra. Server errors and other exceptions become error extras on
 * the same broadcast action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class ViewOrderIntentService extends IntentService {

    /**
     * Extra key for the order id, reused as the URI variable name in the URL template.
     */
    public static final String ORDER_ID_DATA_KEY = "order_id";

    public ViewOrderIntentService() {
        super(ViewOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent in = new Intent().setAction("com.incentivio.sdk.services.order.view");

        // Only the presence of the key is checked, not whether its value is null or empty.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_DATA_KEY)) {
            String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            // {order_id} is left as a placeholder and expanded from params by getForEntity.
            String urlStr = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}";

            Map<String, String> params = new HashMap<>();
            params.put(ORDER_ID_DATA_KEY, orderID);
            try {
                // The JSON body is converted into an Order, and the full entity, including status
                // and headers, is logged.
                ResponseEntity<Order> responseEntity = restTemplate.getForEntity(urlStr, Order.class, params);
                Log.d(ViewOrderIntentService.class.getSimpleName(), responseEntity.toString());

                Order order = responseEntity.getBody();
                // The Order goes into the response extra; receivers read it from there when
                // is_error is absent.
                in.putExtra("response", order);
            }
            //catches the exception from the server and put the same data into the broadcast
            catch (IncentivioRestClientException e) {
                in.putExtra("is_error", true);
                in.putExtra("incentivio_code", e.getIncentivioCode());
                in.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                // Both the raw and localized message are forwarded; for most exceptions they are
                // the same text.
                in.putExtra("is_error", true);
                in.putExtra("exception", e.getMessage());
                in.putExtra("exception_code", e.getLocalizedMessage());
            }
        } else {
            // Bad-request texts come from resources and follow the device locale.
            in.putExtra("is_error", true);
            in.putExtra("exception", getString(R.string.bad_request_error_message));
            in.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        // The broadcast stays within the app through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }
}
