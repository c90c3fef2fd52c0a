/*
 * Sends the point external ID or loyalty card ID to the server by HTTP PUT on the IntentService
 * worker thread and reports the outcome through a local broadcast. onHandleIntent picks one
 * operation based on which request extra the start intent carries. It builds the URL from the base
 * URL and API name held by SDKContext. It then fills a result intent either with a response object
 * under the operation's key or with the is_error, incentivio_code and incentivio_message extras.
 * Every call to onHandleIntent ends in exactly one broadcast, success or failure.
 */
package com.ce.sdk.core.services.point;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.point.PointExternalIDRequest;
import com.ce.sdk.domain.point.PointExternalIDResponse;
import com.ce.sdk.domain.point.PointLoyaltyCardIdRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.web.client.RestTemplate;

/**
 * Intent Service to update the points external ID or loyalty card ID; any failure handling and other extraneous operations will be handled here.
 * Before calling this method validate all parameter that are passed to intent request object.
 */
public class PointExternalIDIntentService extends IntentService {

    private static final String TAG = PointExternalIDIntentService.class.getSimpleName();

    /**
     * Appended after the base URL and API name; it is the same path PointIntentService reads the
     * balance from with GET, used here with PUT.
     */
    public static final String POINT_EXTERNAL_ID_URL = "/loyaltyaccounts";
    public static final String POINT_LOYALTY_CARD_ID_URL = "/loyaltyaccounts/loyaltycard";

    /* Response Keys */
    public static final String KEY_POINT_EXTERNAL_ID_RESPONSE = "point_external_id_response";
    /**
     * Holds a PointExternalIDResponse for a loyalty card update, because the card branch reuses
     * the external ID response type.
     */
    public static final String KEY_POINT_LOYALTY_CARD_ID_RESPONSE = "point_loyalty_card_id_response";

    /* Broadcast */
    public static final String BROADCAST_ACTION_POINT_EXTERNAL_ID = "com.incentivio.sdk.core.point.point_external_id";
    /**
     * Each branch broadcasts under its own action, so a receiver must register for the action that
     * matches the extra it sent.
     */
    public static final String BROADCAST_ACTION_POINT_LOYALTY_CARD_ID = "com.incentivio.sdk.core.point.point_loyalty_card_id";

    /* Extras */
    public static final String EXTRA_POINT_EXTERNAL_ID = "point_external_id_request_object";
    /**
     * Callers put a PointLoyaltyCardIdRequest parcelable under this key; it is read only when
     * EXTRA_POINT_EXTERNAL_ID is absent.
     */
    public static final String EXTRA_POINT_LOYALTY_CARD_ID = "point_loyalty_card_id_request_object";

    /**
     * Default constructor
     */
    public PointExternalIDIntentService() {
        // IntentService uses this name for its worker thread.
        super(PointExternalIDIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.v(TAG, "Starting Point Intent Service.");

        Intent result;

        /* Get RestTemplate*/
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        // The external ID extra is tested first, so an intent carrying both extras is handled as
        // an external ID update only.
        if(intent.hasExtra(EXTRA_POINT_EXTERNAL_ID)){
            result = new Intent().setAction(BROADCAST_ACTION_POINT_EXTERNAL_ID);

            // The key may be present but hold null, which the check below turns into the "Empty
            // Request." error.
            PointExternalIDRequest request = intent.getParcelableExtra(EXTRA_POINT_EXTERNAL_ID);

            if(null!=request) {
                String host = SDKContext.getContextInstance().getBaseUrl();
                String api_url = SDKContext.getContextInstance().getBaseApiName();
                // For example, with base URL "H" and API name "/api" this yields
                // "H/api/loyaltyaccounts".
                String url = host + api_url + POINT_EXTERNAL_ID_URL;

                try {
                    // put returns nothing, so no server body is read; reaching the next line only
                    // means the call did not throw.
                    restTemplate.put(url,request);

                    // The success response is built locally with status 200 rather than read from
                    // the server.
                    PointExternalIDResponse response = new PointExternalIDResponse(200);
                    Log.d(TAG,"Point Balance response : "+ response);

                    result.putExtra(KEY_POINT_EXTERNAL_ID_RESPONSE,response);
                } catch (IncentivioRestClientException incentivioRestClientException) {
                    // Server-side failures pass the server's own code and message on to the
                    // receiver through the incentivio_code and incentivio_message extras.
                    Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
                    /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                    result.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
                } catch (Exception exception) {
                    // String.valueOf keeps the log call working when the message is null; the
                    // message extra below may still be null.
                    Log.d(TAG, String.valueOf(exception.getMessage()));
                     /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", "Exception Occurred.");
                    result.putExtra("incentivio_message", exception.getMessage());
                }
            } else {
                 /* Set Errors */
                result.putExtra("is_error", true);
                result.putExtra("incentivio_code", "Empty Request.");
                result.putExtra("incentivio_message", "Point Request is Empty.");
            }

        } else if (intent.hasExtra(EXTRA_POINT_LOYALTY_CARD_ID)) {
            // Same flow as the external ID branch, but with the loyalty card path, request type
            // and response key.
            result = new Intent().setAction(BROADCAST_ACTION_POINT_LOYALTY_CARD_ID);

            PointLoyaltyCardIdRequest request = intent.getParcelableExtra(EXTRA_POINT_LOYALTY_CARD_ID);

            if(null != request) {
                String host = SDKContext.getContextInstance().getBaseUrl();
                String api_url = SDKContext.getContextInstance().getBaseApiName();
                String url = host + api_url + POINT_LOYALTY_CARD_ID_URL;

                try {
                    restTemplate.put(url,request);

                    PointExternalIDResponse response = new PointExternalIDResponse(200);
                    Log.d(TAG,"Point Balance response : "+ response);

                    result.putExtra(KEY_POINT_LOYALTY_CARD_ID_RESPONSE,response);
                } catch (IncentivioRestClientException incentivioRestClientException) {
                    Log.d(TAG, "HttpStatus : " + incentivioRestClientException.getHttpStatusCode() + " incentivio code : " + incentivioRestClientException.getIncentivioCode());
                    /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", incentivioRestClientException.getIncentivioCode());
                    result.putExtra("incentivio_message", incentivioRestClientException.getIncentivioMessage());
                } catch (Exception exception) {
                    Log.d(TAG, String.valueOf(exception.getMessage()));
                     /* Set Errors */
                    result.putExtra("is_error", true);
                    result.putExtra("incentivio_code", "Exception Occurred.");
                    result.putExtra("incentivio_message", exception.getMessage());
                }
            } else {
                 /* Set Errors */
                result.putExtra("is_error", true);
                result.putExtra("incentivio_code", "Empty Request.");
                result.putExtra("incentivio_message", "Point Request is Empty.");
            }
        } else {
            // With neither request extra present, the error goes out under the external ID action,
            // so only receivers for that action are told.
            result = new Intent().setAction(BROADCAST_ACTION_POINT_EXTERNAL_ID);
             /* Set Errors */
            result.putExtra("is_error", true);
            result.putExtra("incentivio_code", "Empty Request.");
            result.putExtra("incentivio_message", "Point Request is Empty.");
        }

        // LocalBroadcastManager delivers only to receivers registered within the same app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
