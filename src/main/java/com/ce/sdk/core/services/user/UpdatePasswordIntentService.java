/*
 * Changes the signed-in user's password on the IntentService worker thread and reports the outcome
 * to receivers inside the app. onHandleIntent reads an UpdatePasswordRequest parcelable from
 * EXTRA_UPDATE_PASSWORD. It POSTs the request's password payload as JSON to the update-password
 * path under the SDK base URL and API name, then wraps the HTTP status in an
 * UpdateUserDetailsResponse. Every path, including missing input and failures, ends in one local
 * broadcast with BROADCAST_ACTION_UPDATE_PASSWORD. Local broadcasts are not kept, so a receiver
 * registered after that broadcast misses it.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.UpdatePasswordRequest;
import com.ce.sdk.domain.user.UpdateUserDetailsResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UpdatePasswordIntentService extends IntentService {

    private static final String TAG =
            UpdatePasswordIntentService.class.getSimpleName();

    /**
     * Action of every result broadcast, including the "no extra" error.
     */
    public static final String BROADCAST_ACTION_UPDATE_PASSWORD = "com.ce.sdk.core.services.user.update_password";
    /**
     * Key under which callers put the UpdatePasswordRequest parcelable; a missing key and a null
     * value both produce the same "Empty Request." error.
     */
    public static final String EXTRA_UPDATE_PASSWORD = "update_password_request_object";
    /**
     * Key of the UpdateUserDetailsResponse carried by a successful broadcast; error broadcasts
     * carry is_error, incentivio_code and incentivio_message instead.
     */
    public static final String KEY_UPDATE_PASSWORD = "update_password_response";
    /**
     * Path appended after the base URL and base API name taken from SDKContext.
     */
    public static final String UPDATE_PASSWORD_URL = "/useraccounts/updatepassword";

    /**
     * The system creates the service through this no-argument constructor; the name passed up
     * labels the worker thread.
     */
    public UpdatePasswordIntentService() {
        super(UpdatePasswordIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.v(TAG, "Starting Update Password Service.");

        // The result intent is built up front, so each branch below only adds extras and the
        // single send at the end covers them all.
        Intent resultIntent = new Intent(BROADCAST_ACTION_UPDATE_PASSWORD);

        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        if(intent.hasExtra(EXTRA_UPDATE_PASSWORD)) {

            UpdatePasswordRequest  updatePasswordRequest = intent.getParcelableExtra(EXTRA_UPDATE_PASSWORD);

            if(updatePasswordRequest != null) {

                try {

                    HttpHeaders requestHeaders = new HttpHeaders();
                    requestHeaders.setContentType(new MediaType("application", "json"));
                    // Only the payload from getUpdatePassword() becomes the body, not the whole
                    // request object, and it is sent with Content-Type application/json.
                    HttpEntity<Object> requestEntity = new HttpEntity<Object>(updatePasswordRequest.getUpdatePassword(), requestHeaders);

                    String url = SDKContext.getContextInstance().getBaseUrl() +
                                SDKContext.getContextInstance().getBaseApiName() +
                                UPDATE_PASSWORD_URL;

                    ResponseEntity<UpdateUserDetailsResponse> responseEntity = restTemplate.postForEntity(url, requestEntity, UpdateUserDetailsResponse.class);

                    Log.d(TAG, "Update Password response entity : " + responseEntity);

                    // Only the numeric status is kept, so a 200 reply becomes
                    // UpdateUserDetailsResponse(200); the parsed response body is not forwarded.
                    UpdateUserDetailsResponse updateUserDetailsResponse = new UpdateUserDetailsResponse(responseEntity.getStatusCode().value());

                    Log.d(TAG, "Update password response : " + updateUserDetailsResponse);

                    resultIntent.putExtra(KEY_UPDATE_PASSWORD, updateUserDetailsResponse);

                } catch (IncentivioRestClientException restClientException) {

                    // The SDK's own REST exception carries the server's code and message, which
                    // are forwarded; it is handled ahead of the general catch below.
                    Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode() + " incentivio code : " + restClientException.getIncentivioCode());

                    resultIntent.putExtra("is_error", true);
                    resultIntent.putExtra("incentivio_code", restClientException.getIncentivioCode());
                    resultIntent.putExtra("incentivio_message", restClientException.getIncentivioMessage());

                } catch (Exception exception) {

                    // Any other failure reports the fixed code "Exception Occurred." together with
                    // the exception message, which may be null.
                    Log.d(TAG, String.valueOf(exception.getMessage()));

                    resultIntent.putExtra("is_error", true);
                    resultIntent.putExtra("incentivio_code", "Exception Occurred.");
                    resultIntent.putExtra("incentivio_message", exception.getMessage());
                }

            } else {

                // An extra that is present but unparcels to null is reported the same way as a
                // missing extra.
                resultIntent.putExtra("is_error", true);
                resultIntent.putExtra("incentivio_code", "Empty Request.");
                resultIntent.putExtra("incentivio_message", "update password request is Empty.");
            }

        }else {

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Empty Request.");
            resultIntent.putExtra("incentivio_message", "update password request is Empty.");
        }
        // Sent once on every path, and LocalBroadcastManager keeps it inside this app process.
        LocalBroadcastManager.getInstance(UpdatePasswordIntentService.this).sendBroadcast(resultIntent);
    }
}
