/*
 * Replaces the items of an order on the server with a PUT request and broadcasts the result. The
 * handler first checks that the intent carries both an order id and a parcelable
 * UpdateOrderItemsRequest. If either is missing, it broadcasts a bad-request error from string
 * resources and makes no network call. Otherwise it sends the request through the template for
 * unauthenticated endpoints. It broadcasts response=true on success, or the server's code and
 * message, or the exception text on failure.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.order.UpdateOrderItemsRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.client.RestTemplate;

public class UpdateOrderIntentService extends IntentService {

    /**
     * Extra key for the parcelable UpdateOrderItemsRequest sent as the PUT body.
     */
    public static final String ORDER_ITEMS_DATA_KEY = "order_items";
    /**
     * Extra key for the order id; the same string is the URI variable name in the URL template.
     */
    public static final String ORDER_ID_DATA_KEY = "order_id";

    public UpdateOrderIntentService() {
        super(UpdateOrderIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent in = new Intent().setAction("com.incentivio.sdk.services.order.update");

        // Only the presence of the keys is checked, so a key mapped to null still passes this
        // guard.
        if (intent.getExtras() != null && intent.getExtras().containsKey(ORDER_ID_DATA_KEY) && intent.getExtras().containsKey(ORDER_ITEMS_DATA_KEY)) {

            // retrieve the order id and the items to be updated for the order
            UpdateOrderItemsRequest updateOrderItemsRequest = intent.getExtras().getParcelable(ORDER_ITEMS_DATA_KEY);
            String orderID = intent.getExtras().getString(ORDER_ID_DATA_KEY);

            // setup the rest template and the params to be send with the rest call
            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            Map<String, String> params = new HashMap<>();
            params.put(ORDER_ID_DATA_KEY, orderID);

            // The base API name comes from SDKContext here instead of a fixed path segment, and
            // {order_id} is filled from params.
            String urlStr = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/orders/{order_id}/updateorderitems";

            try {
                // call the order items update rest api and construct the response with the result.
                restTemplate.put(urlStr, updateOrderItemsRequest, params);

                // put returns nothing, so reaching this line is the success signal, and it is sent
                // as a boolean true.
                in.putExtra("response", true);
            } catch (IncentivioRestClientException e) {
                in.putExtra("is_error", true);
                in.putExtra("incentivio_code", e.getIncentivioCode());
                in.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                in.putExtra("is_error", true);
                // For exceptions that do not override getLocalizedMessage, both extras carry the
                // same text.
                in.putExtra("exception", e.getMessage());
                in.putExtra("exception_code", e.getLocalizedMessage());
            }
        } else {
            // The bad-request texts come from resources, so they follow the device locale.
            in.putExtra("is_error", true);
            in.putExtra("exception", getString(R.string.bad_request_error_message));
            in.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        // Exactly one broadcast is sent for each handled intent, whether the input was valid or
        // not.
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }
}
