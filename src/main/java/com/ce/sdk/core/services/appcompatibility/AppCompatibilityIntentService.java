/*
 * Sends the platform and SDK version from an AppCompatibilityRequest to the service's
 * compatibility endpoint and relays the reply as one local broadcast. Unlike the addresses
 * service, it ignores any tag and handles every intent the same way. On success the
 * AppCompatibilityResponse goes under APP_COMPATIBILITY_RESPONSE_KEY. A missing request or any
 * failure sets "is_error" with a code and message instead.
 */
package com.ce.sdk.core.services.appcompatibility;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityRequest;
import com.ce.sdk.domain.appcompatibility.AppCompatibilityResponse;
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

/**
 * Service that handles app compatibility checks.
 */
public class AppCompatibilityIntentService extends IntentService {

    /**
     * This is the action of the reply broadcast that callers register for; it is never compared
     * against the incoming intent.
     */
    public static final String BROADCAST_ACTION_APP_COMPATIBILITY =
            "com.ce.sdk.core.app.compatibility.app_compatibility_retrieve";

    public static final String APP_COMPATIBILITY_RESPONSE_KEY =
            "app_compatibility_response";

    public static final String EXTRA_APP_COMPATIBILITY_REQUEST = "app_compatibility_request_object";

    /**
     * This path is appended after the base URL and base API name. With platform "android" and
     * sdkversion "1.2", the placeholders expand to
     * "/appcompatibility?platform=android&sdkversion=1.2".
     */
    static public final String APP_COMPATIBILITY_URL = "/appcompatibility?platform={platform}&sdkversion={sdkversion}";
    private static final String TAG = "AppCompatibilityIntentService";

    public AppCompatibilityIntentService() {
        super(AppCompatibilityIntentService.class.getSimpleName());
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleIntent(final Intent intent) {
        AppCompatibilityResponse compatibilityResponse;
        Log.d(TAG, "App Compatibility Intent service started.");

        Intent broadcastIntent = new Intent().setAction(BROADCAST_ACTION_APP_COMPATIBILITY);
        // The request must arrive as a parcel under EXTRA_APP_COMPATIBILITY_REQUEST. If it is
        // absent, the else branch reports "Empty Request." without any network call.
        AppCompatibilityRequest compatibilityRequest = (AppCompatibilityRequest) intent.getParcelableExtra(EXTRA_APP_COMPATIBILITY_REQUEST);


        if (compatibilityRequest != null) {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();
            Map<String, String> uriParams = new HashMap<String, String>();

            uriParams.put("platform", compatibilityRequest.getPlatform());
            uriParams.put("sdkversion", compatibilityRequest.getSdkVersion());

            try {
                // The URL and headers are built inside the try, so a failure reading SDKContext is
                // also caught and reported as a broadcast error.
                String URL = SDKContext.getContextInstance().getBaseUrl() + SDKContext.getContextInstance().getBaseApiName() +
                        APP_COMPATIBILITY_URL;

                HttpHeaders headers = new HttpHeaders();
                headers.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
                headers.add("CLIENTID", SDKContext.getContextInstance().getClientId());

                // A GET has no body, so the entity only carries the Accept and CLIENTID headers.
                HttpEntity<?> entity = new HttpEntity<Object>(null, headers);

                ResponseEntity<AppCompatibilityResponse> responseEntity = restTemplate.exchange(URL, HttpMethod.GET, entity, AppCompatibilityResponse.class, uriParams);

                Log.d(TAG, "App Content response entity : " + responseEntity);
                compatibilityResponse = responseEntity.getBody();
                Log.d(TAG, "App content response : " + compatibilityResponse);
                // An empty response body gives a null response here, which is still stored under
                // the key.
                broadcastIntent.putExtra(APP_COMPATIBILITY_RESPONSE_KEY, compatibilityResponse);
            } catch (IncentivioRestClientException ex) {
                Log.d(TAG, "HttpStatus : " + ex.getHttpStatusCode() + " incentivio code : " + ex.getIncentivioCode());
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", ex.getIncentivioCode());
                broadcastIntent.putExtra("incentivio_message", ex.getIncentivioMessage());
            } catch (Exception ex) {
                // The message may be null, and String.valueOf keeps the log call from failing on
                // it.
                Log.d(TAG, String.valueOf(ex.getMessage()));
                broadcastIntent.putExtra("is_error", true);
                broadcastIntent.putExtra("incentivio_code", "Exception Occurred.");
                broadcastIntent.putExtra("incentivio_message", ex.getMessage());
            }
        } else {
            broadcastIntent.putExtra("is_error", true);
            broadcastIntent.putExtra("incentivio_code", "Empty Request.");
            broadcastIntent.putExtra("incentivio_message", "App Content Request is Empty");
        }

        // Exactly one broadcast is sent per handled intent, whether the call succeeded, failed or
        // was never made.
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
