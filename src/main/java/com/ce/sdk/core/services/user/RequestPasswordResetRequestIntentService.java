/*
 * Asks the backend to start a password reset for the e-mail carried in a
 * RequestPasswordResetRequest and reports the HTTP status by local broadcast. onHandleIntent reads
 * the request object and fills the userId path variable with the user's e-mail. It POSTs an empty
 * JSON request with the client id header, then broadcasts BROADCAST_ACTION_REQ_PWD_RESET_REQ with
 * either an UpdateUserDetailsResponse or error fields.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.RequestPasswordResetRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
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

public class RequestPasswordResetRequestIntentService extends IntentService {

    private static final String TAG = "RequestPasswordResetRequestIntentService";
    public static final String EXTRA_REQ_PWD_RESET_REQ = "req_pwd_reset_req";

    public static final String BROADCAST_ACTION_REQ_PWD_RESET_REQ = "com.incentivio.sdk.core.user.req_pwd_reset_req";

    private static final String REQ_PWD_RESET_URL = "/useraccounts/{userId}/requestpwreset";

    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public RequestPasswordResetRequestIntentService() {
        super(RequestPasswordResetRequestIntentService.class.getSimpleName());
    }

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public RequestPasswordResetRequestIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra must be present: requestObj is dereferenced before the try block, so a missing
        // extra ends the handler without any broadcast.
        RequestPasswordResetRequest requestObj = intent.getParcelableExtra(EXTRA_REQ_PWD_RESET_REQ);
        Log.d(TAG, "Request password reset request object: " + requestObj);

        RestTemplate restTemplate;

        Log.d(TAG, "Creating Rest template");
        // The template and URL are prepared outside the try, so failures here are not turned into
        // an error broadcast.
        restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String url = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + REQ_PWD_RESET_URL;

        Log.d(TAG, "Request password reset URL : " + url);
        final Map<String, Object> urlVariables = new HashMap<>();
        urlVariables.put("userId", requestObj.getUserEmail());

        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_REQ_PWD_RESET_REQ);

        try {

            // build the message object
            HttpHeaders headers = new HttpHeaders();
            headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            headers.setContentType(MediaType.

                    APPLICATION_JSON);
            headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());
            // POST with a null body: only the headers are sent, and the e-mail travels in the
            // path.
            HttpEntity<Object> requestEntity = new HttpEntity<>(null, headers);

            ResponseEntity<String> responseEntity = restTemplate
                    .exchange(url, HttpMethod.POST, requestEntity, String.class, urlVariables);
            Log.d(TAG, "Request password reset response entity : " + responseEntity);

            // The result holds just the numeric status code, for example 200 for OK or 204 for No
            // Content; the String body is logged but not forwarded.
            UpdateUserDetailsResponse updateUserDetailsResponse = new UpdateUserDetailsResponse(responseEntity.getStatusCode().value());
            Log.d(TAG, "Request password reset response : " + updateUserDetailsResponse);

            broadcastIntent.putExtra("response", updateUserDetailsResponse);

        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", e.getIncentivioCode());
            broadcastIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            // Other failures get the fixed code "Exception Occurred." and the exception's message,
            // which may be null.
            Log.d(TAG, "Exception Occurred:" + e.getMessage());
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
            broadcastIntent.putExtra("incentivio_message", e.getMessage());
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);

    }


}
