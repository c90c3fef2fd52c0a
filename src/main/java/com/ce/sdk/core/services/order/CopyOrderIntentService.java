/*
 * Copies an existing order by POSTing to its copyorder endpoint and broadcasts the new Order or an
 * error. The order id extra is bound to the {orderID} placeholder, and the call uses the template
 * from getAuthRestTemplate with no request body. Failures are split between the SDK's REST client
 * exception, other exceptions and a missing id; each path ends in one broadcast.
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

public class CopyOrderIntentService extends IntentService {

    private static final String TAG = CopyOrderIntentService.class.getSimpleName();
    public static final String ORDER_ID_KEY = "order_id";
    /**
     * Relative path appended after the base URL and API name. Its placeholder is orderID, not the
     * order_id key used for the extra.
     */
    public static final String COPY_ORDER_URL = "/orders/{orderID}/copyorder";

    public CopyOrderIntentService() {
        super(CopyOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.copy");
        Log.v(TAG, "Create order Service Started");

        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_KEY)) {


            String orderID = intent.getStringExtra(ORDER_ID_KEY);

            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();


            ResponseEntity<Order> responseEntity;
            Map<String, String> uriVariables = new HashMap<>();
            // The map key must be exactly "orderID" to fill COPY_ORDER_URL. RestTemplate throws
            // IllegalArgumentException when a variable has no value, and that would end in the
            // general catch.
            uriVariables.put("orderID", orderID);


            try {
                // Passing null as the request object makes postForEntity send the POST without a
                // body.
                responseEntity = restTemplate.postForEntity(SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + COPY_ORDER_URL, null, Order.class, uriVariables);
                Log.d(TAG, "copy order response entity : "+responseEntity);
                Order order = responseEntity.getBody();

                Log.d(TAG, "copy order response : "+order);
                broadcastIntent.putExtra("response", order);


            } catch (IncentivioRestClientException e) {
                Log.d(TAG,"HttpStatus : "+e.getHttpStatusCode()+" incentivio code : "+e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                // Here the code extra holds the HTTP status number, for example 404, while the
                // exception's own code is only logged.
                broadcastIntent.putExtra("incentivio_code", e.getHttpStatusCode().value());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
                // Log.d takes the message as its text, so a null message goes through String.valueOf.
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                // Non-REST failures put a fixed text under the code extra and the exception
                // message under the message extra.
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }

        } else {

            // The bad-request branch uses the exception and exception_code keys, not the keys used
            // by the two catch blocks above.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
