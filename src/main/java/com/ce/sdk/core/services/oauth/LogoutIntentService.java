/*
 * Calls the logout endpoint with a GET and reports the HTTP status code, or an error, through a
 * single local broadcast on BROADCAST_ACTION_OAUTH_LOG_OUT_REQ. The request takes no input from
 * the intent; the URL is the SDK base URL, API name and /oauth/logout joined directly.
 */
package com.ce.sdk.core.services.oauth;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class LogoutIntentService extends IntentService {

    /**
     * Uses AuthenticationIntentService's simple name, so log lines from both services appear under
     * one tag.
     */
    private static final String TAG = AuthenticationIntentService.class.getSimpleName();
    public static final String BROADCAST_ACTION_OAUTH_LOG_OUT_REQ = "com.ce.sdk.core.app.oauth.oauth_log_out_request";
    public static final String OAUTH_LOG_OUT_RESPONSE_KEY = "oauth_log_out_response";

    public static final String OAUTH_LOG_OUT_URL = "/oauth/logout";

    /**
     * IntentService uses this name for its worker thread, which handles queued intents one at a
     * time.
     */
    public LogoutIntentService() {
        super(LogoutIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "OAuth log out Intent service started.");
        Intent intentAuthRsp = new Intent().setAction(BROADCAST_ACTION_OAUTH_LOG_OUT_REQ);
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
        String authRequestUrl = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() + OAUTH_LOG_OUT_URL;
        try {
            // The reply body is read as a string and only logged; the status code is all that
            // reaches the receiver.
            ResponseEntity<String> responseEntity = restTemplate.getForEntity(authRequestUrl, String.class);
            Log.d(TAG, "Authentication response entity : " + responseEntity);
            int statusCode = responseEntity.getStatusCode().value();
            Log.d(TAG, "Authentication response : " + statusCode);
            // Stored as an int, so receivers read it with getIntExtra under
            // OAUTH_LOG_OUT_RESPONSE_KEY.
            intentAuthRsp.putExtra(OAUTH_LOG_OUT_RESPONSE_KEY, statusCode);
        } catch (IncentivioRestClientException exception) {
            Log.d(TAG, "HttpStatus : " + exception.getHttpStatusCode() + " incentivio code : " + exception.getIncentivioCode());
            intentAuthRsp.putExtra("is_error", true);
            // When the exception has no server code, the HTTP status name and reason phrase are
            // sent instead, for example NOT_FOUND and Not Found.
            if (exception.getIncentivioCode() != null) {
                intentAuthRsp.putExtra("incentivio_code", exception.getIncentivioCode());
                intentAuthRsp.putExtra("incentivio_message", exception.getIncentivioMessage());
            } else {
                intentAuthRsp.putExtra("incentivio_code", exception.getHttpStatusCode().name());
                intentAuthRsp.putExtra("incentivio_message", exception.getHttpStatusCode().getReasonPhrase());
            }
        } catch (Exception exception) {
            // Some exceptions have a null message, so the logged text is never null and the
            // broadcast is still sent.
            Log.d(TAG, "Exception : " + exception.getMessage());
            intentAuthRsp.putExtra("is_error", true);
            intentAuthRsp.putExtra("incentivio_code", "Exception Occurred.");
            intentAuthRsp.putExtra("incentivio_message", exception.getMessage());
        }
        // Sent on every path, success or failure, after the extras are filled.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intentAuthRsp);
    }
}
