/*
 * Checks a sign-up access code with the server. onHandleIntent reads the code from
 * EXTRAS_KEY_ACCESS_CODE and sends a GET to the access code path with the code and a local date as
 * query parameters. It turns the reply into a VerifyAccessCodeResponse holding the HTTP status and
 * a verified flag parsed from the body text. The result goes out as a local broadcast with
 * BROADCAST_ACTION_VERIFY_ACCESS_CODE, under "response" on success, or with is_error,
 * incentivio_code and incentivio_message on failure.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.VerifyAccessCodeResponse;
import com.ce.sdk.util.CommonUtils;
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

public class VerifyAccessCodeIntentService extends IntentService {

    /**
     * The Tag used for Debug logging.
     */
    private static final String TAG = VerifyAccessCodeIntentService.class.getSimpleName();


    /**
     * Action of every broadcast this service sends, on success or on failure.
     */
    public static final String BROADCAST_ACTION_VERIFY_ACCESS_CODE = "com.incentivio.sdk.core.user.broadcast_action_verify_access_code";

    /**
     * Key of the String extra that holds the code to check.
     */
    public static final String EXTRAS_KEY_ACCESS_CODE = "extras_key_access_code";

    /**
     * Both placeholders are filled from the params map built in onHandleIntent, not from
     * positional arguments.
     */
    private static final String VERIFY_ACCESS_CODE_URL = "/useraccounts/accesscode?code={access_code}&date={local_date}";

    /**
     * The system creates the service through this no-argument constructor; its simple name labels
     * the worker thread.
     */
    public VerifyAccessCodeIntentService() {
        super(VerifyAccessCodeIntentService.class.getSimpleName());
    }

    public VerifyAccessCodeIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String accessCode = intent.getStringExtra(EXTRAS_KEY_ACCESS_CODE);

        Log.d(TAG, "User sign up access code: " + accessCode);

        Intent resultIntent = new Intent().setAction(BROADCAST_ACTION_VERIFY_ACCESS_CODE);

        try {
            RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

            String url = SDKContext.getContextInstance().getBaseUrl() +
                    SDKContext.getContextInstance().getBaseApiName() +
                    VERIFY_ACCESS_CODE_URL;

            Log.d(TAG, "Verify access code URL : " + url);

            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());

            // The GET has no body; the entity only carries the headers, including CLIENTID.
            HttpEntity<Object> requestEntity = new HttpEntity<Object>(null, requestHeaders);

            Map<String, String> params = new HashMap<>();
            // The map keys match the template names, so a code ABC123 and the generated date fill
            // {access_code} and {local_date}.
            params.put("local_date", CommonUtils.generateLocalDate());
            params.put("access_code", accessCode);

            ResponseEntity<String> responseEntity = restTemplate.exchange(url, HttpMethod.GET, requestEntity, String.class, params);

            Log.d(TAG, "SVerify access code response entity : " + responseEntity);

            VerifyAccessCodeResponse verifyAccessCodeResponse = new VerifyAccessCodeResponse();
            // The status is copied as a number, so a 200 reply stores 200.
            verifyAccessCodeResponse.setStatusCode(responseEntity.getStatusCode().value());
            // parseBoolean gives true only for the text "true" in any letter case: a body of
            // "TRUE" gives true, while "yes", "1" or a null body give false.
            verifyAccessCodeResponse.setVerified(Boolean.parseBoolean(responseEntity.getBody()));

            Log.d(TAG, "Verify access code response : " + verifyAccessCodeResponse);

            resultIntent.putExtra("response", verifyAccessCodeResponse);

        } catch (IncentivioRestClientException restClientException) {

            // SDK REST failures forward the server's code and message.
            Log.d(TAG, "HttpStatus : " + restClientException.getHttpStatusCode() + " incentivio code : " + restClientException.getIncentivioCode());

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", restClientException.getIncentivioCode());
            resultIntent.putExtra("incentivio_message", restClientException.getIncentivioMessage());
        } catch (Exception exception) {

            // Other failures report the fixed code "Exception Occurred." with the exception text.
            Log.d(TAG, "Exception Occurred:" + exception.getMessage());

            resultIntent.putExtra("is_error", true);
            resultIntent.putExtra("incentivio_code", "Exception Occurred.");
            resultIntent.putExtra("incentivio_message", exception.getMessage());
        }

        // Exactly one broadcast is sent per intent, after either branch.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
    }
}
