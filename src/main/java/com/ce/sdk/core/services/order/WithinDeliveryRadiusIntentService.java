/*
 * Asks the server whether a location lies within a store's delivery radius and broadcasts the
 * boolean answer. The handler needs a store id extra and a non-null Location extra. If either is
 * missing, it broadcasts a bad-request error from resources. Otherwise it fills the store id,
 * latitude and longitude into a URL template and performs a GET, reading the body as a Boolean.
 * The answer or the error extras go out on one broadcast action.
 */
package com.ce.sdk.core.services.order;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.LocalBroadcastManager;

import com.ce.sdk.R;
import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class WithinDeliveryRadiusIntentService extends IntentService{

    /**
     * Extra key for the store id, also used as the path variable name in the URL template.
     */
    public static final String STORE_ID_DATA_KEY = "store_id";
    /**
     * Extra key for the android.location.Location whose coordinates are sent as query parameters.
     */
    public static final String LOCATION_DATA_KEY = "location";


    public WithinDeliveryRadiusIntentService() {
        super(WithinDeliveryRadiusIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent in = new Intent().setAction("com.incentivio.sdk.services.order.location.within.radius");

        // The location must be present and non-null because its coordinates are read below, while
        // the store id is only checked for presence.
        if(intent.getExtras() != null && intent.getExtras().containsKey(STORE_ID_DATA_KEY) && intent.getExtras().containsKey(LOCATION_DATA_KEY) && intent.getExtras().getParcelable(LOCATION_DATA_KEY) != null){

            Location location = intent.getExtras().getParcelable(LOCATION_DATA_KEY);
            String storeID = intent.getExtras().getString(STORE_ID_DATA_KEY);

            RestTemplate restTemplate = RestTemplateFactory.getRestTemplateForUnAuthEndPoints();
            Map<String, String> params = new HashMap<>();
            params.put(STORE_ID_DATA_KEY, storeID);
            // Coordinates are sent as decimal strings from String.valueOf(double), so a latitude
            // of 40.5 becomes "40.5".
            params.put("lat", String.valueOf(location.getLatitude()));
            params.put("lon", String.valueOf(location.getLongitude()));

            // The query string is part of the template, so lat and lon are expanded from params
            // together with store_id.
            String urlStr = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + "/locations/{store_id}/withindeliveryradius?lat={lat}&lon={lon}";

            try {
                // The server's reply body is converted into a Boolean.
                ResponseEntity<Boolean> responseEntity = restTemplate.getForEntity(urlStr, Boolean.class, params);

                // The Boolean is unboxed into a primitive extra. A null body throws here and is
                // reported through the generic catch as an error.
                in.putExtra("response", responseEntity.getBody().booleanValue());
            }
            //catches the exception from the server and put the same data into the broadcast
            catch (IncentivioRestClientException e) {
                in.putExtra("is_error", true);
                in.putExtra("incentivio_code", e.getIncentivioCode());
                in.putExtra("incentivio_message", e.getIncentivioMessage());
            } catch (Exception e) {
                // Both the raw and localized messages are forwarded; for most exceptions they are
                // the same text.
                in.putExtra("is_error", true);
                in.putExtra("exception", e.getMessage());
                in.putExtra("exception_code", e.getLocalizedMessage());
            }
        }else{
            // Missing or null input produces a bad-request error without any network call.
            in.putExtra("is_error", true);
            in.putExtra("exception", getString(R.string.bad_request_error_message));
            in.putExtra("exception_code", getString(R.string.bad_request_localized_error_message));
        }

        // One broadcast goes out for each handled intent, whether the input was valid or not.
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }
}
