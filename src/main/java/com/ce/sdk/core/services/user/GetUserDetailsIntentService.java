/*
 * Fetches user account details from the /useraccounts endpoint and broadcasts them locally.
 * onHandleIntent reads no extras: it builds the URL from the SDK context, GETs it with the
 * authenticated RestTemplate and puts the UserDetailsResponse under user_management_response.
 * Every call ends in one broadcast, with error fields set instead when the request fails.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class GetUserDetailsIntentService extends IntentService {

    private static final String TAG = GetUserDetailsIntentService.class.getSimpleName() + " &&&&&&&&&&";

    public static final String USER_ACCOUNT_MANAGEMENT_URL = "/useraccounts";

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public GetUserDetailsIntentService(String name) {
        super(name);
    }

    /**
     * Creates an IntentService named after this class.
     */
    public GetUserDetailsIntentService() {
        super(GetUserDetailsIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        RestTemplate restTemplate;

        Log.d(TAG, "&&&&&&&&&& Offers service started");

        Intent broadcastIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_get_acc_details");

        try {
            Log.d(TAG, "Creating Rest template");
            // The template is obtained inside the try, so a failure to create it or to read the
            // SDK context is also reported through the generic error branch.
            restTemplate = RestTemplateFactory.getAuthRestTemplate();

            String urlString = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + USER_ACCOUNT_MANAGEMENT_URL;
            Log.d(TAG, "user management url : " + urlString);


            // getForEntity maps the JSON body to UserDetailsResponse; if the body is null, a null
            // extra is put.
            ResponseEntity<UserDetailsResponse> responseEntity = restTemplate.getForEntity(urlString, UserDetailsResponse.class);
            Log.d(TAG, "User management response entity : " + responseEntity);


            UserDetailsResponse mRes = responseEntity.getBody();
            Log.d(TAG, "User Management response : " + mRes);
            broadcastIntent.putExtra("user_management_response", mRes);

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            // Non-REST failures get the fixed code "Exception Occurred." and the exception's
            // message, which may be null.
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
            broadcastIntent.putExtra("incentivio_message", e.getMessage());
        }


        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }
}
