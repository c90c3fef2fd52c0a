/*
 * POSTs a SecureStatusRequest to a URL supplied by the caller, which is used exactly as given with
 * no base URL added. It uses the authenticated template and a no-store cache header. The body of
 * the reply goes out as request_secure_status_response in a local broadcast with action
 * SecureStatusBroadcastAction. Any failure sets is_error, and REST client errors add the server
 * code and message.
 */
package com.ce.sdk.core.services.payment;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.domain.payment.SecureStatusRequest;
import com.ce.sdk.domain.payment.SecureStatusResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class SecureStatusIntentService extends IntentService {
    /**
     * Uses the fully qualified class name, not the simple name.
     */
    public static final String TAG = SecureStatusIntentService.class.getName();

    public static final String EXTRA_SECURE_REQ_OBJ = "get_secure_request_object";
    /**
     * Must hold a complete URL, since nothing is prepended to it.
     */
    public static final String EXTRA_SECURE_REQ_URL = "get_secure_request_url";

    public SecureStatusIntentService() {
        super(SecureStatusIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        final Intent responseIntent = new Intent().setAction("SecureStatusBroadcastAction");
        // Reading the extras sits inside the try, so any exception there, such as one from a null
        // intent, ends in the generic catch and still produces a broadcast.
        try {
            final SecureStatusRequest requestObject = intent.getParcelableExtra(EXTRA_SECURE_REQ_OBJ);
            String url = intent.getStringExtra(EXTRA_SECURE_REQ_URL);
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            // Sent with the request; it asks caches along the way to keep no copy of the exchange.
            requestHeaders.setCacheControl("private, no-store, max-age=0");
            Log.d(TAG, "url : " + url);
            HttpEntity<SecureStatusRequest> entity = new HttpEntity<SecureStatusRequest>(requestObject, requestHeaders);
            ResponseEntity<SecureStatusResponse> responseEntity = restTemplate
                    .exchange(url, HttpMethod.POST, entity, SecureStatusResponse.class);
            // The body goes out as is; a null body arrives without is_error.
            responseIntent.putExtra("request_secure_status_response", responseEntity.getBody());
        } catch (IncentivioRestClientException e) {
            Log.d(TAG, "HttpStatus : " + e.getHttpStatusCode() + " incentivio code : " + e.getIncentivioCode());
            responseIntent.putExtra("is_error", true);
            responseIntent.putExtra("incentivio_code", e.getIncentivioCode());
            responseIntent.putExtra("incentivio_message", e.getIncentivioMessage());
        } catch (Exception e) {
            // Log.d with a null message throws, so the message goes through String.valueOf.
            Log.d(TAG, String.valueOf(e.getMessage()));
            responseIntent.putExtra("is_error", true);
        }
        // One broadcast per intent, on success and on failure alike.
        LocalBroadcastManager.getInstance(this).sendBroadcast(responseIntent);
    }
}
