/*
 * Sends a user-details change for the profile image as an HTTP PATCH to the user accounts path and
 * broadcasts the result locally. onHandleIntent takes an UpdateUserDetailsForImageUrlRequest from
 * the "userManagementRequestObject" extra and wraps it in a one-element list, which it sends as
 * the body. A successful call adds no extras at all, so the absence of is_error is the only
 * success signal on the broadcast_update_acc_details_image action.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdateUserDetailsForImageUrlRequest;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UpdateUserDetailsForImageIntentService extends IntentService {

    /**
     * The Tag used for Debug logging.
     */
    private static final String TAG = UpdateUserDetailsIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * User accounts service path. This will be appended to the base url and the base API name.
     */
    private static final String USER_SIGN_UP_URL = "/useraccounts";



    /**
     * The system creates the service through this default constructor; the worker thread takes
     * UpdateUserDetailsIntentService's simple name.
     */
    public UpdateUserDetailsForImageIntentService() {
        super(UpdateUserDetailsIntentService.class.getSimpleName());
    }

    public UpdateUserDetailsForImageIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        Log.d(TAG, "&&&&&&&&&& Update user management status update service started");

        // The body is a list, so even a single request goes out as a one-element collection; a
        // missing extra puts a null element into it.
        ArrayList<UpdateUserDetailsForImageUrlRequest> updateUserDetailsList = new ArrayList<>();

        UpdateUserDetailsForImageUrlRequest updateUserDetailsRequest = intent.getParcelableExtra("userManagementRequestObject");
        updateUserDetailsList.add(updateUserDetailsRequest);

        Log.d(TAG, " Update user management status update request : " + updateUserDetailsRequest);

        Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.offers.broadcast_update_acc_details_image");

        try {

            Log.d(TAG, "Creating Rest template");
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            String url = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() +
                    USER_SIGN_UP_URL;

            Log.d(TAG, "Update user management status update url : " + url);

            HttpHeaders requestHeaders = new HttpHeaders();
            // Only Accept is set here and no Content-Type is given, so the body's type is left to
            // the template's message converters.
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));

            HttpEntity<?> requestEntity = new HttpEntity<Object>(updateUserDetailsList, requestHeaders);

            // exchange with HttpMethod.PATCH sends the request, and the reply body is read as a
            // raw String.
            ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.PATCH, requestEntity, String.class);

            // Only exactly 200 counts as success; a 204 reply, for example, is reported as an
            // error, with its body, possibly null, used as both code and message.
            if(responseEntity.getStatusCode() != HttpStatus.OK) {

                resultIntent.putExtra("is_error", true);
                resultIntent.putExtra("incentivio_code", responseEntity.getBody());
                resultIntent.putExtra("incentivio_message", responseEntity.getBody());
            }

        } catch (IncentivioRestClientException restClientException) {

            // SDK REST failures forward the server's own code and message.
            Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode() + " incentivio code : " + restClientException.getIncentivioCode());

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", restClientException.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", restClientException.getIncentivioMessage());
        } catch (Exception exception) {

            // Other failures report the fixed code "Exception Occurred." together with the
            // exception text.
            Log.d(TAG, "Exception Occurred:" + exception.getMessage());

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", exception.getMessage());
        }

        // One broadcast is sent per handled intent, whatever the outcome.
        LocalBroadcastManager.getInstance(UpdateUserDetailsForImageIntentService.this).sendBroadcast(resultIntent);
    }
}
