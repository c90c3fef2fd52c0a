/*
 * Fetches a page of stores near a location from the REST backend and reports the outcome through a
 * local broadcast. onHandleIntent reads a StoresRequest parcelable and a caller name from the
 * incoming intent. It fills the STORES_URL template from the request's paging, radius, location
 * and catering flag, then performs an authenticated GET. Each intent ends in exactly one broadcast
 * with BROADCAST_ACTION_STORES_NEAR_LOCATION, carrying either the StoresResponse or an error flag
 * with a code and message.
 */
package com.ce.sdk.core.services.stores;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.stores.StoresRequest;
import com.ce.sdk.domain.stores.StoresResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class StoresIntentService extends IntentService {

    private static final String TAG = "StoresIntentService";

    /**
     * Query template whose placeholders are filled by name from the map built in onHandleIntent.
     * For count 10, latitude 40.1, longitude -74.2, page 1, radius 5 and catering false it expands
     * to /stores?count=10&latitude=40.1&longitude=-74.2&page=1&radius=5&iscatering=false. The last
     * placeholder is spelled isCatering, so the map key must match that spelling, not the query
     * parameter name.
     */
    public static final String STORES_URL = "/stores?"
            + "count={count}"
            + "&latitude={latitude}"
            + "&longitude={longitude}"
            + "&page={page}"
            + "&radius={radius}"
            + "&iscatering={isCatering}";

    /**
     * Intent extra key under which callers put the StoresRequest parcelable; a missing extra
     * yields the empty-request error broadcast.
     */
    public static final String EXTRA_STORES = "stores_request_object";

    public static final String STORE_RESPONSE_KEY = "stores_response";
    /**
     * Key for a caller name that is copied unchanged from the request intent to the broadcast, so
     * receivers sharing the action can tell whose request was answered.
     */
    public static final String EXTRA_CALLER_NAME = "stores_request_caller";

    /**
     * Broadcast Intent and action
     */
    public static final String BROADCAST_ACTION_STORES_NEAR_LOCATION = "com.incentivio.sdk.core.stores.stores_near_location";

    /**
     * Creates an IntentService named after this class.
     */
    public StoresIntentService() {
        super(StoresIntentService.class.getSimpleName());
    }

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public StoresIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Stores Intent Service Started");

        RestTemplate restTemplate;

        // The broadcast is created before any validation so that every path, success or error,
        // ends in the single send at the bottom.
        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_STORES_NEAR_LOCATION);

        String intentCaller = intent.getStringExtra(EXTRA_CALLER_NAME);

        broadcastIntent.putExtra(EXTRA_CALLER_NAME, intentCaller);

        StoresRequest storesRequest = intent.getParcelableExtra(EXTRA_STORES);

        if(storesRequest != null) {

           // The full URL is the base URL plus the API name plus the template; its placeholders
           // stay unexpanded until exchange substitutes urlVariables.
           restTemplate = RestTemplateFactory.getAuthRestTemplate();

            //Replace any variables in the URL
            String storesServiceUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + STORES_URL;

            try {
                Map<String, Object> urlVariables = new HashMap<>();
                // Paging and location are read without null checks; if either is null the resulting
                // NullPointerException is reported through the generic exception branch.
                urlVariables.put("count", storesRequest.getPaging().getCount());
                urlVariables.put("page", storesRequest.getPaging().getCurrentPage());
                urlVariables.put("radius", storesRequest.getRadius());
                urlVariables.put("latitude", storesRequest.getLocation().getLatitude());
                urlVariables.put("longitude", storesRequest.getLocation().getLongitude());
                urlVariables.put("isCatering", storesRequest.isCatering());

                // build the message object
                HttpHeaders headers = new HttpHeaders();
                // Asks for JSON and sends the SDK client id in a CLIENTID header; the entity has
                // no body because this is a GET.
                headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
                HttpEntity<Object> requestEntity = new HttpEntity<>(null, headers);

                // exchange expands the template from urlVariables and converts the JSON body to
                // StoresResponse, which may be null and is then put as a null extra.
                ResponseEntity<StoresResponse> responseEntity = restTemplate.
                        exchange(storesServiceUrl, HttpMethod.GET, requestEntity, StoresResponse.class, urlVariables);
                Log.d(TAG, "Stores response entity : " + responseEntity);

                StoresResponse storesResponse = responseEntity.getBody();
                Log.d(TAG, "Stores response : " + storesResponse);
                broadcastIntent.putExtra(STORE_RESPONSE_KEY, storesResponse);
            }
            catch (IncentivioRestClientException e) {
                // Errors raised as the SDK's REST client exception keep the server-side code and
                // message in the broadcast.
                Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
            }
            catch (Exception e){
                // Any other failure, including a NullPointerException from missing paging or
                // location, is reported with the fixed code "Exception Occurred." and the
                // exception's message, which may be null.
                Log.d(TAG, String.valueOf(e.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", e.getMessage());
            }
        }
        else {
            // Without a request no network call is made; only the fixed empty-request error is
            // broadcast.
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "Stores Request is Empty");
        }

        // Sent through LocalBroadcastManager, so only receivers registered in this app process for
        // the same action see the result.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
