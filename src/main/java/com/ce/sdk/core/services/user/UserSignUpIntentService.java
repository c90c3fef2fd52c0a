/*
 * Creates a new user account by POSTing a SignUpRequest as JSON to the user accounts path under
 * the SDK base URL and API name, with the client identified by a CLIENTID header. The parsed
 * SignUpResponse goes out under "response" in a local broadcast with the broadcast_sign_up action.
 * UserSignUpService uses the same action with a different extra key, so a receiver of that action
 * may get either shape. Failures set is_error, incentivio_code and incentivio_message.
 */
package com.ce.sdk.core.services.user;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.domain.user.SignUpRequest;
import com.ce.sdk.domain.user.SignUpResponse;
import com.ce.sdk.util.IncentivioRestClientException;
import com.ce.sdk.util.RestTemplateFactory;

import java.util.Arrays;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class UserSignUpIntentService extends IntentService {

    /**
     * The Tag used for Debug logging.
     */
    private static final String TAG = UserSignUpIntentService.class.getSimpleName() + " &&&&&&&&&&";

    /**
     * Sign up service path. This will be appended to the base url and the base API name.
     */
    private static final String USER_SIGN_UP_URL = "/useraccounts";



    public UserSignUpIntentService() {
        super(UserSignUpIntentService.class.getSimpleName());
    }

    public UserSignUpIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The request arrives as a parcelable under "signUpRequestObject"; the same key is read by
        // UserSignUpService.
        SignUpRequest signUpRequest = intent.getParcelableExtra("signUpRequestObject");

        Log.d(TAG, "User sign up request object: " + signUpRequest);

        Log.d(TAG, "Creating Rest template");
        RestTemplate restTemplate = RestTemplateFactory.getAuthRestTemplate();

        String url = SDKContext.getContextInstance().getBaseUrl() +
                SDKContext.getContextInstance().getBaseApiName() +
                USER_SIGN_UP_URL;

        Log.d(TAG, "Sign up URL : " + url);

        Intent resultIntent = new Intent().setAction("com.incentivio.sdk.core.user.broadcast_sign_up");

        try {
            // Because the headers are built inside the try, a failure while reading the client id
            // from SDKContext turns into an error broadcast.
            HttpHeaders requestHeaders = new HttpHeaders();
            requestHeaders.setAccept(Arrays.asList(MediaType.APPLICATION_JSON));
            requestHeaders.setContentType(MediaType.APPLICATION_JSON);
            // The client id travels as a header here, whereas UserSignUpService puts it into the
            // URL path.
            requestHeaders.add("CLIENTID", SDKContext.getContextInstance().getClientId());

            HttpEntity<SignUpRequest> requestEntity = new HttpEntity<SignUpRequest>(signUpRequest, requestHeaders);

            ResponseEntity<SignUpResponse> responseEntity = restTemplate.postForEntity(url, requestEntity, SignUpResponse.class);

            Log.d(TAG, "Sign up response entity : " + responseEntity);

            // The body may be null and is forwarded unchanged.
            SignUpResponse signUpResponse = responseEntity.getBody();

            Log.d(TAG, "Sign up response : " + signUpResponse);

            resultIntent.putExtra("response", signUpResponse);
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

        // One broadcast is sent per handled intent.
        LocalBroadcastManager.getInstance(UserSignUpIntentService.this).sendBroadcast(resultIntent);
    }
}
