/*
 * Asks whether ordering is available at a store by posting an OrderAvailabilityRequest, built from
 * the intent extras, to that store's orderavailability endpoint. The store id is required. The
 * address, preset order config id and order id are optional and are sent as null when absent. The
 * reply comes back on a local broadcast: the OrderAvailabilityResponse under response, or is_error
 * set to true with either a code and message pair or exception text.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.Address;
import com.ce.sdk.domain.order.OrderAvailabilityRequest;
import com.ce.sdk.domain.order.OrderAvailabilityResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Service which hits the Web Service with Rest Template to Get Order Availability for the given store.
 *
 * @see IntentService
 */
public class OrderAvailabilityIntentService extends IntentService {


    /**
     * This value is also the URI-template variable name in serverUrl, so the extra key and the
     * placeholder change together.
     */
    public static final String STORE_ID_DATA_KEY = "store_id";
    public static final String ADDRESS_DATA_KEY = "address";
    public static final String PRESET_ORDER_CONFIG_ID_DATA_KEY = "presetorderconfigid";
    public static final String ORDER_ID = "orderid";

    public OrderAvailabilityIntentService() {
        super(OrderAvailabilityIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent returnIntent = new Intent().setAction("com.incentivio.sdk.services.order.availability");
        // Only the presence of the key is checked, so a store_id extra stored with a null value
        // still passes and reaches the request.
        if (intent.getExtras() != null && intent.getExtras().containsKey(STORE_ID_DATA_KEY)) {
            Address address = (Address) intent.getExtras().getParcelable(ADDRESS_DATA_KEY);
            String storeId = intent.getExtras().getString(STORE_ID_DATA_KEY);
            String presetOrderConfigId = intent.getExtras().getString(PRESET_ORDER_CONFIG_ID_DATA_KEY, null);
            String orderId = intent.getExtras().getString(ORDER_ID, null);
            RestTemplate lRestTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            Map<String, String> urlVariables = new HashMap<>();
            urlVariables.put(STORE_ID_DATA_KEY, storeId);
            OrderAvailabilityRequest orderAvailabilityRequest = new OrderAvailabilityRequest();
            orderAvailabilityRequest.setPresetOrderId(presetOrderConfigId);
            orderAvailabilityRequest.setOrderId(orderId);
            orderAvailabilityRequest.setAddress(address);
            // Example: a store id of 42 produces .../locations/42/orderavailability once
            // RestTemplate expands the placeholder from urlVariables.
            String serverUrl = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + "/locations/{" + STORE_ID_DATA_KEY + "}/orderavailability";
            try {
                // postForEntity serializes orderAvailabilityRequest as the body, and the response
                // body is put under response as returned.
                ResponseEntity<OrderAvailabilityResponse> lResponseEntity = lRestTemplate.postForEntity(serverUrl, orderAvailabilityRequest, OrderAvailabilityResponse.class, urlVariables);
                returnIntent.putExtra("response", lResponseEntity.getBody());
            } catch (IncentivioRestClientException lException) {
                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", lException.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", lException.getIncentivioMessage());

            } catch (Exception lException) {
                returnIntent.putExtra("is_error", true);
                // Unlike the typed failure, this branch uses the exception and exception_code
                // extras, filled from the message and the localized message, so receivers must
                // check both sets of keys.
                returnIntent.putExtra("exception", lException.getMessage());
                returnIntent.putExtra("exception_code", lException.getLocalizedMessage());
            }
        } else {
            returnIntent.putExtra("is_error", true);
            // Missing extras produce a bad-request reply built from string resources, with no
            // network call.
            returnIntent.putExtra("exception", getString(R.string.bad_request_error_message));
            returnIntent.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
