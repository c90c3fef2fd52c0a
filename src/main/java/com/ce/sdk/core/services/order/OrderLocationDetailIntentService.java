/*
 * Loads the detail record for one store location with a GET through RestTemplateFactory's
 * unauth-endpoint template and returns it as a Store on a local broadcast. The caller supplies the
 * location id under EXTRA_KEY_ORDER_LOCATION_ID and listens for
 * BROADCAST_ACTION_ORDER_LOCATION_DETAIL. The language code comes from SDKContext, not from the
 * intent. On success the Store is under EXTRA_KEY_STORE_RESPONSE_KEY; otherwise is_error is set
 * with a code and message.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.Store;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class OrderLocationDetailIntentService extends IntentService {

    private static final String TAG = "OrderLocationDetailIntentService";
    /**
     * Both {store_id} and {lang_code} are expanded from urlVariables, so the map keys must match
     * these names exactly.
     */
    public static final String ORDER_LOCATION_DETAIL_URL = "/locationsdetail/{store_id}?langCode={lang_code}";
    public static final String BROADCAST_ACTION_ORDER_LOCATION_DETAIL =  "com.incentivio.sdk.core.order.order_location_detail";
    public static final String EXTRA_KEY_ORDER_LOCATION_ID = "extra_order_location_id";
    public static final String EXTRA_KEY_STORE_RESPONSE_KEY = "extra_order_location_detail";


    public OrderLocationDetailIntentService() {
        super(OrderLocationDetailIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent returnIntent = new Intent().setAction(BROADCAST_ACTION_ORDER_LOCATION_DETAIL);
        String orderStoreId = intent.getStringExtra(EXTRA_KEY_ORDER_LOCATION_ID);
        // Without a location id, no request is made and the reply carries the Empty Request. code.
        if(orderStoreId != null) {
            RestTemplate lRestTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            String serverUrl = SDKContext.getContextInstance().getBaseUrl()
                    + SDKContext.getContextInstance().getBaseApiName()
                    + ORDER_LOCATION_DETAIL_URL;
            Log.v(TAG,"Store location URL:"+serverUrl);
            Map<String, String> urlVariables = new HashMap<>();
            urlVariables.put("store_id", orderStoreId);
            // Example: id s1 and language code en expand the template to
            // /locationsdetail/s1?langCode=en.
            urlVariables.put("lang_code", SDKContext.getContextInstance().getLanguageCode());
            try {
                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                // Each request from this service carries the SDK client id in the CLIENTID header.
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                // A GET sends no body, so this entity exists only to carry the Accept and CLIENTID
                // headers into exchange.
                HttpEntity<String> entity = new HttpEntity<>(null, headers);
                ResponseEntity<Store> storeResponseEntity =
                        lRestTemplate.exchange(serverUrl, HttpMethod.GET, entity,
                                Store.class, urlVariables);
                Store storeResponse = storeResponseEntity.getBody();
                returnIntent.putExtra(EXTRA_KEY_STORE_RESPONSE_KEY, storeResponse);

            } catch (IncentivioRestClientException lExp) {

                returnIntent.putExtra("is_error", true);
                returnIntent.putExtra("incentivio_code", lExp.getIncentivioCode());
                returnIntent.putExtra("incentivio_message", lExp.getIncentivioMessage());

            } catch (Exception lException) {

                returnIntent.putExtra("is_error", true);
                // Other exceptions get the fixed Exception Occurred. code along with the exception
                // message.
                returnIntent.putExtra("incentivio_code", "Exception Occurred.");
                returnIntent.putExtra("incentivio_message", lException.getMessage());
            }
        } else {
            returnIntent.putExtra("is_error", true);
            returnIntent.putExtra("incentivio_code", "Empty Request.");
            returnIntent.putExtra("incentivio_message", "Location Request is Empty");
        }
        // One reply goes out per intent, whether the call succeeded, failed, or was skipped for a
        // missing id.
        LocalBroadcastManager.getInstance(this).sendBroadcast(returnIntent);
    }
}
