/*
 * Creates an order on the server with a PUT to the orders endpoint and broadcasts the
 * CreateOrderResponse or an error. The Order is read from the intent extras and stamped with the
 * SDK's current language code. It is sent as the body together with an Accept header and a client
 * id header. Every path, including a missing extra, ends with one broadcast on the create action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.core.services.mobilelist.GroupIntentService;
import com.ce.sdk.domain.order.CreateOrderResponse;
import com.ce.sdk.domain.order.Order;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class CreateOrderIntentService extends IntentService {

    private static final String TAG = CreateOrderIntentService.class.getSimpleName();
    public static final String ORDER_DATA_KEY = "order";

    public CreateOrderIntentService() {
        super(CreateOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.services.order.create");
        Log.v(TAG, "Create order Service Started");

        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_DATA_KEY)) {

            // Bundle.get returns Object, so the stored value is cast to Order.
            Order order = (Order) intent.getExtras().get(ORDER_DATA_KEY);
            // A key mapped to null passes the containsKey check, so the language code is set only
            // when an order is present; a null order is still sent.
            if(order!=null) {
                order.setLanguageCode(SDKContext.getContextInstance().getLanguageCode());
            }
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders";

            try {

                // Accept asks for JSON responses, and CLIENTID carries the client id from the SDK
                // context. The call goes through the template from
                // getRestTemplateForUnAuthEndPoints.
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                HttpEntity<Order> entity = new HttpEntity<>(order, headers);

                // exchange sends the custom headers with the PUT and also returns the response
                // body, which RestTemplate.put would not.
                ResponseEntity<CreateOrderResponse> response = restTemplate.exchange(url, HttpMethod.PUT, entity, CreateOrderResponse.class);
                Log.d(GroupIntentService.class.getSimpleName(), response.toString());

                broadcastIntent.putExtra("response", response.getBody());

            } catch (IncentivioRestClientException e) {

                // Server errors pass on the exception's own code and message.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());

            } catch (Exception e) {
                // Other exceptions put their message under both the exception and exception_code
                // keys.
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("exception", e.getMessage());
                broadcastIntent.putExtra("exception_code", e.getLocalizedMessage());
            }

        } else {

            // A missing order key means no request is made.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            broadcastIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
